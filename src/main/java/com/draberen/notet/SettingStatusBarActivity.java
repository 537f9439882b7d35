/*
 * Runs PermissionCheckActivity's setup, then has StatusBarUtils give this window a light status
 * bar.
 */
package com.draberen.notet;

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
