/*
 * Checks the app-lock code pad. PasswordManager saves a code of "1234", digits are typed by
 * clicking the pad's keyboard buttons, and the test watches whether the activity finishes. A
 * second test checks that the notes screen asks for the code on its first start but not again when
 * it is recreated, as on a screen rotation.
 */
package com.draberen.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draberen.notes.NotesEncryptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Each digit maps to a view whose id resource is named easy_password_keyboard_ plus that
     * digit, looked up by name at run time. The main looper is then idled for two seconds, so any
     * delayed check of the entered code runs before the caller asserts.
     */
    private static void type(AppEncryptionActivity pad, String digits) {
        for (char d : digits.toCharArray()) {
            int id = pad.getResources().getIdentifier("easy_password_keyboard_" + d, "id", pad.getPackageName());
            pad.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void lockRefusesAWrongCodeAndOpensOnTheRightOne() {
        PasswordManager.savePassword(RuntimeEnvironment.getApplication(), "1234");
        Intent unlock = new Intent(RuntimeEnvironment.getApplication(), AppEncryptionActivity.class)
                .putExtra("smartisan.operation.type", 1);
        AppEncryptionActivity pad = Robolectric.buildActivity(AppEncryptionActivity.class, unlock).setup().get();

        type(pad, "9999");
        assertFalse(pad.isFinishing());
        // Five more seconds of looper time let any work scheduled after the failed attempt run
        // before the right code is typed.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        type(pad, "1234");
        assertTrue(pad.isFinishing());
    }

    @Test
    public void turningTheScreenDoesNotAskForTheCodeAgain() {
        PasswordManager.savePassword(RuntimeEnvironment.getApplication(), "1234");
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        ActivityController<NotesEncryptionActivity> screen = Robolectric.buildActivity(NotesEncryptionActivity.class).setup();
        assertEquals(AppEncryptionActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // recreate() puts a new instance through the lifecycle. The earlier assertion already took
        // the lock screen's intent off the queue, so null here means the new instance started no
        // lock screen.
        screen.recreate();
        assertNull(app.getNextStartedActivity());
    }
}
