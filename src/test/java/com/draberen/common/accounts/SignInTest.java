/*
 * Drives MainSyncActivity's cloud account screens under Robolectric, with PassportServer,
 * SyncServer and CaptchaServer answering the account, sync and captcha calls. setUp resets
 * leftover static singletons, starts the servers and the account SDK, prepares storage, reports a
 * connected Wi‑Fi network and hands the sync service's binder to bind requests. It then opens the
 * activity and clicks the register button, so every test starts on that screen. Tests type into
 * views and click them, then poll with await until account state, fragment tags, broadcasts or the
 * requests the servers recorded show the outcome. newProcess runs after each test as well,
 * destroying the screen before it resets the singletons.
 */
package com.draberen.common.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.bdturing.VerifyDialog;
import com.draberen.account.AccountInitializer;
import com.draberen.applogdeviceid.TTNetHelper;
import com.draberen.common.accounts.choosecountry.ChooseCountryActivity;
import com.draberen.common.accounts.choosecountry.CountryItem;
import com.draberen.common.sync.R;
import com.draberen.common.sync.SyncManager;
import com.draberen.common.sync.services.CommonSyncService;
import com.draberen.common.sync.services.CommonSyncServiceManager;
import com.draberen.notes.sync.MainSyncActivity;
import com.draberen.stubs.CaptchaServer;
import com.draberen.stubs.PassportServer;
import com.draberen.stubs.SyncServer;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The cloud account screens (MainSyncActivity) against the account stand-ins. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The Robolectric application for the current test, set again in every setUp.
     */
    private Context app;
    private MainSyncActivity activity;
    /**
     * Owns the activity's lifecycle. Tests that open another MainSyncActivity store its controller
     * here, so newProcess destroys whichever screen is current; the null check makes a second
     * teardown skip this step.
     */
    private org.robolectric.android.controller.ActivityController<MainSyncActivity> screen;

    /** Each test gets a new application, as a new process would, but static singletons survive: drop them. */
    @After
    public void newProcess() throws Exception {
        // Account work is awaited before the screen goes and sync work after it, so no background
        // task is still using the singletons cleared below.
        com.draberen.common.sync.CloudSyncTest.awaitAccountTasks();
        // The screens end with their process: their fragments leave the account SDK's listeners.
        if (screen != null) {
            // Lifecycle steps in the framework's order; destroy alone would skip the pause and
            // stop callbacks.
            screen.pause().stop().destroy();
            screen = null;
        }
        com.draberen.common.sync.CloudSyncTest.awaitSyncTasks();
        // Each listed class must declare a static field named instance: getDeclaredField throws
        // NoSuchFieldException otherwise, which fails setUp or teardown.
        for (Class<?> c : new Class<?>[] {SmartisanAccountManager.class, CommonSyncServiceManager.class,
                com.mitara.notes.data.NotesDatabaseHelper.class, com.draberen.notes.AppInitializer.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // A database helper is closed before its reference is dropped, so its open connection
            // does not outlive the test.
            if (f.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) f.get(null)).close();
            }
            // With the static cleared, nothing from this test's application stays reachable
            // through the class.
            f.set(null, null);
        }
        // The storage paths name this test's application directories: the next one sets its own.
        java.lang.reflect.Field storage = unnamed.NotesStorage.class.getDeclaredField("initialized");
        // setAccessible is needed because the flag is not public; setBoolean with a null target
        // works only because the field is static.
        storage.setAccessible(true);
        storage.setBoolean(null, false);
    }

    /**
     * Order matters: the servers run before the account SDK and SyncManager are initialised, and
     * storage and the network exist before the activity is built.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // JUnit makes a new test instance per test, so screen is still null here and only the
        // waits and the resets run, clearing what an earlier test class may have left.
        newProcess();
        SyncServer.start();
        PassportServer.start();
        TTNetHelper.init(app);
        AccountInitializer.getInstance().init(app);
        // 3 is the sync id that the tests later pass to isSyncEnabled and startSyncDataTask.
        SyncManager.getInstance().init(app, 3, "com.draberen.notes.sync.Progress", "");
        // Storage set up as the app's start does it (its data moved already), which the sync service waits for.
        com.draberen.notes.AppPreferences.setUpgradeSdk30(app, true);
        unnamed.NotesStorage.init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi‑Fi network is the default; the wifi-only test later swaps it for a mobile
        // one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric starts no service on bind: do the system's part and hand out the service's binder.
        CommonSyncService service = Robolectric.buildService(CommonSyncService.class).create().get();
        // Any bindService for this component now receives this one binder, so the activity talks
        // to the service instance created above.
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CommonSyncService.class), service.onBind(new Intent(app, CommonSyncService.class)));
        // setup() runs create, start and resume and makes the activity visible.
        screen = Robolectric.buildActivity(MainSyncActivity.class).setup();
        activity = screen.get();
        // Every test therefore begins on the register screen.
        clickButton(R.string.registerText);
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 rounds of idle plus a 20 ms sleep, about 20 s in all. The final assert
     * evaluates the condition once more, so one that turns true on the last round still passes;
     * otherwise the test fails with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static long smsLogins() {
        // The server's threads append to this list while the test reads it, so the count holds the
        // same lock.
        synchronized (PassportServer.requests) {
            // Counts the recorded JSON requests whose path field starts with the SMS login prefix;
            // optString yields an empty string for a missing path, which never matches.
            return PassportServer.requests.stream().filter(r -> r.optString("path").startsWith("/passport/mobile/sms_login/")).count();
        }
    }

    /** Clicks the button that reads exactly this text, as a user would. */
    private void clickButton(int text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        String label = activity.getString(text);
        // FIND_VIEWS_WITH_TEXT matches case-insensitively on contained text, so the removeIf keeps
        // only Buttons whose text equals the label exactly.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !(v instanceof Button) || !label.contentEquals(((Button) v).getText()));
        // Exactly one match is required, so a missing label or two buttons with the same label
        // fail here instead of clicking the wrong view.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    /**
     * T is inferred from the assignment at the call site, so a view of the wrong type throws
     * ClassCastException there; a missing id fails the assertNotNull.
     */
    private static <T extends android.view.View> T view(Activity a, int id) {
        T v = a.findViewById(id);
        assertNotNull(v);
        return v;
    }

    @Test
    public void phoneAndPasswordSignInAddsTheCloudAccountAndOpensItsSyncSettings() throws Exception {
        // Registers uid 4001 with this phone and password, so the ticket request can succeed.
        SyncServer.addUser("4001", "13700000001", "secret-pass");
        // Switches from the register screen to the password sign-in screen.
        clickButton(R.string.loginBtn);
        idle();
        ((EditText) view(activity, R.id.loginAccount)).setText("13700000001");
        ((EditText) view(activity, R.id.loginPassword)).setText("secret-pass");
        ((Button) view(activity, R.id.loginButton)).performClick();

        SmartisanAccountManager accounts = SmartisanAccountManager.getInstance(app);
        // Both must hold: an account is stored and the sync settings fragment has been added.
        await(() -> accounts.hasAccount() && activity.getFragmentManager().findFragmentByTag("SettingFragment") != null);
        UserInfo user = accounts.getSmartisanAccount(true);
        assertEquals("4001", user.getUid());
        assertEquals("13700000001", user.getCellphone());
        // The token comes from PassportServer's ticket, whose prefix carries the uid.
        assertTrue(user.getToken().startsWith("ticket-4001-"));
        // Sync id 3, passed to SyncManager.init in setUp, is enabled for the new account.
        assertTrue(accounts.isSyncEnabled(3));
        // The sync settings screen turns the notes switch on, which asks for a sync of the new account.
        await(() -> SyncServer.requests.stream().anyMatch(r -> r.startsWith("GET api-sync-cloud.notes.example/v2/4001/m/note/list/")));
    }

    @Test
    public void aWrongPasswordAddsNoAccount() throws Exception {
        SyncServer.addUser("4002", "13700000002", "secret-pass");
        clickButton(R.string.loginBtn);
        idle();
        ((EditText) view(activity, R.id.loginAccount)).setText("13700000002");
        ((EditText) view(activity, R.id.loginPassword)).setText("not-the-password");
        // Baseline taken before the click, so the wait below ends once the sign-in request reaches
        // SyncServer.
        int before = SyncServer.requests.size();
        ((Button) view(activity, R.id.loginButton)).performClick();
        await(() -> SyncServer.requests.size() > before);
        // The sleep and idle give the failed answer time to be handled, so the account check is
        // not made before the response arrives.
        Thread.sleep(200);
        idle();
        // The last recorded request must be the ticket POST, showing that nothing was called after
        // the rejected sign-in.
        assertTrue(SyncServer.requests.get(SyncServer.requests.size() - 1).startsWith("POST api-account.example/v2/tickets/"));
        assertEquals(false, SmartisanAccountManager.getInstance(app).hasAccount());
    }

    /** Phone + SMS code on the register screen, as a user signs in; waits for the sync settings screen. */
    private SmartisanAccountManager signInBySms(String phone) throws Exception {
        ((android.widget.CheckBox) view(activity, R.id.license_isChecked)).setChecked(true);
        ((EditText) view(activity, R.id.editPhone)).setText(phone);
        // Lets main-thread work queued by the text change run before the button is clicked.
        idle();
        // The same button first asks for a code and, once the code is typed, submits it.
        Button next = view(activity, R.id.verificationBtn);
        next.performClick();
        View notice = view(activity, R.id.verificationNotice);
        // The notice shows once the send-code request has been answered.
        await(() -> notice.getVisibility() == View.VISIBLE);
        ((EditText) view(activity, R.id.editVerificationCode)).setText(PassportServer.codeSentTo(phone));
        idle();
        next.performClick();
        SmartisanAccountManager accounts = SmartisanAccountManager.getInstance(app);
        await(() -> accounts.hasAccount() && activity.getFragmentManager().findFragmentByTag("SettingFragment") != null);
        // Also waits for the first sync result broadcast, so tests that count later results start
        // after it.
        await(() -> syncResults() > 0); // the new account's first sync has ended
        return accounts;
    }

    @Test
    public void fromTheSettingsHubsCloudRowAnSmsCodeSignInAddsTheCloudAccountOfThatPhone() throws Exception {
        // The screen opened by setUp is destroyed first, so only the one opened from the hub is
        // live.
        screen.pause().stop().destroy();
        // Saves the network permission as already granted.
        com.mitara.notes.utils.NotesHelper.saveNetworkGrant(true);
        // The app's start has got its device id, which the hub's row waits for (its start-up chain is not this test's).
        java.lang.reflect.Field saved = com.draberen.notes.AppInitializer.class.getDeclaredField("initialized");
        saved.setAccessible(true);
        // setBoolean targets the singleton object, as this initialized field belongs to the
        // instance.
        saved.setBoolean(com.draberen.notes.AppInitializer.getInstance(), true);
        org.robolectric.android.controller.ActivityController<com.draberen.notes.sync.MoreActivity> hub =
                Robolectric.buildActivity(com.draberen.notes.sync.MoreActivity.class).setup();
        hub.get().findViewById(com.draberen.notes.R.id.setting_smiling_cloud).performClick();
        // Robolectric records the started intent instead of launching it; the test launches it
        // itself below.
        Intent started = shadowOf(hub.get()).getNextStartedActivity();
        hub.pause().stop().destroy();
        assertEquals(MainSyncActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent, so the screen gets exactly what the hub row sent;
        // assigning screen lets newProcess destroy it.
        screen = Robolectric.buildActivity(MainSyncActivity.class, started).setup();
        activity = screen.get();
        clickButton(R.string.registerText);
        idle();
        // The account created from the hub path carries the phone that signed in.
        assertEquals("13700000007", signInBySms("13700000007").getSmartisanAccount(true).getCellphone());
    }

    @Test
    public void signingOutEndsThePassportSessionAndRemovesTheAccount() throws Exception {
        SmartisanAccountManager accounts = signInBySms("13700000008");
        // The sign-out row sits in the settings fragment's view, not the activity's own layout.
        activity.getFragmentManager().findFragmentByTag("SettingFragment").getView().findViewById(R.id.exitLogin).performClick();
        idle();
        // Clicking sign-out asked showDialog for id 3, the confirmation created below.
        assertEquals(3, (int) shadowOf(activity).getLastShownDialogId());
        // Robolectric's showDialog asks only onCreateDialog(int); the framework asks onCreateDialog(int, Bundle).
        android.app.AlertDialog exit = (android.app.AlertDialog) activity.onCreateDialog(3, null);
        // The dialog is shown before getButton, since an AlertDialog's buttons exist only after
        // show.
        exit.show();
        exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must remove the account and bring back the sign-in or register screen.
        await(() -> !accounts.hasAccount() && activity.getFragmentManager().findFragmentByTag("LoginOrRegisterFragment") != null);
        // The passport logout request must have reached the server.
        assertTrue(PassportServer.requests.stream().anyMatch(r -> r.optString("path").startsWith("/passport/user/logout/")));
    }

    /** Back from the password screen opened straight over the first screen returns to that screen. */
    @Test
    public void backFromThePasswordScreenOverTheFirstScreenShowsTheFirstScreen() throws Exception {
        // Back first leaves the register screen that setUp opened.
        activity.onBackPressed();
        idle();
        activity.switchFragment(2178, 2179, null);
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("LoginOrRegisterFragment").isVisible());
        // The activity not finishing shows that back was handled inside it rather than closing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theDialogWithoutTitleShowsItsOkButton() throws Exception {
        // Dialog id 1, which handler message 18 asks for: no title, no message, only OK.
        android.app.AlertDialog ok = (android.app.AlertDialog) activity.onCreateDialog(1, null);
        // show() is needed before getButton returns the OK button.
        ok.show();
        ok.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Clicking OK must dismiss the dialog.
        assertFalse(ok.isShowing());
    }

    @Test
    public void aCountryPickedInTheChooserGivesThePhoneNumberItsCode() throws Exception {
        TextView country = view(activity, R.id.txt_country);
        // With no pick yet, the country view reads China.
        assertEquals("China", country.getText().toString());
        EditText phone = view(activity, R.id.editPhone);
        phone.setText("9012345678");
        phone.requestFocus();
        view(activity, R.id.country_layout).performClick();
        // Robolectric records the request for a result instead of opening the chooser.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseCountryActivity.class.getName(), asked.getComponent().getClassName());
        // The chooser is built from that same intent, so it sees what the register screen passed.
        ChooseCountryActivity chooser = Robolectric.buildActivity(ChooseCountryActivity.class, asked).setup().get();
        // Clicking the Japan row is expected to set the chooser's result and finish it.
        shadowOf((ListView) view(chooser, R.id.section_list_view)).clickFirstItemContainingText("Japan");
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result code and intent to the register screen as the system would
        // on return.
        shadowOf(activity).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        assertEquals("Japan", country.getText().toString());
        // The code label keeps a trailing space: "+81 ".
        assertEquals("+81 ", ((TextView) view(activity, R.id.register_phone_state_code)).getText().toString());
        ((CheckBox) view(activity, R.id.license_isChecked)).setChecked(true);
        view(activity, R.id.verificationBtn).performClick();
        View notice = view(activity, R.id.verificationNotice);
        await(() -> notice.getVisibility() == View.VISIBLE);
        // PassportServer recorded the code under "+81 9012345678", so the code and number went out
        // together.
        assertNotNull(PassportServer.codeSentTo("+81 9012345678"));
        // The chooser's search also takes the first letters of a name's pinyin syllables.
        assertTrue(ChooseCountryActivity.matchesPinyin(new CountryItem("\u4e2d\u56fd,+86"), "ZG"));
    }

    @Test
    public void aChooserClosedByAConfigurationChangeKeepsTheCountry() throws Exception {
        view(activity, R.id.country_layout).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChooseCountryActivity chooser = Robolectric.buildActivity(ChooseCountryActivity.class, asked).setup().get();
        // The test expects the chooser to close on this broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertTrue(chooser.isFinishing());
        // Whatever result the chooser left is delivered; the register screen must still show China
        // after it.
        shadowOf(activity).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        assertEquals("China", ((TextView) view(activity, R.id.txt_country)).getText().toString());
    }

    private long syncResults() {
        // A copy: the sync's own threads add broadcasts to the host's list while this reads it.
        return java.util.Arrays.stream(shadowOf((android.app.Application) app).getBroadcastIntents().toArray(new Intent[0]))
                .filter(i -> i != null && "com.draberen.cloudsync.user_data_sync_result".equals(i.getAction())).count();
    }

    @Test
    public void withWifiOnlyOnASyncOffWifiReachesNoServer() throws Exception {
        // uid is kept so the check below can look for this account's sync paths.
        String uid = signInBySms("13700000010").getSmartisanAccount(true).getUid();
        com.draberen.common.sync.widget.SettingItemSwitch wifiOnly = activity.getFragmentManager()
                .findFragmentByTag("SettingFragment").getView().findViewById(R.id.commonSyncWithWifi);
        wifiOnly.setChecked(true);
        // Turning the switch on stores true under setting key 8.
        assertTrue(unnamed.SyncUtils.getBoolean(app, 8));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is now a mobile one, which the wifi-only setting should block.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Baseline result count, and the request log is cleared, so only this sync's requests are
        // checked.
        long results = syncResults();
        SyncServer.requests.clear();
        CommonSyncServiceManager.getInstance().startSyncDataTask(3, false, true, false);
        // The sync still finishes and broadcasts a result; it just makes no request for this user.
        await(() -> syncResults() > results);
        // No request path may contain this user's uid segment.
        assertTrue(SyncServer.requests.stream().noneMatch(r -> r.contains("/v2/" + uid + "/")));
    }

    @Test
    public void theSyncSettingsViewMadeAgainStillStoresTheWifiOnlySwitch() throws Exception {
        signInBySms("13700000014");
        android.app.Fragment settings = activity.getFragmentManager().findFragmentByTag("SettingFragment");
        // Detach and then attach with commitNow destroy and recreate the fragment's view at once,
        // so the switch found below belongs to the new view.
        activity.getFragmentManager().beginTransaction().detach(settings).commitNow();
        activity.getFragmentManager().beginTransaction().attach(settings).commitNow();
        com.draberen.common.sync.widget.SettingItemSwitch wifiOnly = settings.getView().findViewById(R.id.commonSyncWithWifi);
        wifiOnly.setChecked(true);
        // The recreated switch still writes key 8.
        assertTrue(unnamed.SyncUtils.getBoolean(app, 8));
    }

    @Test
    public void draggingTheWifiOnlySwitchToTheOffEndTurnsItOff() throws Exception {
        signInBySms("13700000013");
        com.draberen.common.sync.widget.SettingItemSwitch wifiOnly = activity.getFragmentManager()
                .findFragmentByTag("SettingFragment").getView().findViewById(R.id.commonSyncWithWifi);
        // Starts from on, so the drag must turn it off.
        wifiOnly.setChecked(true);
        View thumb = wifiOnly.findViewById(R.id.item_switch);
        // Down at x 16, y 10 at time 0, a move to x 60 at 300 ms, and an up at x 60 at 400 ms: a
        // 44-pixel drag across the thumb.
        thumb.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 16, 10, 0));
        thumb.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 300, android.view.MotionEvent.ACTION_MOVE, 60, 10, 0));
        thumb.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 400, android.view.MotionEvent.ACTION_UP, 60, 10, 0));
        // Advances the main looper's clock by 2 seconds so delayed work after the drag runs before
        // key 8 is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(unnamed.SyncUtils.getBoolean(app, 8));
    }

    @Test
    public void aSendCodeAnswerAskingForACaptchaOpensItOverTheScreenAndPassingItSendsTheCode() throws Exception {
        // A new process: its start sets up the account SDK, and with it the captcha, before the screen shows.
        screen.pause().stop().destroy();
        // The static field is sInstance here, not instance, so newProcess does not clear it; it is
        // cleared by hand.
        java.lang.reflect.Field initializer = AccountInitializer.class.getDeclaredField("sInstance");
        initializer.setAccessible(true);
        initializer.set(null, null);
        // Initialised again before the new screen is built.
        AccountInitializer.getInstance().init(app);
        screen = Robolectric.buildActivity(MainSyncActivity.class).setup();
        activity = screen.get();
        clickButton(R.string.registerText);
        idle();
        // Started only now, just before the send-code request that needs it.
        CaptchaServer.start();
        // Makes PassportServer's next send-code answer ask for a captcha.
        PassportServer.verifyNextSendCode = true;
        ((CheckBox) view(activity, R.id.license_isChecked)).setChecked(true);
        ((EditText) view(activity, R.id.editPhone)).setText("13700000012");
        idle();
        view(activity, R.id.verificationBtn).performClick();
        // Waits until the latest dialog shown is the captcha dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof VerifyDialog);
        VerifyDialog captcha = (VerifyDialog) ShadowDialog.getLatestDialog();
        // The dialog's context wraps the activity, so the captcha opens over the sign-in screen.
        assertSame(activity, ((android.content.ContextWrapper) captcha.getContext()).getBaseContext());
        // Robolectric's WebView loads nothing: fetch the page as it would, and press its Verify button.
        android.webkit.WebView page = captcha.findViewById(com.bytedance.bdturing.R.id.verify_webview);
        // Requests the URL the WebView was told to load and expects HTTP 200 from CaptchaServer.
        URL url = new URL(shadowOf(page).getLastLoadedUrl());
        assertEquals(200, ((java.net.HttpURLConnection) url.openConnection()).getResponseCode());
        // The newest ticket CaptchaServer issued, for the page just requested.
        String ticket = CaptchaServer.tickets.get(CaptchaServer.tickets.size() - 1);
        // code 0 plus that ticket form the verified result the page would report.
        String verified = new JSONObject().put("code", 0).put("token", ticket).toString();
        Object bridge = shadowOf(page).getJavascriptInterface("androidJsBridge");
        // Calls the page's JavaScript interface by reflection with the message the page script
        // would send, naming the verify-result function with those params.
        bridge.getClass().getMethod("callMethod", String.class).invoke(bridge, new JSONObject().put("JSSDK", 1)
                .put("func", "bytedcert.verifyResult").put("params", verified).put("__msg_type", "call").put("__callback_id", "verify").toString());
        View notice = view(activity, R.id.verificationNotice);
        // Once the captcha passes, the send-code request goes out again and its answer shows the
        // notice.
        await(() -> notice.getVisibility() == View.VISIBLE);
        assertFalse(captcha.isShowing());
        // The code was sent to this phone after the captcha passed.
        assertNotNull(PassportServer.codeSentTo("13700000012"));
    }

    @Test
    public void theCodeIsAskedOnlyForAValidPhoneNumber() throws Exception {
        EditText phone = view(activity, R.id.editPhone);
        Button getCode = view(activity, R.id.verificationBtn);
        // A five-digit number is rejected, so no code request reaches PassportServer.
        phone.setText("12345");
        getCode.performClick();
        idle();
        assertNull(PassportServer.codeSentTo("12345"));

        // An eleven-digit number is accepted and the code request goes out.
        phone.setText("13700000003");
        idle();
        getCode.performClick();
        await(() -> PassportServer.codeSentTo("13700000003") != null);
    }

    @Test
    public void withoutTheWholeCodeNothingIsVerified() throws Exception {
        ((EditText) view(activity, R.id.editPhone)).setText("13700000005");
        idle();
        Button next = view(activity, R.id.verificationBtn);
        next.performClick();
        await(() -> PassportServer.codeSentTo("13700000005") != null);
        ((EditText) view(activity, R.id.editVerificationCode)).setText("");
        idle();
        // Baseline count of SMS login requests before the click.
        long verifies = smsLogins();
        next.performClick();
        idle();
        // Gives any request the click might start time to reach the server before the count is
        // compared.
        Thread.sleep(200);
        // No SMS login request was sent for an empty code, and no account was added.
        assertEquals(verifies, smsLogins());
        assertEquals(false, SmartisanAccountManager.getInstance(app).hasAccount());
    }

    /** Back from the password screen over more screens than the first returns to the first, which then goes on. */
    @Test
    public void backFromThePasswordScreenOverOtherScreensLetsTheFirstScreenGoOn() throws Exception {
        activity.switchFragment(2180, 2177, null);
        idle();
        activity.switchFragment(2177, 2179, null);
        idle();
        activity.onBackPressed();
        idle();
        clickButton(R.string.registerText);
        idle();
        // The register screen opens from the first screen, so that screen still handles clicks
        // after the back press.
        assertTrue(activity.getFragmentManager().findFragmentByTag("RegisterFragment").isVisible());
    }
}
