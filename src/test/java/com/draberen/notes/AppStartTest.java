/*
 * Starts the app the way the launcher does and checks two results. First, the package manager's
 * launch intent must name NewNotesActivity, which must show the all-notes title and a list of at
 * least four entries. Second, a code written into the app's preferences while the activity is
 * stopped must make the activity start AppEncryptionActivity when it comes back. Each test keeps
 * its activity controller in a field, so the @After method can tear it down.
 */
package com.draberen.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.encryption.AppEncryptionActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start as the launcher does it: the Application, then the manifest's launcher Activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Every test must assign this, because closeTheApp calls it without a null check.
     */
    private ActivityController<NewNotesActivity> controller;

    /** Tests share one JVM: an activity left running would be recreated by a later test's language switch. */
    @After
    public void closeTheApp() {
        controller.pause().stop().destroy();
    }

    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so the assert ties the test to what
        // the manifest declares rather than to a class picked by hand.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(NewNotesActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(NewNotesActivity.class, intent).setup();
        Activity activity = controller.get();
        // Two seconds of looper time let posted and delayed start-up work run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void theLauncherShowsTheNotesListWithThePresetNotes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NewNotesApplication);
        Activity activity = launch();
        TextView title = activity.findViewById(com.mitara.notes.base.R.id.app_title);
        assertEquals(activity.getString(com.mitara.notes.base.R.string.folder_all_notes), title.getText().toString());
        ListView list = activity.findViewById(com.mitara.notes.base.R.id.listview_notes);
        assertNotNull(list);
        // A lower bound rather than an exact count, so further notes added to the list do not
        // break the check.
        assertTrue(list.getAdapter().getCount() >= 4);
    }

    @Test
    public void aSetAppPasswordLocksTheAppWhenItComesBackToTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(NewNotesActivity.class).setup();
        // Drains the whole queue of started activities. No password is stored yet, so no lock
        // screen may be among them.
        assertNull(lockScreenStarted(app));

        controller.pause().stop();
        // The code is written straight into the preferences file while the activity is stopped.
        // commit() writes it synchronously, so it is in place before restart. The file name and
        // key must match what the app reads.
        app.getSharedPreferences("com_draberen_notes", Context.MODE_PRIVATE).edit().putString("prefs_key_app_password", "1234").commit();
        controller.restart().start().resume();
        Intent lock = lockScreenStarted(app);
        assertNotNull(lock);
        // The lock screen must carry operation type 1, the same value AppLockTest passes when it
        // opens the pad to unlock.
        assertEquals(1, lock.getIntExtra("smartisan.operation.type", 0));
    }

    /**
     * Reads the whole queue of started activities rather than just the next one, since other
     * activities may be started around the lock screen. It skips intents with no component,
     * returns the last AppEncryptionActivity intent or null, and always leaves the queue empty.
     */
    private static Intent lockScreenStarted(Application app) {
        Intent started;
        Intent lock = null;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null
                    && AppEncryptionActivity.class.getName().equals(started.getComponent().getClassName())) {
                lock = started;
            }
        }
        return lock;
    }
}
