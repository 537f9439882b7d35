/*
 * Settings screen that reuses the parent's layout, shows its own title bar, and on Lollipop and
 * newer tints the status bar semi-transparent black. The title bar's back label returns to the
 * previous screen by finishing this activity.
 */
package com.draberen.notes;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitara.notes.NotesSettingActivity;

public class RlsSettingActivity extends NotesSettingActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0x4c000000);
        }
        // The rls_title_bar view must exist in the parent's layout; this screen makes it visible
        // and fills in its title and back label.
        View v = findViewById(R.id.rls_title_bar);
        v.setVisibility(View.VISIBLE);
        Resources resources = getResources();
        TextView title = (TextView) v.findViewById(R.id.setting_titlebar_title);
        TextView backView = (TextView) v.findViewById(R.id.setting_titlebar_back);
        title.setText(resources.getString(R.string.setting_format_mode));
        backView.setText(resources.getString(R.string.title_activity_setting));
        backView.setBackgroundResource(R.drawable.setting_back_arrow);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
