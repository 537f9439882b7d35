/*
 * Lets the user pick one of four note background colors from a settings screen. onCreate wires the
 * title bar to finish and finds the four check items, and refreshCheckedState reads the stored
 * color string through NotesHelper and checks the matching item. Each click stores a new string,
 * re-runs refreshCheckedState so the checks follow what was saved, and reports an analytics event
 * with a numeric type.
 */
package com.draberen.notes;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.utils.NotesHelper;

import mitara.widget.ListContentItemCheckCompat;

/**
 * The activity is the click listener for the four color items only; the title back button gets its
 * own anonymous listener.
 */
public class BackgroundColorActivity extends SettingStatusBarActivity implements OnClickListener {

    private ListContentItemCheckCompat mItemColorLight;
    private ListContentItemCheckCompat mItemColorDefault;
    private ListContentItemCheckCompat mItemColorDark;
    private ListContentItemCheckCompat mItemColorDarkest;

    private TextView mTitleBack;
    private TextView mTitleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_color_activity);
        mTitleBack = (TextView) findViewById(R.id.setting_titlebar_back);
        mTitleText = (TextView) findViewById(R.id.setting_titlebar_title);
        // Must come after the two findViewById calls above, because setupTitlebar dereferences
        // both fields.
        setupTitlebar();

        setupColorItems();
    }

    private void setupTitlebar() {
        Resources resources = getResources();
        mTitleBack.setBackgroundResource(R.drawable.setting_back_arrow);
        String activity = resources.getString(R.string.title_activity_setting);
        mTitleBack.setText(activity);
        mTitleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String bgColor = resources.getString(R.string.setting_background_color);
        mTitleText.setText(bgColor);
    }

    private void setupColorItems() {
        mItemColorLight = (ListContentItemCheckCompat) findViewById(R.id.item_background_color_light);
        mItemColorDefault = (ListContentItemCheckCompat) findViewById(R.id.item_background_color_default);
        mItemColorDark = (ListContentItemCheckCompat) findViewById(R.id.item_background_color_dark);
        mItemColorDarkest = (ListContentItemCheckCompat) findViewById(R.id.item_background_color_darkest);
        // Check marks are set before the listeners are attached, so the screen opens showing the
        // stored choice.
        refreshCheckedState();
        mItemColorLight.setOnClickListener(this);
        mItemColorDefault.setOnClickListener(this);
        mItemColorDark.setOnClickListener(this);
        mItemColorDarkest.setOnClickListener(this);
    }

    /**
     * Exactly one item is checked when the stored value is light, default, dark or darkest. Any
     * other value, including null, matches no branch and leaves every item's checked state as it
     * was. Each equals is called on the literal, so a null value cannot throw.
     */
    private void refreshCheckedState() {
        String bgColor = NotesHelper.getBackgroundColor();
        if ("light".equals(bgColor)) {
            mItemColorLight.setChecked(true);
            mItemColorDefault.setChecked(false);
            mItemColorDark.setChecked(false);
            mItemColorDarkest.setChecked(false);
        } else if ("default".equals(bgColor)) {
            mItemColorLight.setChecked(false);
            mItemColorDefault.setChecked(true);
            mItemColorDark.setChecked(false);
            mItemColorDarkest.setChecked(false);
        } else if ("dark".equals(bgColor)) {
            mItemColorLight.setChecked(false);
            mItemColorDefault.setChecked(false);
            mItemColorDark.setChecked(true);
            mItemColorDarkest.setChecked(false);
        } else if ("darkest".equals(bgColor)) {
            mItemColorLight.setChecked(false);
            mItemColorDefault.setChecked(false);
            mItemColorDark.setChecked(false);
            mItemColorDarkest.setChecked(true);
        }
    }

    /**
     * A click on light, for example, saves "light", re-reads it so only the light item is checked,
     * then reports type 1. A view whose id is none of the four items saves nothing but still
     * reports type 0, the same code as default.
     */
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        int type = 0; // 0:default, 1:light, 2:dark, 3:darkest
        if (id == R.id.item_background_color_light) {
            NotesHelper.saveBackgroundColor("light");
            type = 1;
        } else if (id == R.id.item_background_color_default) {
            NotesHelper.saveBackgroundColor("default");
        } else if (id == R.id.item_background_color_dark) {
            NotesHelper.saveBackgroundColor("dark");
            type = 2;
        } else if (id == R.id.item_background_color_darkest) {
            NotesHelper.saveBackgroundColor("darkest");
            type = 3;
        }
        // The checks come from the stored value rather than from the clicked view, so the UI shows
        // whatever NotesHelper returns after the save.
        refreshCheckedState();
        AppLogHelper.reportEvent("BackgroundColor_click", "type", type);

    }
}
