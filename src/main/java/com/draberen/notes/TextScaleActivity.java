/*
 * Text-size setting screen with two checkable options, default and big. Each tap saves a scale
 * factor through NotesHelper, re-reads the stored scale to update both checks, and reports the
 * resulting choice as an event.
 */
package com.draberen.notes;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.utils.NotesHelper;

import mitara.widget.ListContentItemCheckCompat;

public class TextScaleActivity extends SettingStatusBarActivity implements View.OnClickListener {

    private ListContentItemCheckCompat defaultOption;
    private ListContentItemCheckCompat bigOption;
    private TextView titleView;
    private TextView backView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_scale_activity);
        backView = (TextView) findViewById(R.id.setting_titlebar_back);
        titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        initTitleBar();
        initScaleOptions();
    }

    private void initTitleBar() {
        Resources resources = getResources();
        backView.setBackgroundResource(R.drawable.setting_back_arrow);
        backView.setText(resources.getString(R.string.title_activity_setting));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(resources.getString(R.string.setting_font_size));
    }

    private void initScaleOptions() {
        defaultOption = (ListContentItemCheckCompat) findViewById(R.id.item_text_scale_default);
        bigOption = (ListContentItemCheckCompat) findViewById(R.id.item_text_scale_big);
        updateScaleChecks();
        defaultOption.setOnClickListener(this);
        bigOption.setOnClickListener(this);
    }

    /**
     * Reads the stored scale each time, so exactly one option is checked and the screen always
     * reflects what was saved.
     */
    private void updateScaleChecks() {
        if (NotesHelper.isTextScaleDefault()) {
            defaultOption.setChecked(true);
            bigOption.setChecked(false);
        } else {
            defaultOption.setChecked(false);
            bigOption.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.item_text_scale_default:
                NotesHelper.saveTextScale(1.0f);
                break;
            case R.id.item_text_scale_big:
                NotesHelper.saveTextScale(1.2f);
                break;
        }
        updateScaleChecks();
        AppLogHelper.reportEvent("TextSize_click", "type", NotesHelper.isTextScaleDefault() ? 0 : 1);
    }
}
