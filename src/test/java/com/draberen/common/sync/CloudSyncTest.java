/*
 * Robolectric tests that drive notes cloud sync from end to end. In each test, setUp signs a new
 * uid into both SyncServer and the account manager, then binds CommonSyncService by hand. sync()
 * sends the request broadcast to CommonSyncReceiver and polls the shadow broadcast list until a
 * new result intent appears. Each note's detail starts with the uid, so localDetails and
 * serverDetails can pick out this test's notes from the shared provider database and the server.
 * Before the reflected singletons are reset, awaitSyncTasks drains the service's handler and the
 * ImageTaskManager worker; newProcess runs that reset both after each test and at the start of
 * setUp.
 */
package com.draberen.common.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;
import com.draberen.common.sync.services.CommonSyncReceiver;
import com.draberen.common.sync.services.CommonSyncService;
import com.draberen.common.sync.services.CommonSyncServiceManager;
import com.draberen.notes.AppPreferences;
import com.draberen.stubs.SyncServer;
import com.mitara.notes.data.NotesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import unnamed.EventEntity;
import unnamed.ImageTaskManager;
import unnamed.NotesStorage;

/** Cloud sync of notes: the data task the sync receiver starts, against the sync server stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private Application app;
    private String uid;
    private String ticket;
    /**
     * Incremented before each use, so with a start of 3000 the first uid handed out is "3001". The
     * not-agreed login test draws a second uid from it for its other user.
     */
    private static int lastUid = 3000;

    /** Each test gets a new application, as a new process would, but static singletons survive: drop them. */
    @After
    public void newProcess() throws Exception {
        // Waiting first lets a sync task still in flight finish against the current singletons,
        // before they are nulled underneath it.
        awaitSyncTasks();
        // Each class listed must declare a static field named "instance". If one does not,
        // getDeclaredField throws and the test fails.
        for (Class<?> c : new Class<?>[] {SmartisanAccountManager.class, CommonSyncServiceManager.class,
                com.mitara.notes.data.NotesDatabaseHelper.class, com.draberen.common.push.PushClient.class, ImageTaskManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // An instance that is an SQLiteOpenHelper is closed before its field is cleared, so
            // its database connection is released rather than dropped while still open.
            if (f.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) f.get(null)).close();
            }
            // Nulls the static field, so the next test's getInstance calls do not get back the
            // object tied to this test's application.
            f.set(null, null);
        }
        // The storage paths name this test's application directories: the next one sets its own.
        java.lang.reflect.Field storage = unnamed.NotesStorage.class.getDeclaredField("initialized");
        storage.setAccessible(true);
        storage.setBoolean(null, false);
    }

    /** The cloud account of a user the sync server knows, with notes sync on, as sign-in leaves it. */
    public static void signIn(Application app, String uid, String phone, String ticket) throws Exception {
        // NotesStorage.init comes before SyncManager.init and before the account is added. The 3
        // passed to SyncManager is the same task id that setSyncEnabled below and the default
        // sync() use.
        AppPreferences.setUpgradeSdk30(app, true);
        NotesStorage.init(app);
        SyncManager.getInstance().init(app, 3, "com.draberen.notes.sync.Progress", "");
        // The token is the ticket SyncServer.addUser returned, so requests made with this account
        // carry a ticket the server knows.
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setCellphone(phone);
        user.setToken(ticket);
        user.setEmail("");
        user.setNickname("n");
        user.setPhotoUri("");
        user.setAvatarUrl("");
        user.setAgree("2");
        user.setEmailActive(true);
        user.setPhoneActive(true);
        SmartisanAccountManager.getInstance(app).addSmartisanAccount(user);
        SmartisanAccountManager.getInstance(app).setSyncEnabled(3, true);
        // The account's pre-add task is still queued at this point; waiting here keeps it from
        // overlapping the first sync.
        awaitAccountTasks();
    }

    /**
     * An added account's pre-add task runs on AsyncTask's serial executor and changes notes: it ends
     * before a sync starts, and before the test ends (its provider change posts to the main looper).
     */
    public static void awaitAccountTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countDown runs only after
        // every task queued before it. The result of await is ignored, so a 10 s timeout passes
        // silently.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /**
     * The sync tasks asked of the bound service (its handler thread, then the task manager's one worker)
     * end before the test does. One still running when the next test resets the application dies before
     * destroy(): it stays in the manager's tasks, which then turns its type down ("task exists") and sends
     * no sync result again.
     */
    public static void awaitSyncTasks() throws Exception {
        // Reads the manager's bound service by reflection. In setUp's first newProcess call,
        // getInstance builds a fresh manager whose service is still null, and the method returns
        // at once.
        java.lang.reflect.Field bound = CommonSyncServiceManager.class.getDeclaredField("service");
        bound.setAccessible(true);
        Object service = bound.get(CommonSyncServiceManager.getInstance());
        if (service == null) {
            return;
        }
        java.lang.reflect.Field handler = CommonSyncService.class.getDeclaredField("handler");
        handler.setAccessible(true);
        CountDownLatch handled = new CountDownLatch(1);
        // post returns false once the handler's looper is quitting, and then there is nothing to
        // wait for. Otherwise the runnable runs only after every message already queued, which
        // marks the handler thread as drained.
        if (((android.os.Handler) handler.get(service)).post(handled::countDown)) {
            handled.await(10, TimeUnit.SECONDS);
        }
        java.lang.reflect.Field executor = ImageTaskManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor worker = (java.util.concurrent.ThreadPoolExecutor) executor.get(ImageTaskManager.getInstance());
        // Polls at most 400 × 25 ms = 10 s while the manager reports queued tasks or the pool has
        // an active thread. On timeout it returns without failing.
        for (int i = 0; i < 400 && (ImageTaskManager.getInstance().getTaskCount() > 0 || worker.getActiveCount() > 0); i++) {
            Thread.sleep(25);
        }
    }

    @Before
    public void setUp() throws Exception {
        // RuntimeEnvironment gives each test its own application. The singletons from the previous
        // test's application are what newProcess clears.
        app = RuntimeEnvironment.getApplication();
        // Clearing here as well covers singletons that code run before this class's first @After
        // call left behind.
        newProcess();
        SyncServer.start();
        uid = String.valueOf(++lastUid);
        // The ticket this returns becomes the account's token. signOut and the ticket-rejection
        // tests act on that same value.
        ticket = SyncServer.addUser(uid, "13900000000", "password" + uid);
        signIn(app, uid, "13900000000", ticket);
        // Robolectric starts no service on bind: do the system's part and hand out the service's binder.
        CommonSyncService service = Robolectric.buildService(CommonSyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CommonSyncService.class),
                service.onBind(new Intent(app, CommonSyncService.class)));
        CommonSyncServiceManager.getInstance().bindCommonSyncService(app);
        // Idling the main looper delivers the ServiceConnection callback, which fills the
        // manager's service field before any sync is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the sync request as the sync adapter does and waits for the result broadcast. */
    private Intent sync() throws Exception {
        return sync(3);
    }

    /**
     * taskId picks which sync the service runs: 3 for notes and 7 for the account-info task.
     */
    private Intent sync(int taskId) throws Exception {
        // Counting the results first means a result left over from an earlier sync in the same
        // test is not mistaken for this one's.
        int before = results().size();
        Intent request = new Intent("com.draberen.cloudsync.user_data_sync_changed")
                .setClass(app, CommonSyncReceiver.class).putExtra("manual", true).putExtra("taskId", taskId);
        app.sendBroadcast(request);
        // Polls at most 1200 × 25 ms = 30 s. Each round idles the main looper, where the result
        // broadcast is delivered.
        for (int i = 0; i < 1200 && results().size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails the test only when no result arrived at all; the status inside the result is
        // checked by the callers.
        assertTrue("no sync result", results().size() > before);
        // A result can arrive before the image tasks end. This waits up to 20 s for them to drain
        // but does not assert that they did.
        for (int i = 0; i < 800 && ImageTaskManager.getInstance().getTaskCount() > 0; i++) Thread.sleep(25);
        // The newest result is returned, which is the one this call caused.
        return results().get(results().size() - 1);
    }

    private List<Intent> results() {
        List<Intent> out = new ArrayList<>();
        // A copy: the sync's own threads add broadcasts to the host's list while this reads it.
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            // Only the result action is kept; the request broadcasts sent by sync() share the same
            // list.
            if (i != null && "com.draberen.cloudsync.user_data_sync_result".equals(i.getAction())) out.add(i);
        }
        return out;
    }

    private long addLocalNote(String text) {
        ContentValues v = new ContentValues();
        // The uid prefix on detail is what localDetails and serverDetails match on; the title
        // carries no prefix. dirty 1 marks the row as a local change, as the edit tests do.
        v.put("detail", uid + text);
        v.put("title", text);
        v.put("dirty", 1);
        // The insert returns a uri whose last path segment is the new row's _id. If that segment
        // is not numeric, parseLong throws.
        return Long.parseLong(app.getContentResolver().insert(NotesProvider.notesFileUri, v).getLastPathSegment());
    }

    /** This test's notes on the device (the provider's database outlives a test), without the uid prefix. */
    private List<String> localDetails() {
        List<String> out = new ArrayList<>();
        // Selects rows that are not deleted and whose detail starts with the uid, sorted by
        // detail. For example, "3001phone text" sorts before "3001tablet text", and the expected
        // lists are written in that order.
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri, new String[] {"detail"},
                "deleted = 0 and detail like ?", new String[] {uid + "%"}, "detail")) {
            while (c.moveToNext()) out.add(c.getString(0).substring(uid.length()));
        }
        return out;
    }

    /** This test's notes on the server by sync id, without the uid prefix. */
    private Map<String, String> serverDetails() throws Exception {
        // A TreeMap, so values() comes out ordered by sync id, not by detail.
        Map<String, String> out = new TreeMap<>();
        for (Map.Entry<String, JSONObject> e : SyncServer.notes(uid).entrySet()) {
            String detail = e.getValue().getString("detail");
            // Server notes of other tests, whose detail lacks this uid, are skipped.
            if (detail.startsWith(uid)) out.put(e.getKey(), detail.substring(uid.length()));
        }
        return out;
    }

    @Test
    public void notesGoUpToTheServerAndServerNotesComeDown() throws Exception {
        addLocalNote("written on this phone");
        assertEquals("OK", sync().getStringExtra("sync_status"));
        // Exactly one server note carries this uid after the first sync, and it holds the local
        // text.
        assertEquals(List.of("written on this phone"), new ArrayList<>(serverDetails().values()));

        // modify_time and deleted are sent as strings, the form the server's note records use.
        SyncServer.putNote(uid, new JSONObject().put("detail", uid + "written on the tablet").put("title", "tablet")
                .put("modify_time", "1700000000000").put("deleted", "0"));
        assertEquals("OK", sync().getStringExtra("sync_status"));
        // The two notes sort as "written on the tablet" then "written on this phone", because
        // "the" sorts before "thi".
        assertEquals(List.of("written on the tablet", "written on this phone"), localDetails());
    }

    @Test
    public void aFolderAndItsNotesPositionGoUpAndAServerFolderComesDownWithItsNote() throws Exception {
        ContentValues folder = new ContentValues(); // as the folder list's "new folder" makes it
        folder.put("title", uid + "trips");
        folder.put("preset", 0);
        // The folder's new _id becomes the note's notefolderid, which is the local link that the
        // sync has to turn into a server folder id.
        long folderId = Long.parseLong(app.getContentResolver().insert(NotesProvider.notesFoldersUri, folder).getLastPathSegment());
        ContentValues note = new ContentValues(); // as the editor saves a note written in that folder
        note.put("detail", uid + "packing list");
        note.put("notefolderid", folderId);
        long noteId = Long.parseLong(app.getContentResolver().insert(NotesProvider.notesFileUri, note).getLastPathSegment());
        assertEquals("OK", sync().getStringExtra("sync_status"));

        String folderSyncId = SyncServer.items(uid, "notefolder").entrySet().stream()
                .filter(e -> (uid + "trips").equals(e.getValue().optString("title"))).findFirst().get().getKey();
        String noteSyncId = serverDetails().entrySet().stream().filter(e -> e.getValue().equals("packing list")).findFirst().get().getKey();
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri, new String[] {"pos", "folderid"},
                "_id = " + noteId, null, null)) {
            c.moveToFirst();
            // The note's pos travels in a separate "note-extra" item keyed by the note's sync id,
            // and must equal the local row's pos.
            assertEquals(c.getInt(0), SyncServer.items(uid, "note-extra").get(noteSyncId).getInt("pos"));
            // After the upload, the note's folderid column holds the folder's server sync id.
            assertEquals(folderSyncId, c.getString(1));
        }

        // putFolder returns the new folder's sync id, which the tablet note names in folderId.
        String tabletFolder = SyncServer.putFolder(uid, new JSONObject().put("title", uid + "from the tablet")
                .put("position", "7").put("modify_time", "1700000000000").put("deleted", "0"));
        SyncServer.putNote(uid, new JSONObject().put("detail", uid + "in the tablet's folder").put("title", "t")
                .put("folderId", tabletFolder).put("modify_time", "1700000000000").put("deleted", "0"));
        assertEquals("OK", sync().getStringExtra("sync_status"));
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFoldersUri, new String[] {"_id"},
                "title = ? and source_id = ?", new String[] {uid + "from the tablet", tabletFolder}, null);
                Cursor n = app.getContentResolver().query(NotesProvider.notesFileUri, new String[] {"notefolderid"},
                        "detail = ?", new String[] {uid + "in the tablet's folder"}, null)) {
            assertTrue(c.moveToFirst() && n.moveToFirst());
            // The downloaded folder is found by title and by source_id equal to the server id. The
            // downloaded note's notefolderid must equal that folder row's local _id.
            assertEquals(c.getLong(0), n.getLong(0));
        }
    }

    @Test
    public void imagesGoUpWithTheirNoteAndComeDownWithAServerNote() throws Exception {
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5, 6, 7, 8};
        String mine = uid + "mine.png";
        // The image file is written under a uid-prefixed name in the attachments folder. The note
        // below refers to it by that name in its image tag.
        java.nio.file.Files.write(new java.io.File(NotesStorage.ATTACH_FOLDER_PATH, mine).toPath(), photo);
        addLocalNote("photo <image w=10 h=20 describe=x name=" + mine + ">");
        assertEquals("OK", sync().getStringExtra("sync_status"));
        // The upload can finish after the sync result arrives, so this polls up to 20 s for the
        // file name on the server.
        for (int i = 0; i < 800 && !SyncServer.images(uid).containsKey(mine); i++) Thread.sleep(25);
        // On failure the message lists every request the server received.
        assertTrue(SyncServer.requests.toString(), java.util.Arrays.equals(photo, SyncServer.images(uid).get(mine)));

        String theirs = uid + "theirs.png";
        // A 5-byte image is put on the server under the name that the tablet note's tag refers to.
        SyncServer.images(uid).put(theirs, new byte[] {(byte) 0xff, (byte) 0xd8, 9, 9, 9});
        SyncServer.putNote(uid, new JSONObject().put("detail", uid + "tablet <image w=10 h=20 describe=y name=" + theirs + ">")
                .put("title", "t").put("modify_time", "1700000000000").put("deleted", "0"));
        assertEquals("OK", sync().getStringExtra("sync_status"));
        java.io.File down = new java.io.File(NotesStorage.ATTACH_FOLDER_PATH, theirs);
        // length() is 0 while the file is missing, so this polls until all 5 bytes have been
        // written or 20 s pass.
        for (int i = 0; i < 800 && down.length() < 5; i++) Thread.sleep(25);
        assertEquals(5, down.length());
    }

    @Test
    public void aNoteChangedOnBothSidesKeepsTheServerTextAndACopyOfTheLocalOne() throws Exception {
        long id = addLocalNote("first text");
        sync();
        // The single server note created by the first sync is the one the tablet edits.
        String syncId = serverDetails().keySet().iterator().next();
        // The stored JSON is copied through toString, so only the copy gets the tablet text before
        // putNote stores it.
        SyncServer.putNote(uid, new JSONObject(SyncServer.notes(uid).get(syncId).toString()).put("detail", uid + "tablet text"));
        ContentValues edit = new ContentValues();
        edit.put("detail", uid + "phone text");
        edit.put("dirty", 1);
        app.getContentResolver().update(NotesProvider.notesFileUri, edit, "_id = " + id, null);

        assertEquals("OK", sync().getStringExtra("sync_status"));
        // Both texts stay on the device: the server text replaces the note, and the phone text is
        // kept as a separate note.
        assertEquals(List.of("phone text", "tablet text"), localDetails());
        Map<String, String> onServer = serverDetails();
        assertEquals(2, onServer.size());
        // The original sync id keeps the server's text. The other server note is the uploaded copy
        // of the phone text.
        assertEquals("tablet text", onServer.get(syncId));
    }

    @Test
    public void manualSyncFromTheSettingsHubSendsTheNotesAndFreesItsButtonOnTheResult() throws Exception {
        addLocalNote("synced by hand");
        // Permissions, a device id, the network grant and an active Wi-Fi network are all set
        // before the hub starts, since the hub checks them when the button is clicked.
        shadowOf(app).grantPermissions(com.mitara.notes.utils.PermissionUtils.permissions);
        com.draberen.applogdeviceid.AppLogDeviceIdAgent.getInstance().setDid("did-" + uid);
        com.mitara.notes.utils.NotesHelper.saveNetworkGrant(true);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        com.draberen.notes.sync.MoreActivity hub = Robolectric.buildActivity(com.draberen.notes.sync.MoreActivity.class).setup().get();
        android.view.View button = hub.findViewById(com.draberen.notes.R.id.sync_notes);
        button.performClick();
        // The click disables the button until the sync result comes back.
        assertEquals(false, button.isEnabled());

        // Robolectric runs no sync adapter: do the system's part for the sync the hub requested.
        android.accounts.Account account = SmartisanAccountManager.getInstance(app).getSmartisanAccount(true).toAccount();
        org.robolectric.shadows.ShadowContentResolver.Status requested = org.robolectric.shadows.ShadowContentResolver.getStatus(account, "com.draberen.notet.notesinfo");
        // The hub's click made exactly one requestSync call for this account and authority. Its
        // extras are handed to the adapter below.
        assertEquals(1, requested.syncRequests);
        int before = results().size();
        new com.draberen.common.accounts.SyncAdapter(app, true).onPerformSync(account, requested.syncExtras,
                "com.draberen.notet.notesinfo", null, new android.content.SyncResult());
        // Waits up to 30 s for both a new result and the button to be enabled again.
        for (int i = 0; i < 1200 && (results().size() == before || !button.isEnabled()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(button.isEnabled());
        // Index before is the first result sent after the adapter ran.
        assertEquals("OK", results().get(before).getStringExtra("sync_status"));
        assertEquals(List.of("synced by hand"), new ArrayList<>(serverDetails().values()));
    }

    @Test
    public void aSyncResultForAnotherAuthorityLeavesTheNotesSyncWaitingForItsOwn() throws Exception {
        // Records the callback's error and cancel calls as text, so the assertion message can show
        // everything it was told.
        List<String> told = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.draberen.notes.NotesSyncManager syncs = com.draberen.notes.NotesSyncManager.getInstance();
        syncs.setCallback(new com.mitara.notes.NotesApplication.LoadCallback() {
            public void onLoaded() { }
            public void onError(String msg) { told.add("error " + msg); }
            public void onCancelled() { told.add("done"); }
        });
        try {
            syncs.startSync(app);
            // The contacts result is sent first, so the notes sync is still waiting when its own
            // error result arrives.
            for (String authority : new String[] {"com.android.contacts", unnamed.SyncUtils.NOTES_AUTHORITY}) {
                app.sendBroadcast(new Intent("com.draberen.cloudsync.user_data_sync_result").setPackage(app.getPackageName())
                        .putExtra("authority", authority).putExtra("sync_status", "ERROR").putExtra("error_code", "for " + authority));
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(told.toString(), told.contains("error for " + unnamed.SyncUtils.NOTES_AUTHORITY));
        } finally {
            // NotesSyncManager is not among the singletons that newProcess clears, so its callback
            // is removed here.
            syncs.clearCallback();
        }
    }

    @Test
    public void aCloudSyncDialogIsMadeOnTheScreenItIsGiven() {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.app.Dialog dialog = new com.draberen.common.sync.widget.CloudSyncDialog(screen) { };
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anEventsCalendarIdComesBackFromItsJson() {
        EventEntity event = new EventEntity();
        event.calendarId = "7";
        // toJson and fromJson must round-trip calendarId.
        assertEquals("7", EventEntity.fromJson(event.toJson()).calendarId);
    }

    @Test
    public void accountInfoTaskTakesTheServersProfileAndReleasesThisDevice() throws Exception {
        // Changes the profile on the server side and sets ANDROID_ID. Task 7 is expected to pull
        // the new nickname and send this device's release request.
        SyncServer.profile(uid).put("nickname", "renamed on the web");
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a" + uid);
        sync(7);
        UserInfo user = SmartisanAccountManager.getInstance(app).getSmartisanAccount(true);
        assertEquals("renamed on the web", user.getNickname());
        assertTrue(user.isUserPinRegistered());
        // The release request must carry both the android_id and the name fields.
        assertTrue(SyncServer.requests.stream().anyMatch(r -> r.startsWith("POST api-sync-cloud.vendor.example/v2/" + uid
                + "/u/device-release/ ") && r.contains("\"android_id\"") && r.contains("\"name\"")));
    }

    @Test
    public void reLoginWithThePasswordGivesTheAccountANewTicket() throws Exception {
        // A stale ticket makes the account need a re-login; the dialog's password should bring it
        // a new one.
        SmartisanAccountManager.getInstance(app).updateTicket("ticket-from-before-the-password-change");
        ResetPasswordDialogActivity relogin = Robolectric.buildActivity(ResetPasswordDialogActivity.class).setup().get();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.input_pwd_edittext_for_dialog)).setText("password" + uid);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 20 s, idling the main looper, until the activity finishes after the login.
        for (int i = 0; i < 800 && !relogin.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(relogin.isFinishing());
        // The server's new ticket starts with "ticket-" followed by the uid and a dash, unlike the
        // stale one set above.
        assertTrue(SmartisanAccountManager.getInstance(app).getSmartisanAccount(true).getToken().startsWith("ticket-" + uid + "-"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.draberen.cloud.rls.account".equals(i.getAction())));
    }

    @Test
    public void aTicketTheServerNoLongerTakesEndsTheSyncAsPasswordChanged() throws Exception {
        SmartisanAccountManager.getInstance(app).updateTicket("ticket-from-before-the-password-change");
        addLocalNote("kept on the phone");
        // With the stale ticket, the sync ends in ERROR and the local note is not uploaded.
        assertEquals("ERROR", sync().getStringExtra("sync_status"));
        assertTrue(serverDetails().isEmpty());
        boolean told = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Checks every broadcast for the password-changed action.
            told |= "com.draberen.account.password_is_changed".equals(i.getAction());
        }
        assertTrue(told);
    }

    /** From now on, what the account manager tells its listeners: field changes and the account's removal. */
    private List<String> accountEvents() {
        // Events can come from the removal thread, so the list is one that may be appended to
        // while a test reads it.
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        SmartisanAccountManager.getInstance(app).addListener(new com.draberen.common.accounts.AccountListener() {
            @Override
            public void onAccountChecked(android.accounts.Account account, boolean removeData) {
                // Records whether removal also removes the account's data.
                events.add("removed, data too: " + removeData);
            }

            @Override
            public void onAccountSelected(android.accounts.Account account) {
            }

            @Override
            public void onFieldChanged(int field, String value) {
                // Records each change as fieldKey=value, for example "user_pin_registered=false".
                events.add(UserInfo.fieldKey(field) + "=" + value);
            }
        });
        return events;
    }

    /** The account is removed on a thread of its own: waits for that and returns the events. */
    private List<String> afterRemoval(List<String> events) throws Exception {
        // Polls up to 20 s for the removal event, then asserts that the manager has no account.
        for (int i = 0; i < 800 && events.stream().noneMatch(e -> e.startsWith("removed")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(SmartisanAccountManager.getInstance(app).hasAccount());
        return events;
    }

    /** Clicks the button of the account screens that reads exactly this text, as a user would. */
    private static void click(android.app.Activity screen, int text) {
        ArrayList<android.view.View> found = new ArrayList<>();
        String label = screen.getString(text);
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case. The
        // next line keeps only Buttons whose text equals the label exactly.
        screen.getWindow().getDecorView().findViewsWithText(found, label, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !(v instanceof android.widget.Button) || !label.contentEquals(((android.widget.Button) v).getText()));
        // Exactly one button must match; a label shared by two buttons fails the test.
        assertEquals(1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(android.app.Activity screen, String fragment) throws Exception {
        // Polls up to 20 s, idling the main looper, for a fragment with this tag.
        for (int i = 0; i < 800 && screen.getFragmentManager().findFragmentByTag(fragment) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return screen.getFragmentManager().findFragmentByTag(fragment) != null;
    }

    @Test
    public void aUserWhoHasNotAgreedIsAskedAtFirstLoginAndAgreeingOpensTheSyncSettings() throws Exception {
        SmartisanAccountManager accounts = SmartisanAccountManager.getInstance(app);
        List<String> events = accountEvents();
        // Removes the setUp account first, so the login screen signs in the other user from
        // scratch.
        accounts.removeAccount(false, null);
        afterRemoval(events);
        String other = String.valueOf(++lastUid);
        SyncServer.addUser(other, "1380000" + other, "password" + other);
        // Marks the other user as not having agreed, so the first login must show the prompt.
        SyncServer.notAgreed(other);
        org.robolectric.android.controller.ActivityController<com.draberen.notes.sync.MainSyncActivity> controller =
                Robolectric.buildActivity(com.draberen.notes.sync.MainSyncActivity.class).setup();
        com.draberen.notes.sync.MainSyncActivity screen = controller.get();
        try {
            // Goes from the register screen to the login form, as a user would.
            click(screen, R.string.registerText);
            click(screen, R.string.loginBtn);
            ((android.widget.EditText) screen.findViewById(R.id.loginAccount)).setText("1380000" + other);
            ((android.widget.EditText) screen.findViewById(R.id.loginPassword)).setText("password" + other);
            screen.findViewById(R.id.loginButton).performClick();

            assertTrue(shows(screen, "UserPromptFragment"));
            assertFalse(accounts.getSmartisanAccount(true).isAgreed());
            screen.findViewById(R.id.enableCloudService).performClick();
            assertTrue(shows(screen, "SettingFragment"));
            // Agreeing turns on notes sync (task 3) and opens the settings.
            assertTrue(accounts.isSyncEnabled(3));
        } finally {
            controller.pause().stop().destroy(); // its fragments leave the account's listeners
        }
    }

    @Test
    public void aDeviceTakenOffTheAccountLosesItsPinRegistrationAndIsSignedOut() throws Exception {
        String udid = unnamed.SyncUtils.getUdid(app);
        // The server drops this device's udid. The next sync's reply then reports the device as
        // gone.
        SyncServer.dropDevice(uid, udid);
        SmartisanAccountManager.getInstance(app).setPinRegistered(true);
        List<String> events = accountEvents();
        assertEquals("ERROR", sync().getStringExtra("sync_status"));
        // The pin registration is cleared first; then the account is removed with its data.
        assertEquals(List.of("user_pin_registered=false", "removed, data too: true"), afterRemoval(events));
        // Signing out gives the device a new udid.
        assertNotEquals(udid, unnamed.SyncUtils.getUdid(app));
    }

    @Test
    public void aSessionTheServerSignedOutForcesTheAccountOut() throws Exception {
        // Ends the session on the server. The next sync then fails and removes the account along
        // with its data.
        SyncServer.signOut(ticket);
        List<String> events = accountEvents();
        addLocalNote("kept on the phone");
        assertEquals("ERROR", sync().getStringExtra("sync_status"));
        assertEquals(List.of("removed, data too: true"), afterRemoval(events));
        // The local note is not uploaded.
        assertTrue(serverDetails().isEmpty());
    }

    @Test
    public void aNewNoteSentBesideASyncedOneGetsItsSyncId() throws Exception {
        long id = addLocalNote("first text");
        sync();
        // The first sync uploads the note, and the second takes the server's record of it back.
        sync(); // takes back the first upload from the server, so the next one sends the note with its sync id
        ContentValues touched = new ContentValues();
        touched.put("dirty", 1);
        // Marks the synced note as changed again, so the next sync sends it alongside the new
        // note.
        app.getContentResolver().update(NotesProvider.notesFileUri, touched, "_id = " + id, null);
        addLocalNote("second note");
        assertEquals("OK", sync().getStringExtra("sync_status"));
        try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri, new String[] {"_id"},
                "detail = ? and source_id is null", new String[] {uid + "second note"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void anAvatarThatFailsToDownloadLeavesTheAccountsTicket() throws Exception {
        // This avatar download is expected to fail; the stored token must still be the ticket from
        // setUp.
        unnamed.AccountAvatarUtil.downloadAccountAvatar3(app, "https://api-sync-cloud.notes.example/avatar/" + uid + ".png");
        assertEquals(ticket, SmartisanAccountManager.getInstance(app).getSmartisanAccount(true).getToken());
    }

    @Test
    public void aSyncTheServerFailsEndsTheSyncingSummaryOfTheSyncSettings() throws Exception {
        // Every note-list request for this uid gets a 500 reply, so the sync ends in ERROR.
        com.draberen.stubs.StubServers.handle("api-sync-cloud.notes.example", "/v2/" + uid + "/m/note/list/",
                ex -> com.draberen.stubs.StubServers.reply(ex, 500, "{\"code\":500}"));
        shadowOf(app).grantPermissions(com.mitara.notes.utils.PermissionUtils.permissions);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        org.robolectric.android.controller.ActivityController<com.draberen.notes.sync.MainSyncActivity> controller =
                Robolectric.buildActivity(com.draberen.notes.sync.MainSyncActivity.class).setup();
        try {
            // The settings fragment must be showing before the sync, so it sees the sync start and
            // end.
            assertTrue(shows(controller.get(), "SettingFragment"));
            assertEquals("ERROR", sync().getStringExtra("sync_status"));
            // Delivers the result to the settings screen before its summary is read.
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.TextView summary = controller.get().findViewById(R.id.commonSyncSwitchView).findViewById(R.id.item_count);
            // The summary must no longer read as syncing once the sync has failed.
            assertNotEquals(app.getString(R.string.setting_is_syncing), summary.getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
