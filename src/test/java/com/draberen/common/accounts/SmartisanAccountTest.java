/*
 * Checks the account layer on its own. The authenticator answers addAccount with an intent for a
 * new-account screen rather than an account. The manager keeps exactly one system account of the
 * app's type, reads its fields back, and refuses a second one. The sync adapter sends a broadcast
 * to the sync receiver, carrying task id 3, only when the sync extras ask for it.
 */
package com.draberen.common.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class SmartisanAccountTest {

    @Test
    public void signedInUserIsOneSystemAccountOfTheAppsType() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The result bundle holds, under KEY_INTENT, the intent for the screen that adds the
        // account; no account exists yet at this point.
        Bundle add = new SmartisanAuthenticator(context).addAccount(null, AccountExtraKeys.ACCOUNT_TYPE, null, null, null);
        Intent intent = add.getParcelable(AccountManager.KEY_INTENT);
        assertEquals("com.draberen.account.action.NEW_ACCOUNT", intent.getAction());

        SmartisanAccountManager manager = SmartisanAccountManager.getInstance(context);
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setCellphone("13800000000");
        user.setToken("ticket-1");
        // Robolectric's AccountManager rejects null user data, which a device keeps as absent.
        user.setEmail("");
        user.setNickname("Ann");
        user.setPhotoUri("");
        user.setAvatarUrl("");
        user.setAgree("1");
        manager.addSmartisanAccount(user);
        manager.setSyncEnabled(3, true);
        // Waits for the work the account addition queued on AsyncTask's serial executor, so the
        // checks below see its end state.
        com.draberen.common.sync.CloudSyncTest.awaitAccountTasks();

        assertEquals(1, AccountManager.get(context).getAccountsByType(AccountExtraKeys.ACCOUNT_TYPE).length);
        assertTrue(manager.hasAccount());
        assertTrue(manager.isSyncEnabled(3));
        // getSmartisanAccount(true) reads back the cellphone and token stored with the system
        // account.
        assertEquals("13800000000", manager.getSmartisanAccount(true).getCellphone());
        assertEquals("ticket-1", manager.getSmartisanAccount(true).getToken());
        try {
            // A second add while one account exists throws with a non-empty message; an empty
            // UserInfo is enough to reach that check.
            manager.addSmartisanAccount(new UserInfo());
            fail("a second account was added");
        } catch (Exception expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }

    @Test
    public void onlyManualOrUploadSyncsBecomeADataTaskForTheReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        android.accounts.Account account = new android.accounts.Account("1001", AccountExtraKeys.ACCOUNT_TYPE);
        SyncAdapter adapter = new SyncAdapter(context, true);
        // An extras bundle without "force" must produce no broadcast at all.
        Bundle periodic = new Bundle();
        adapter.onPerformSync(account, periodic, "com.draberen.notet.notesinfo", null, new android.content.SyncResult());
        assertTrue(org.robolectric.Shadows.shadowOf((android.app.Application) context).getBroadcastIntents().isEmpty());

        Bundle manual = new Bundle();
        manual.putBoolean("force", true);
        // With "force" set the adapter sends one explicit broadcast; get(0) relies on the call
        // above having sent nothing.
        adapter.onPerformSync(account, manual, "com.draberen.notet.notesinfo", null, new android.content.SyncResult());
        Intent sent = org.robolectric.Shadows.shadowOf((android.app.Application) context).getBroadcastIntents().get(0);
        assertEquals("com.draberen.cloudsync.user_data_sync_changed", sent.getAction());
        assertEquals("com.draberen.common.sync.services.CommonSyncReceiver", sent.getComponent().getClassName());
        assertEquals(3, sent.getIntExtra("taskId", 0));
    }
}
