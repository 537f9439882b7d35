/*
 * Drives the passport account SDK end to end inside Robolectric. setUp starts PassportServer, sets
 * up the network layer and then the account SDK. Each test calls the SDK, then checks both its
 * callback results and the JSON requests PassportServer records in its requests list. Results
 * arrive on the main looper, so every call is followed by await, which pumps that looper until a
 * callback has filled an AtomicReference. smsSignIn is the shared first step that signs a phone
 * in, and later steps reuse the token it leaves in TokenManager.
 */
package com.draberen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bytedance.sdk.account.ApiCallback;
import com.bytedance.sdk.account.LogoutRequest;
import com.draberen.applogdeviceid.TTNetHelper;
import com.draberen.stubs.PassportServer;
import com.ss.android.token.TokenManager;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import unnamed.AccountApiFactory;
import unnamed.AccountClient;
import unnamed.AccountInfo;
import unnamed.ApiResponse2;
import unnamed.BaseResult;
import unnamed.CancelRequestResult;
import unnamed.LoginListener;
import unnamed.LogoutResult;
import unnamed.MobileLoginParams;
import unnamed.MobileLoginRequest;
import unnamed.MobileLoginTask;
import unnamed.SmsCodeManager;
import unnamed.SmsCodeParams;
import unnamed.SmsCodeTask;
import unnamed.TokenLoginRequest;

/** The passport SDK as the app sets it up (AccountInitializer), against the passport stand-in. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class PassportSdkTest {
    /**
     * Only used as a key: TokenManager.getTokenMap(INFO) gives the token headers kept for this
     * URL, from which the tests read X-Tt-Token after signing in.
     */
    private static final String INFO = "https://prod-one.example/passport/account/info/v2/";
    private Context app;

    /**
     * Runs before every test, so TTNetHelper and AccountInitializer are initialised again each
     * time; initAccountSetsUpTokenSdkAndSyncAccount relies on init being repeatable.
     */
    @Before
    public void setUp() throws Exception {
        PassportServer.start();
        app = RuntimeEnvironment.getApplication();
        TTNetHelper.init(app); // as AppInitializer does before the account SDK
        AccountInitializer.getInstance().init(app);
    }

    /** Runs the main looper (where results are delivered) until the result is in. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Gives up after 300 rounds of idle plus a 20 ms sleep, about six seconds, then fails with
        // "no result"; a callback that never fires, or that only sets a different reference, ends
        // here.
        for (int i = 0; i < 300 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no result", result.get());
        return result.get();
    }

    /**
     * ok receives only successful results, while failed receives every result, success or error.
     * Awaiting failed therefore waits for the call to end either way, and awaiting ok fails on an
     * error. Tests pass a fresh AtomicReference for the side they do not read.
     */
    private static <T extends BaseResult> ApiCallback<T> into(AtomicReference<T> ok, AtomicReference<T> failed) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                ok.set(result);
                failed.set(result);
            }

            @Override
            public void onError(T result, int errorCode) {
                failed.set(result);
            }
        };
    }

    /**
     * Both outcomes land in the same reference, so callers check response.success themselves
     * rather than waiting on one branch.
     */
    private static SmsCodeTask smsTask(AtomicReference<ApiResponse2<SmsCodeParams>> done) {
        return new SmsCodeTask() {
            @Override
            public void handleSuccess(ApiResponse2<SmsCodeParams> response) {
                done.set(response);
            }

            @Override
            public void onApiError(ApiResponse2<SmsCodeParams> response, int errorCode) {
                done.set(response);
            }
        };
    }

    /** SMS sign-in of a phone: code sent, read off the stand-in as the SMS, and entered. */
    private ApiResponse2<SmsCodeParams> smsSignIn(String phone, String code) throws Exception {
        AtomicReference<ApiResponse2<SmsCodeParams>> sent = new AtomicReference<>();
        // 24 is passed to sendCode as it stands; the send must succeed before any code is looked
        // up on the server.
        SmsCodeManager.getInstance().sendCode(phone, 24, smsTask(sent));
        assertTrue(await(sent).success);
        AtomicReference<ApiResponse2<SmsCodeParams>> done = new AtomicReference<>();
        // A null code means the one PassportServer recorded as sent to this phone; the null third
        // argument is passed through unchanged.
        SmsCodeManager.getInstance().verifySmsCode(phone, code != null ? code : PassportServer.codeSentTo(phone), null, smsTask(done));
        return await(done);
    }

    @Test
    public void initAccountSetsUpTokenSdkAndSyncAccount() {
        // Signs out before init runs again, so the account and token checks below follow init in
        // the signed-out state.
        AccountClient.getService().logout(false);
        AccountInitializer.getInstance().init(app); // run again on each device-id update
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getPackageName());
        // Reads the first account of the app's package type, so at least one must exist or
        // accounts[0] throws. Its name must be Notes, and automatic sync must be on for the
        // packageName + .AccountSyncProvider authority.
        assertEquals("Notes", accounts[0].name);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], app.getPackageName() + ".AccountSyncProvider"));
        assertNotNull("token SDK initialised", TokenManager.getTokenMap(INFO));
    }

    @Test
    public void smsCodeSignInReachesPassportAndSignsTheUserIn() throws Exception {
        ApiResponse2<SmsCodeParams> result = smsSignIn("13800000001", null);
        assertTrue(result.success);
        // The user name is derived from the id in the parsed result: a userId of 42 must give
        // user42.
        long uid = result.parsedData.getResult().getUserId();
        assertEquals("user" + uid, AccountClient.getService().getUserName());
        assertTrue(AccountClient.getService().isLogin());
        JSONObject sent = PassportServer.requests.get(PassportServer.requests.size() - 1);
        assertEquals("/passport/mobile/sms_login/", sent.getString("path"));
        // the token the sign-in handed out goes on the next passport requests, and the keep-alive
        // beat to the passport host carries it
        String token = TokenManager.getTokenMap(INFO).get("X-Tt-Token");
        assertTrue(token.startsWith("tok-"));
        AtomicReference<JSONObject> beat = new AtomicReference<>();
        // Up to 100 rounds of 50 ms, about five seconds. Each round asks for a beat and then scans
        // every recorded request for a beat path carrying this exact token.
        for (int i = 0; i < 100 && beat.get() == null; i++) {
            TokenManager.refreshSession(); // skipped while another beat is answering
            Thread.sleep(50);
            PassportServer.requests.stream().filter(r -> r.optString("path").equals("/passport/token/beat/v2/")
                    && r.optString("token").equals(token)).findFirst().ifPresent(beat::set);
        }
        assertNotNull(beat.get());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        ApiResponse2<SmsCodeParams> result = smsSignIn("13800000002", "0000");
        assertFalse(result.success);
        assertEquals(1202, result.errorCode);
        assertEquals("wrong sms code", result.message);
    }

    @Test
    public void mobileLoginSignsInAKnownPhoneOnly() throws Exception {
        smsSignIn("13800000003", null);
        AtomicReference<ApiResponse2<MobileLoginParams>> known = new AtomicReference<>();
        AtomicReference<ApiResponse2<MobileLoginParams>> unknown = new AtomicReference<>();
        // Both logins are scheduled before either is awaited, so they run side by side; only
        // 13800000003 was signed in above, so only it is known to the server.
        MobileLoginRequest.create(app, "13800000003", "secret", null, loginTask(known)).scheduleCallback();
        MobileLoginRequest.create(app, "13899999999", "secret", null, loginTask(unknown)).scheduleCallback();
        assertTrue(await(known).success);
        assertEquals("13800000003", known.get().parsedData.getResult().getUserMobile());
        assertFalse(await(unknown).success);
        // The unknown phone's refusal is told apart by detailErrorCode 1011, not by the plain
        // errorCode.
        assertEquals(1011, unknown.get().detailErrorCode);
    }

    private static MobileLoginTask loginTask(AtomicReference<ApiResponse2<MobileLoginParams>> done) {
        return new MobileLoginTask() {
            @Override
            public void handleSuccess(ApiResponse2<MobileLoginParams> response) {
                done.set(response);
            }

            @Override
            public void onApiError(ApiResponse2<MobileLoginParams> response, int errorCode) {
                done.set(response);
            }
        };
    }

    @Test
    public void tokenLoginAccountInfoAndLogout() throws Exception {
        long uid = smsSignIn("13800000004", null).parsedData.getResult().getUserId();
        String token = TokenManager.getTokenMap(INFO).get("X-Tt-Token");

        AtomicReference<CancelRequestResult> login = new AtomicReference<>();
        // onError leaves login empty, so a refused token login shows up as await's no-result
        // failure.
        TokenLoginRequest.create(app, token, new LoginListener() {
            @Override
            public void onSuccess(CancelRequestResult result) {
                login.set(result);
            }

            @Override
            public void onError(CancelRequestResult result, int errorCode) {
            }
        }).scheduleCallback();
        assertEquals(uid, await(login).userInfo.getUserId());

        AtomicReference<AccountInfo> info = new AtomicReference<>();
        // The failure side is discarded, so a failed refresh also ends in await's timeout rather
        // than in an assertion on the result.
        AccountApiFactory.getInstance().refresh("test", into(info, new AtomicReference<>()));
        assertEquals(uid, await(info).session.getUserId());

        AtomicReference<BaseResult> out = new AtomicReference<>();
        // The first argument reaches the server as the logout_from field of the request body,
        // checked below.
        AccountApiFactory.getInstance().logout("user_logout", null, into(out, new AtomicReference<>()));
        await(out);
        assertFalse(AccountClient.getService().isLogin());
        JSONObject sent = PassportServer.requests.get(PassportServer.requests.size() - 1);
        assertEquals("/passport/user/logout/", sent.getString("path"));
        assertTrue(sent.getString("body").contains("logout_from=user_logout"));
    }

    @Test
    public void noNetworkFailsBeforeSending() throws Exception {
        // With no active network the request must fail locally: errorCode -1005 with
        // detailErrorCode -12, and the recorded request count must not move.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int before = PassportServer.requests.size();
        AtomicReference<LogoutResult> failed = new AtomicReference<>();
        // Reads the failed side, which is filled on success too, so a logout that was sent and
        // succeeded would fail the assertions on the codes rather than hang.
        LogoutRequest.create(app, "user_logout", null, into(new AtomicReference<>(), failed)).scheduleCallback();
        assertEquals(-1005, await(failed).errorCode);
        assertEquals(-12, failed.get().detailErrorCode);
        assertEquals(before, PassportServer.requests.size());
    }
}
