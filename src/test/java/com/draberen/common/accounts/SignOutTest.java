/*
 * Drives sign-out through the app's own screens and checks which notes stay on the device and
 * which go with an account. setUp clears the process-wide singletons through CloudSyncTest, starts
 * the sync and passport servers, initialises networking and the account initializer, and hands
 * Robolectric the sync service's binder. Each test then signs in a fresh user with signIn, writes
 * rows straight into the notes provider with insert, and runs the notes data task with sync. The
 * checks read the provider through notes, filtered by the uid prefix every detail carries, because
 * the provider's database outlives a single test.
 */
package com.draberen.common.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.draberen.account.AccountInitializer;
import com.draberen.applogdeviceid.TTNetHelper;
import com.draberen.common.sync.CloudSyncTest;
import com.draberen.common.sync.R;
import com.draberen.common.sync.ResetPasswordDialogActivity;
import com.draberen.common.sync.services.CommonSyncService;
import com.draberen.notes.sync.MainSyncActivity;
import com.draberen.stubs.PassportServer;
import com.draberen.stubs.SyncServer;
import com.mitara.notes.data.NotesProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import unnamed.SyncTaskFactory;

/** What happens to the notes on the device when a cloud account is added or removed. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    private Application app;
    /**
     * Starts above CloudSyncTest's counter and only grows, so each test here gets a uid, phone
     * number and password the sync server has not been given before in the run.
     */
    private static int lastUid = 6100;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Drops singletons an earlier test left behind before anything reads them, so the account
        // manager and database helper are built again for this test's application.
        new CloudSyncTest().newProcess();
        SyncServer.start();
        PassportServer.start();
        TTNetHelper.init(app);
        AccountInitializer.getInstance().init(app);
        // Robolectric starts no service on bind: do the system's part and hand out the service's binder.
        CommonSyncService service = Robolectric.buildService(CommonSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommonSyncService.class),
                service.onBind(new Intent(app, CommonSyncService.class)));
    }

    @After
    public void newProcess() throws Exception {
        // Runs after every test as well, so the next test, in whichever class, finds no account
        // manager, sync service manager or open database helper still holding this test's
        // application.
        new CloudSyncTest().newProcess();
    }

    private String signIn() throws Exception {
        // Pre-increment: the first call gives "6101", so the phone is "13900006101" and the
        // password "password6101".
        String uid = String.valueOf(++lastUid);
        // addUser registers the user on the sync server and returns the ticket that signIn stores
        // on the account.
        CloudSyncTest.signIn(app, uid, "1390000" + uid, SyncServer.addUser(uid, "1390000" + uid, "password" + uid));
        return uid;
    }

    /** The notes data task, as the sync service makes and runs it. */
    private void sync() throws Exception {
        // The task runs on a plain thread instead of through the bound service, and the poll waits
        // for that thread to end, so the sync has finished when this method returns.
        Thread task = new Thread(SyncTaskFactory.createTask(app, 3));
        task.start();
        SignInTest.await(() -> !task.isAlive());
    }

    private long insert(android.net.Uri uri, String column, String value, long folder) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        // A folder of 0 or less means no folder: the notefolderid column is left out of the row.
        if (folder > 0) v.put("notefolderid", folder);
        // The provider returns the new row's uri, whose last path segment is the row id; callers
        // pass that id on as a folder id. A null uri from a rejected insert throws
        // NullPointerException here.
        return Long.parseLong(app.getContentResolver().insert(uri, v).getLastPathSegment());
    }

    private List<String> notes(String where, String... args) {
        List<String> out = new ArrayList<>();
        // Rows are ordered by detail, so results compare against a fixed list; where and args
        // filter by the caller's uid prefix.
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri, new String[] {"detail"}, where, args, "detail")) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    @Test
    public void signingOutFromTheSyncSettingsTakesTheAccountsSyncedNotesOffTheDevice() throws Exception {
        String uid = signIn();
        insert(NotesProvider.notesFileUri, "detail", uid + " synced", 0);
        sync();
        // Only this first note has a server copy; the note inserted next is added after the sync
        // and is never sent.
        assertTrue(SyncServer.notes(uid).values().stream().anyMatch(n -> (uid + " synced").equals(n.optString("detail"))));
        insert(NotesProvider.notesFileUri, "detail", uid + " not sent yet", 0);

        org.robolectric.android.controller.ActivityController<MainSyncActivity> screen =
                Robolectric.buildActivity(MainSyncActivity.class).setup();
        try {
            MainSyncActivity activity = screen.get();
            // Presses the settings fragment's exit button, as a user would, before confirming.
            activity.getFragmentManager().findFragmentByTag("SettingFragment").getView().findViewById(R.id.exitLogin).performClick();
            // The activity is asked for its dialog with id 3, which is shown and confirmed with
            // the positive button.
            android.app.AlertDialog exit = (android.app.AlertDialog) activity.onCreateDialog(3, null);
            exit.show();
            exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Account removal finishes off the test thread, so the test polls until the manager
            // reports no account.
            SignInTest.await(() -> !SmartisanAccountManager.getInstance(app).hasAccount());
        } finally {
            // Closing the activity in finally makes its fragments leave the account's listeners
            // even when a step above fails, so they do not hear the next test's account.
            screen.pause().stop().destroy();
        }
        // Only the unsent note is left under this uid: the synced note left the device with the
        // account.
        assertEquals(List.of(uid + " not sent yet"), notes("detail like ?", uid + "%"));
    }

    @Test
    public void notesKeptFromAnotherAccountGoUpToTheNextOneWithTheirFolder() throws Exception {
        String first = signIn();
        // The folder's row id becomes the note's notefolderid, tying the two together locally.
        long folder = insert(NotesProvider.notesFoldersUri, "title", first + " trips", 0);
        insert(NotesProvider.notesFileUri, "detail", first + " packing list", folder);
        sync();
        // The password-changed dialog's sign-out keeps the account's notes on the device.
        ResetPasswordDialogActivity relogin = Robolectric.buildActivity(ResetPasswordDialogActivity.class).setup().get();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SignInTest.await(() -> !SmartisanAccountManager.getInstance(app).hasAccount() && relogin.isFinishing());
        // The filter keeps notes that still carry a non-empty source id: after this sign-out the
        // synced note is still on the device with it.
        assertEquals(List.of(first + " packing list"), notes("detail like ? and source_id != ''", first + "%"));

        String next = signIn();
        // Polls until no note of the first account still has a non-empty source id; in SQL a null
        // source_id also fails the != '' test.
        SignInTest.await(() -> notes("detail like ? and source_id != ''", first + "%").isEmpty());
        sync();
        // Both the folder and the note appear under the next uid, so the kept note went up
        // together with its folder.
        assertTrue(SyncServer.items(next, "notefolder").values().stream().anyMatch(f -> (first + " trips").equals(f.optString("title"))));
        assertTrue(SyncServer.notes(next).values().stream().anyMatch(n -> (first + " packing list").equals(n.optString("detail"))));
    }
}
