/*
 * Lets the user pick one of four note background colours and saves the choice. On creation the
 * title bar's back button is set up to close the page, and the four check items are looked up,
 * checked to match the saved value, and given this activity as their click listener. A click saves
 * the matching key through NotesHelper, reads the saved value back to refresh the checks, and
 * reports the choice as an analytics event.
 */
package com.draberen.notet;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.utils.NotesHelper;

import mitara.widget.ListContentItemCheckCompat;

public class BackgroundColorActivity extends SettingStatusBarActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleView;

    private ListContentItemCheckCompat defaultItem;
    private ListContentItemCheckCompat lightItem;
    private ListContentItemCheckCompat darkItem;
    private ListContentItemCheckCompat darkestItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_color_activity);
        backButton = (TextView) findViewById(R.id.setting_titlebar_back);
        titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        initTitleBar();
        initColorItems();
    }

    private void initTitleBar() {
        Resources res = getResources();
        backButton.setBackgroundResource(R.drawable.setting_back_arrow);
        String settingTitle = res.getString(R.string.title_activity_setting);
        backButton.setText(settingTitle);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String title = res.getString(R.string.setting_background_color);
        titleView.setText(title);
    }

    private void initColorItems() {
        lightItem = (ListContentItemCheckCompat) findViewById(R.id.item_background_color_light);
        defaultItem = (ListContentItemCheckCompat) findViewById(R.id.item_background_color_default);
        darkItem = (ListContentItemCheckCompat) findViewById(R.id.item_background_color_dark);
        darkestItem = (ListContentItemCheckCompat) findViewById(R.id.item_background_color_darkest);
        // Runs before the listeners are attached, so the first display already reflects the stored
        // choice.
        updateCheckedState();
        lightItem.setOnClickListener(this);
        defaultItem.setOnClickListener(this);
        darkItem.setOnClickListener(this);
        darkestItem.setOnClickListener(this);
    }

    /**
     * Checks exactly one item for each of the four known keys "light", "default", "dark" and
     * "darkest". Any other saved value, including null, leaves every item's check as it was.
     */
    private void updateCheckedState() {
        String savedColor = NotesHelper.getBackgroundColor();
        if ("light".equals(savedColor)) {
            lightItem.setChecked(true);
            defaultItem.setChecked(false);
            darkItem.setChecked(false);
            darkestItem.setChecked(false);
        } else if ("default".equals(savedColor)) {
            lightItem.setChecked(false);
            defaultItem.setChecked(true);
            darkItem.setChecked(false);
            darkestItem.setChecked(false);
        } else if ("dark".equals(savedColor)) {
            lightItem.setChecked(false);
            defaultItem.setChecked(false);
            darkItem.setChecked(true);
            darkestItem.setChecked(false);
        } else if ("darkest".equals(savedColor)) {
            lightItem.setChecked(false);
            defaultItem.setChecked(false);
            darkItem.setChecked(false);
            darkestItem.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Value reported with the event below: default 0, light 1, dark 2, darkest 3. It starts at
        // 0, so a click from any other view saves nothing and is reported as 0.
        int moudleId = 0;
        if (id == R.id.item_background_color_light) {
            NotesHelper.saveBackgroundColor("light");
            moudleId = 1;
        } else if (id == R.id.item_background_color_default) {
            NotesHelper.saveBackgroundColor("default");
            moudleId = 0;
        } else if (id == R.id.item_background_color_dark) {
            NotesHelper.saveBackgroundColor("dark");
            moudleId = 2;
        } else if (id == R.id.item_background_color_darkest) {
            NotesHelper.saveBackgroundColor("darkest");
            moudleId = 3;
        }
        // Reads the value back instead of setting the checks directly, so the display shows what
        // NotesHelper actually stored.
        updateCheckedState();
        AppLogHelper.reportEvent("BackgroundColor_click", "type", moudleId);
    }
}
