/*
 * Opens the inherited accounts screen and only switches the window's status bar to the light style
 * after creation.
 */
package com.draberen.notes.sync;

import android.os.Bundle;

import com.draberen.common.accounts.AccountsActivity;
import com.mitara.notes.utils.StatusBarUtils;

public class MainSyncActivity extends AccountsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(getWindow());
    }
}
