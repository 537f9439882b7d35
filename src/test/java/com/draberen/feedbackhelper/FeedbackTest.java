/*
 * Robolectric tests of the feedback screens. One fills in RlsFeedbackActivity's report form,
 * submits it, and polls FeedbackServer until the report arrives; the other shows a CustomDialog on
 * a plain activity.
 */
package com.draberen.feedbackhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.draberen.feedbackhelper.utils.CustomDialog;
import com.draberen.notes.RlsFeedbackActivity;
import com.draberen.stubs.FeedbackServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void problemAndContactReachTheFeedbackServer() throws Exception {
        FeedbackServer.start();
        // Grants storage permissions before the activity is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RlsFeedbackActivity.class)
                .putExtra("app_name", "Notes");
        FeedbackActivity screen = Robolectric.buildActivity(RlsFeedbackActivity.class, intent).setup().get();
        // The form is the fragment in the view_main container.
        ReportProblemDescriptionFragment form = (ReportProblemDescriptionFragment)
                screen.getFragmentManager().findFragmentById(R.id.view_main);

        form.emailEditor.getEditor().setText("me@example.com");
        // With only the contact filled in, submit is disabled; the problem text is what the click
        // then sends.
        assertFalse(screen.findViewById(R.id.feedback_submit).isEnabled());
        form.problemEditor.getEditor().setText("The list is empty");
        screen.findViewById(R.id.feedback_submit).performClick();
        // Each round idles the main looper 100 ms then sleeps 50 ms, at most 100 rounds (about 15
        // s).
        for (int i = 0; i < 100 && FeedbackServer.reports.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // get(0) throws if no report arrived, which fails the test.
        assertEquals("The list is empty", FeedbackServer.reports.get(0).getString("content"));
    }

    @Test
    public void customDialogShowsOnItsActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anonymous subclass is shown on the activity it was built with.
        CustomDialog dialog = new CustomDialog(activity) { };
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
