/*
 * Offers two text sizes, default and big, as checkable items on a settings screen. A click saves a
 * scale of 1.0 or 1.2 through NotesHelper, then re-reads the stored scale to set both check marks,
 * and reports the resulting choice as an analytics event. The title bar's back control closes the
 * screen.
 */
package com.draberen.notet;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.utils.NotesHelper;

import mitara.widget.ListContentItemCheckCompat;

public class TextScaleActivity extends SettingStatusBarActivity
        implements View.OnClickListener {

    private TextView titleText;
    private TextView backButton;
    private ListContentItemCheckCompat defaultItem;
    private ListContentItemCheckCompat bigItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_scale_activity);

        backButton = (TextView)findViewById(R.id.setting_titlebar_back);
        titleText = (TextView)findViewById(R.id.setting_titlebar_title);

        initTitleBar();
        initTextScaleItems();
    }

    private void initTitleBar() {
        final Resources res = getResources();
        backButton.setBackgroundResource(R.drawable.setting_back_arrow);
        String title = res.getString(R.string.title_activity_setting);
        backButton.setText(title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TextScaleActivity.this.finish();
            }
        });
        title = res.getString(R.string.setting_font_size);
        titleText.setText(title);
    }

    private void initTextScaleItems() {
        defaultItem = (ListContentItemCheckCompat)findViewById(R.id.item_text_scale_default);
        bigItem = (ListContentItemCheckCompat)findViewById(R.id.item_text_scale_big);
        // TextScaleItem.setOnClickListener this activity
        updateCheckedState();
        defaultItem.setOnClickListener(this);
        bigItem.setOnClickListener(this);
    }

    private void updateCheckedState(){
        // Exactly one item ends up checked; any stored scale that is not the default counts as
        // big.
        if(NotesHelper.isTextScaleDefault()){
            defaultItem.setChecked(true);
            bigItem.setChecked(false);
        }else{
            defaultItem.setChecked(false);
            bigItem.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == null) {
            return;
        }

        // A click from a view with another id saves nothing but still refreshes the checks and
        // reports an event.
        int id = v.getId();
        if(id == R.id.item_text_scale_default){
            NotesHelper.saveTextScale(1.0F);
        }else if(id == R.id.item_text_scale_big){
            NotesHelper.saveTextScale(1.2F);
        }
        // Re-reading the stored value keeps the checks in step with what was saved. The event
        // below then reports type 0 for the default scale and 1 otherwise, reflecting the value
        // just written.
        updateCheckedState();

        // application Analysis
        AppLogHelper.reportEvent("TextSize_click",
                "type", NotesHelper.isTextScaleDefault()? 0 : 1);
    }
}
