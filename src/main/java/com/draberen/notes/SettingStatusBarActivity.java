/*
 * Base for settings screens: after the parent's onCreate, switches the window to light status-bar
 * styling.
 */
package com.draberen.notes;

import android.os.Bundle;

import com.mitara.notes.PermissionCheckActivity;
import com.mitara.notes.utils.StatusBarUtils;

public class SettingStatusBarActivity extends PermissionCheckActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(getWindow());
    }
}
