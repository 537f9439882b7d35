/*
 * Extends the notes settings screen. It sets the status bar color and shows a title bar whose
 * title reads the format-mode string and whose back label closes the screen.
 */
package com.draberen.notet;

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

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(1275068416);
        }

        // findViewById searches the content that super.onCreate set up. If rls_title_bar is not in
        // it, bar is null and setVisibility throws.
        View bar = findViewById(R.id.rls_title_bar);
        bar.setVisibility(View.VISIBLE);
        Resources resource = getResources();
        TextView title = (TextView) bar.findViewById(R.id.setting_titlebar_title);
        TextView back = (TextView) bar.findViewById(R.id.setting_titlebar_back);
        title.setText(resource.getString(R.string.setting_format_mode));
        back.setText(resource.getString(R.string.title_activity_setting));
        back.setBackgroundResource(R.drawable.setting_back_arrow);
        // Back only finishes this activity and sets no result.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
