/*
 * Tests PushClient and the bound push service under Robolectric with PushServer, and SyncServer
 * for the sync test. Every test gets a new device id from CometLogger.setImei with a rising
 * counter, and singletons are cleared before and after, so a new client never fetches messages
 * PushServer kept for earlier devices. Tests poll bounded sleep loops on PushServer's login list,
 * received messages or the notes provider, and each gives up after its limit before the assertions
 * run.
 */
package com.draberen.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.push.service.CoreService;
import com.draberen.common.push.service.PushCallback;
import com.draberen.common.push.service.PushServiceManager;
import com.draberen.common.sync.CloudSyncTest;
import com.draberen.common.sync.services.CommonSyncService;
import com.draberen.common.sync.services.CommonSyncServiceManager;
import com.draberen.stubs.PushServer;
import com.draberen.stubs.SyncServer;
import com.mitara.notes.data.NotesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import unnamed.CometLogger;
import unnamed.PushMessage;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {
    /**
     * Static, so the counter carries across test instances: the first test uses
     * "push-test-device-1-", the next "push-test-device-2-".
     */
    private static int lastDevice;

    /**
     * A new process per test, on its own device: the push server keeps every device's messages, and
     * a new client fetches those it has not seen.
     */
    @Before
    public void newDevice() throws Exception {
        dropSingletons();
        // Prefix increment, so the first id ends in 1, not 0.
        CometLogger.setImei("push-test-device-" + ++lastDevice + "-");
    }

    @After
    public void endProcess() throws Exception {
        // The service is unbound before the client disconnects.
        PushServiceManager.getInstance().unbindPushService2(RuntimeEnvironment.getApplication());
        PushClient.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        dropSingletons();
        CometLogger.setImei(null);
    }

    /**
     * Each listed class must declare a static field named instance; database helpers are closed
     * before their reference is dropped.
     */
    private static void dropSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {PushClient.class, SmartisanAccountManager.class, CommonSyncServiceManager.class,
                com.mitara.notes.data.NotesDatabaseHelper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) f.get(null)).close();
            }
            f.set(null, null);
        }
    }

    @Test
    public void syncMessageForThisDeviceArrivesOverTheCometSocket() throws Exception {
        PushServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The client's callbacks add from its own thread while the test thread reads, so a
        // copy-on-write list is used.
        List<PushMessage> received = new CopyOnWriteArrayList<>();
        PushClient client = PushClient.getInstance(context);
        client.addListener(new PushCallback() {
            public void onMessage(PushMessage msg) { received.add(msg); }
            public void onMessages(ArrayList<PushMessage> msgs) { received.addAll(msgs); }
            public void onError(Object obj) { }
            public void onClosed() { }
        });
        client.connect();
        String uid = CometLogger.getDeviceId(context);
        // Up to 300 waits of 50 ms, 15 s in all, for PushServer to record a login under this
        // device id.
        for (int i = 0; i < 300 && !PushServer.logins.contains(uid); i++) Thread.sleep(50);
        assertTrue(PushServer.logins.contains(uid));

        // Sends one message to this device with opcode x/sync and a JSON body.
        PushServer.push(uid, "x/sync", "{\"uid\":\"1001\"}");
        for (int i = 0; i < 300 && received.isEmpty(); i++) Thread.sleep(50);
        // Disconnecting before counting leaves exactly the one pushed message to check.
        client.disconnect();
        assertEquals(1, received.size());
        assertEquals("x/sync", received.get(0).getOpcode());
        assertEquals("{\"uid\":\"1001\"}", received.get(0).getBody());
    }

    @Test
    public void aSyncPushForTheSignedInUserBringsTheServersNoteDown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String uid = "5001";
        PushServer.start();
        SyncServer.start();
        // The password passed is what addUser returned.
        CloudSyncTest.signIn(app, uid, "13600005001", SyncServer.addUser(uid, "13600005001", "password" + uid));
        // Robolectric starts no service on bind: do the system's part for the sync and push services.
        for (Class<? extends android.app.Service> c : List.of(CommonSyncService.class, CoreService.class)) {
            Intent intent = new Intent(app, c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c),
                    Robolectric.buildService(c).create().get().onBind(intent));
        }
        CommonSyncServiceManager.getInstance().bindCommonSyncService(app);
        // as the notes list does for a signed-in user
        PushServiceManager.getInstance().bindPushService2(app);
        // Runs the service connection callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        String device = CometLogger.getDeviceId(app);
        // Up to 400 waits of 25 ms, 10 s in all, for the push login.
        for (int i = 0; i < 400 && !PushServer.logins.contains(device); i++) Thread.sleep(25);
        assertTrue(PushServer.logins.contains(device));

        // The detail starts with the uid, so the query below matches only this note.
        SyncServer.putNote(uid, new JSONObject().put("detail", uid + "written on the tablet").put("title", "tablet")
                .put("modify_time", "1700000000000").put("deleted", "0"));
        PushServer.push(device, "x/sync", "{\"uid\":\"" + uid + "\"}");
        List<String> notes = new ArrayList<>();
        // Up to 1200 rounds of idle plus 25 ms, about 30 s, querying the provider each round until
        // the note appears.
        for (int i = 0; i < 1200 && notes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            try (Cursor c = app.getContentResolver().query(NotesProvider.notesFileUri, new String[] {"detail"},
                    "deleted = 0 and detail like ?", new String[] {uid + "%"}, null)) {
                while (c.moveToNext()) notes.add(c.getString(0));
            }
        }
        // Exactly one live note came down from the server.
        assertEquals(List.of(uid + "written on the tablet"), notes);
    }

    @Test
    public void aNetworkChangeFromTheSystemConnectsTheBoundPushServiceAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushServer.start();
        Intent intent = new Intent(app, CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, CoreService.class),
                Robolectric.buildService(CoreService.class).create().get().onBind(intent));
        PushServiceManager.getInstance().bindPushService2(app);
        shadowOf(Looper.getMainLooper()).idle();
        String device = CometLogger.getDeviceId(app);
        for (int i = 0; i < 400 && !PushServer.logins.contains(device); i++) Thread.sleep(25);
        // The connection is dropped after the first login and that device's login count taken, so
        // a later login must be a reconnect.
        PushClient.getInstance(app).disconnect();
        int logins = java.util.Collections.frequency(PushServer.logins, device);

        // as the system sends it: no package, no extras
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 400 && java.util.Collections.frequency(PushServer.logins, device) == logins; i++) {
            // Each round moves the main looper's clock by 100 ms, so reconnect work scheduled with
            // a delay can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        // A further login under the same device shows the service connected again.
        assertTrue(java.util.Collections.frequency(PushServer.logins, device) > logins);
    }
}
