package com.draberen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.mitara.notes.PrivacyPolicyUserAgreementActivity;
import com.mitara.notes.utils.NotesHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The first-run privacy grant shown by the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunGrantTest {

    private ActivityController<NewNotesActivity> controller;

    /** Tests share one JVM: an activity left running would be recreated by a later test's language switch. */
    @After
    public void closeTheApp() {
        controller.pause().stop().destroy();
    }

    private AlertDialog startAndGetGrantDialog() {
        controller = Robolectric.buildActivity(NewNotesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeStoresTheGrant() {
        assertFalse(NotesHelper.isNetworkGranted());
        AlertDialog dialog = startAndGetGrantDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotesHelper.isNetworkGranted());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void refuseKeepsTheAppOfflineAndCloses() {
        AlertDialog dialog = startAndGetGrantDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NotesHelper.isNetworkGranted());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void userAgreementLinkOpensThePolicyPage() {
        AlertDialog dialog = startAndGetGrantDialog();
        TextView text = (TextView) shadowOf(dialog).getView();
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PrivacyPolicyUserAgreementActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("user_agreement", started.getStringExtra("type"));
    }
}
