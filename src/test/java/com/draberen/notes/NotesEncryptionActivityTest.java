/*
 * Drives the encryption settings screen in two cases. With an account, clicking the on/off row
 * starts AppEncryptionActivity with operation 2, and the test types on the pad until
 * PasswordManager holds the code. After a resume, the change row and the on/off row start the pad
 * with operations 3 and 4. Without an account, the same click shows a dialog whose positive button
 * starts MainSyncActivity. The account manager outlives each test in the process, so each test
 * first brings the account to the state it needs, whatever ran before.
 */
package com.draberen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;
import com.draberen.encryption.AppEncryptionActivity;
import com.draberen.encryption.PasswordManager;
import com.draberen.notes.sync.MainSyncActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotesEncryptionActivityTest {

    /**
     * Clicks the pad key for each character by resolving the view id named easy_password_keyboard_
     * plus that character, so "2580" clicks the keys ending _2, _5, _8 and _0; a character with no
     * such key has no view to click.
     */
    private static void type(AppEncryptionActivity pad, String digits) {
        for (char d : digits.toCharArray()) {
            int id = pad.getResources().getIdentifier("easy_password_keyboard_" + d, "id", pad.getPackageName());
            pad.findViewById(id).performClick();
        }
        // Advances the main looper two seconds, so work the pad posted with a delay runs before
        // the caller checks or types again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /**
     * Consumes the next started intent, checks that it opens AppEncryptionActivity and returns its
     * operation extra, or 0 when the extra is absent.
     */
    private static int operationOfNextScreen(NotesEncryptionActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppEncryptionActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("smartisan.operation.type", 0);
    }

    @Test
    public void signedInUserSetsThePasswordOnThePadThenMayChangeOrTurnItOff() throws Exception {
        UserInfo user = new UserInfo();
        user.setUid("1001");
        user.setCellphone("13800000000");
        user.setToken("ticket-1");
        user.setEmail("");
        user.setNickname("Ann");
        user.setPhotoUri("");
        user.setAvatarUrl("");
        user.setAgree("1");
        SmartisanAccountManager accounts = SmartisanAccountManager.getInstance(RuntimeEnvironment.getApplication());
        if (!accounts.hasAccount()) { // the account manager lives as long as the process
            accounts.addSmartisanAccount(user);
            // The account is added in the background; the helper from CloudSyncTest waits for that
            // work before the screen reads the account.
            com.draberen.common.sync.CloudSyncTest.awaitAccountTasks();
        }

        ActivityController<NotesEncryptionActivity> controller = Robolectric.buildActivity(NotesEncryptionActivity.class).setup();
        NotesEncryptionActivity screen = controller.get();
        TextView onOff = screen.findViewById(R.id.encryption_enable_password);
        // With no password stored yet, the change row starts disabled.
        assertFalse(screen.findViewById(R.id.encryption_change_password).isEnabled());
        onOff.performClick();
        // peek leaves the intent queued, so operationOfNextScreen on the next line still finds and
        // consumes it; the same intent then starts the pad.
        Intent set = shadowOf(screen).peekNextStartedActivity();
        assertEquals(2, operationOfNextScreen(screen));

        AppEncryptionActivity pad = Robolectric.buildActivity(AppEncryptionActivity.class, set).setup().get();
        // The same four digits go in twice, as the new code and its confirmation.
        type(pad, "2580");
        type(pad, "2580");
        assertTrue(PasswordManager.checkPassword(pad, "2580"));

        // Pausing and resuming the screen before the checks below lets it pick up the password
        // just set.
        controller.pause().resume();
        assertEquals(screen.getString(R.string.encryption_password_disable_txt), onOff.getText().toString());
        assertTrue(screen.findViewById(R.id.encryption_change_password).isEnabled());
        // Each click is checked through the intent it starts: 3 for change, 4 for turning the
        // password off.
        screen.findViewById(R.id.encryption_change_password).performClick();
        assertEquals(3, operationOfNextScreen(screen));
        onOff.performClick();
        assertEquals(4, operationOfNextScreen(screen));
    }

    @Test
    public void withoutAnAccountTheUserIsOfferedSignInFirst() throws Exception {
        SmartisanAccountManager accounts = SmartisanAccountManager.getInstance(RuntimeEnvironment.getApplication());
        if (accounts.hasAccount()) { // signed in by an earlier test: sign out first
            accounts.getSmartisanAccount(true);
            accounts.removeAccount(false, null);
            // Removal finishes asynchronously: this polls up to 100 times, 50 ms apart (about 5
            // s), idling the main looper each time until no account remains.
            for (int i = 0; i < 100 && accounts.hasAccount(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        }
        NotesEncryptionActivity screen = Robolectric.buildActivity(NotesEncryptionActivity.class).setup().get();
        screen.findViewById(R.id.encryption_enable_password).performClick();
        // Without an account the click shows a dialog instead of starting the pad; its positive
        // button accepts the offer.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so the sign-in intent is queued.
        ShadowLooper.idleMainLooper();
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainSyncActivity.class.getName(), signIn.getComponent().getClassName());
        // The extra must be true, so the request to turn encryption on travels with the sign-in
        // screen.
        assertTrue(signIn.getBooleanExtra("enable_encryption", false));
    }
}
