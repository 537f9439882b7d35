/*
 * Extends the inherited accounts screen, switching its window's status bar to the light style once
 * the parent has been created.
 */
package com.draberen.notet.sync;

import android.os.Bundle;

import com.draberen.common.accounts.AccountsActivity;
import com.mitara.notes.utils.StatusBarUtils;

public class MainSyncActivity extends AccountsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setLightStatusBar(this.getWindow());
    }
}
