/*
 * Runs the shared account-screen logic for fragments hosted by AccountsActivity. onCreate takes
 * the activity, its message handler and the current account, using the stored account or else the
 * activity's helper account, and registers an account listener that onDestroy removes again. The
 * network helpers call the account server through HttpUtils or ApiClient. Their failures go to
 * showNetworkErrorMsg2, which turns HTTP and server error codes into message 21 on uiHandler.
 * Their successes post codes such as 19 or 0 to uiHandler, or to the activity's handler. uiHandler
 * passes those codes to empty protected hooks that subclasses override; viewDestroyed stops the
 * account-info callbacks after onDestroyView, and uiHandler is null after onDestroy.
 */
package com.draberen.common.accounts;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.sync.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AccountAvatarUtil;
import unnamed.AccountExtraKeys;
import unnamed.AccountUtil;
import unnamed.ApiClient;
import unnamed.ApiClientProvider;
import unnamed.ApiResponse2;
import unnamed.ErrorCodeResolver;
import unnamed.HttpRequestHelper;
import unnamed.HttpUtils;
import unnamed.ImageTaskManager;
import unnamed.LoginListener;
import unnamed.RequestCallback3;
import unnamed.SocialLoginParams;
import unnamed.SocialLoginTask;
import unnamed.SyncUtils;
import com.draberen.libcommon.LogHelper;

public class BaseFragment extends Fragment {

    /**
     * onCreate casts getActivity() to this type, so attaching the fragment to any other activity
     * throws ClassCastException there.
     */
    protected AccountsActivity accountActivity;

    /**
     * Application context set in onCreate and set back to null in onDestroy.
     */
    protected Context appContext;

    /**
     * The activity's handler; this class sends it codes 0, 3, 8, 11, 27 and 107, and the activity
     * decides what each one does.
     */
    protected Handler handler;

    /**
     * ImageTaskManager singleton, taken once in onCreate.
     */
    protected ImageTaskManager sessionManager;

    /**
     * Same SmartisanAccountManager singleton that onCreate reads the account from; the account
     * listener is registered on it and removed from it in onDestroy.
     */
    protected SmartisanAccountManager accountStore;

    protected String uid = null;

    /**
     * Set in onCreate and replaced by fetchUserAccountInfo2 and onAccountSelected; most methods
     * use it without a null check, so they need onCreate to have found an account.
     */
    protected UserInfo account = null;

    protected View rootView;

    /**
     * When true, message 16 posts itself again every 30 seconds, so account info keeps being
     * fetched; this class never sets it to true.
     */
    private boolean keepPolling = false;

    /**
     * The timer sets this back to null in its own onFinish.
     */
    protected VerifyCodeTimer codeTimer;

    protected boolean needsRefresh = false;

    protected boolean tokenRequested = false;

    protected boolean accountLoaded = false;

    /**
     * Counts down once per timer tick and goes back to 59 when the timer finishes.
     */
    protected int countdownSeconds = 59;

    /**
     * Goes up by one each time a VerifyCodeTimer is constructed.
     */
    protected int timerCount = 0;

    /**
     * True from the start to the end of an animator built by onCreateAnimator.
     */
    protected boolean animating = false;

    /**
     * Set back to false by every error report and by a successful getTokenByPhone2.
     */
    protected boolean loading = false;
    /**
     * True between onDestroyView and the next onStart; the fetchUserAccountInfo2 callbacks return
     * early while it is set.
     */
    protected boolean viewDestroyed = false;
    protected Bundle savedBundle = null;
    /**
     * Passed to both removeAccount calls; it keeps its initial false because nothing here assigns
     * it.
     */
    private boolean retryFlag = false;

    /**
     * When true, server error 1501 shows the password-error string instead of the text looked up
     * for that code.
     */
    protected boolean passwordErrorShown = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        accountActivity = (AccountsActivity) getActivity();
        appContext = accountActivity.getApplicationContext();
        handler = accountActivity.getMessageHandler();

        // The stored account comes first; the helper account is used only when none is stored. If
        // both are missing, account and uid stay null.
        account = SmartisanAccountManager.getInstance(appContext).getSmartisanAccount();
        sessionManager = ImageTaskManager.getInstance();
        accountStore = SmartisanAccountManager.getInstance(appContext);

        if (account != null) {
            uid = account.getUid();
        } else {
            if (accountActivity.getHelper() != null) {
                account = accountActivity.getHelper();
                uid = account.getUid();
            }
        }

        // Paired with removeListener in onDestroy; the listener writes into the account field, so
        // it must not outlive the fragment.
        accountStore.addListener(accountListener);
    }

    /**
     * Starts only when the given context is an Activity, and otherwise drops the intent without
     * notice; the result comes back to this fragment because it uses the fragment's own
     * startActivityForResult.
     */
    protected void launchActivity(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // A zero resource id means no transition animation, and returning null lets the framework
        // skip it.
        if (nextAnim == 0) {
            return null;
        }
        Animator anim = AnimatorInflater.loadAnimator(appContext, nextAnim);
        // Keeps animating true only while this animator runs, so subclasses can tell a transition
        // is in progress.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        return anim;
    }

    /**
     * Loads the avatar, then shows the first non-empty value of nickname, then email, then
     * cellphone; the email-active flag does not change which one is chosen.
     */
    protected void showAccountName(TextView textView, ImageView imageView) {
        AccountAvatarUtil.loadAvatar(imageView, appContext);
        if (!TextUtils.isEmpty(account.getNickname())) {
            textView.setText(account.getNickname());
        } else {
            if (account.isEmailActive()) {
                if (!TextUtils.isEmpty(account.getEmail())) {
                    textView.setText(account.getEmail());
                } else {
                    textView.setText(account.getCellphone());
                }
            } else {
                if (!TextUtils.isEmpty(account.getEmail())) {
                    textView.setText(account.getEmail());
                } else {
                    textView.setText(account.getCellphone());
                }
            }
        }
    }

    /**
     * The flag is passed as the last argument of both requests and also picks the success path.
     * True rebuilds the account from the response and then fetches first-login data; false only
     * updates the verified flags.
     */
    protected void fetchUserAccountInfo2(final boolean isRunInCurrentThread) {

        final Context context = getActivity().getApplicationContext();

        SyncUtils.log("BaseFragment", "fetchUserAccountInfo() isRunInCurrentThread=" + isRunInCurrentThread);
        try {
            uid = account.getUid();
            // Taken before the request because the success path replaces account with an object
            // built from the response, and this token is copied onto it.
            final String ticket = account.getToken();
            SyncUtils.log("BaseFragment", "mUID=" + uid);

            HttpUtils.getRequest(context, "https://api-account.example/v2/w/", new RequestCallback3() {

                @Override
                public void onStart(String url) {
                    SyncUtils.log("BaseFragment", "onStart()");
                }

                @Override
                public void onError(int errorCode, String errStringResId) throws Exception {
                    SyncUtils.log("BaseFragment", "onError()");
                    // The view may have gone while the request ran; returning avoids posting UI
                    // work for a destroyed view.
                    if (viewDestroyed) return;
                    showNetworkErrorMsg2(errorCode, errStringResId, 5, null);
                }

                @Override
                public void onSuccess(String response, HashMap<String, String> allHeaders) throws Exception {
                    SyncUtils.log("BaseFragment", "onEnd()");
                    if (viewDestroyed) return;
                    JSONObject json = new JSONObject(response);
                    int errno = json.getInt("errno");
                    // Status 200 plus the raw body sends showNetworkErrorMsg2 down its 2xx branch,
                    // where the body's own errno picks the message.
                    if (errno != 0) {
                        showNetworkErrorMsg2(200, response, 5, null);
                        return;
                    }
                    JSONObject result = json.getJSONObject("data");
                    if (isRunInCurrentThread) {
                        SyncUtils.log("BaseFragment", "onEnd() result =" + result);
                        // fromJson builds a new account object; the token and the helper's secret
                        // are copied onto it, and the helper gets the uid and token back.
                        account = UserInfo.fromJson(result);
                        if (account == null) {
                            throw new Exception("from server info error");
                        }
                        account.setToken(ticket);
                        account.setSecret(accountActivity.getHelper().getSecret());
                        accountActivity.getHelper().setUid(account.getUid());
                        accountActivity.getHelper().setToken(account.getToken());
                        // Uses the uid read from the old account at the start of the method.
                        String url = "https://api-sync-cloud.example/v2/" + uid + "/u/first-login/";
                        HttpUtils.getRequest(context, url, new RequestCallback3() {

                            @Override
                            public void onStart(String url) {

                            }

                            @Override
                            public void onError(int errorCode, String errStringResId) throws Exception {
                                if (viewDestroyed) return;
                                showNetworkErrorMsg2(errorCode, errStringResId, 5, null);
                            }

                            @Override
                            public void onSuccess(String response, HashMap<String, String> allHeaders) throws Exception {
                                if (viewDestroyed) return;
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int errno = json.getInt("errno");
                                    if (errno != 0) {
                                        SyncUtils.log("BaseFragment", "Get agree time errno " + json.getInt("errno") + ", user can not login.");
                                        showNetworkErrorMsg2(-1, response, 6, null);
                                        return;
                                    }
                                    JSONObject data = json.getJSONObject("data");
                                    // A null protocol_time is stored as "0".
                                    String agreeTime = data.isNull("protocol_time") ? "0" : data.getString("protocol_time");
                                    account.setAgree(agreeTime);
                                    SyncUtils.logInfo(data.isNull("protocol_time") ? "0" : data.getString("protocol_time"));
                                    // The PIN flag starts from user_release_check, but is forced
                                    // to false when user_android_id is present yet empty or "0".
                                    // For example, release check true with android id "0" gives
                                    // PIN registered false.
                                    boolean isFlagEnabled = data.isNull("user_release_check") ? false : data.getBoolean("user_release_check");

                                    if (!data.isNull("user_android_id")) {
                                        String androidId = data.getString("user_android_id");
                                        if (TextUtils.isEmpty(androidId) || TextUtils.equals(androidId, "0")) {
                                            isFlagEnabled = false;
                                        } else {
                                            SyncUtils.saveAndroidId(appContext, androidId);
                                        }
                                    }
                                    account.setUserPinRegistered(isFlagEnabled);
                                    // Auto sync reads user_release_check directly, so in the
                                    // example above auto sync stays true even though the PIN flag
                                    // became false.
                                    SyncUtils.setAutoSync(appContext, data.isNull("user_release_check") ? false : data.getBoolean("user_release_check"));
                                    // Only adds the account when none is stored, so an existing
                                    // stored account is not replaced here.
                                    if (!accountStore.hasAccount()) {
                                        accountStore.addSmartisanAccount(account);
                                    }
                                    handler.sendEmptyMessage(8);
                                    // Agreed accounts go to 107 when encryption is on, or else
                                    // turn sync on and get message 0 with arg2 2182; not-agreed
                                    // accounts get message 0 with arg2 2181. Each of these also
                                    // queues 8 through sendMessage.
                                    if (account.isAgreed()) {
                                        if (!account.isUserPinRegistered()) {
                                            SyncUtils.log("BaseFragment", "fetchUserAccountInfo UserPinRegistered is false");
                                            SyncUtils.setSyncFlag(appContext, 7);
                                        }
                                        if (accountActivity.enableEncryption) {
                                            Message syncMsg = Message.obtain(handler, 107);
                                            sendMessage(syncMsg, true);
                                        } else {
                                            accountStore.setSyncEnabled(accountActivity.getTaskId(), true);
                                            Message syncMsg = Message.obtain(handler, 0, getFlowType(), 2182);
                                            sendMessage(syncMsg, true);
                                        }
                                    } else {
                                        Message syncMsg = Message.obtain(handler, 0, getFlowType(), 2181);
                                        sendMessage(syncMsg, true);
                                    }
                                } catch (Exception e) {
                                    // If the response cannot be parsed, only message 8 is sent, so
                                    // the flow stops without an error message.
                                    sendMessage(null, true);
                                    e.printStackTrace();
                                }

                            }
                        }, account.getToken(), null, true);

                    } else {
                        // Bit 0 of active marks email as verified and bit 1 marks phone; for
                        // example active 3 sets both and 2 sets only phone. Flags are only set to
                        // true here, never cleared.
                        int emailStatus = result.getInt("active") & 0x0001;
                        int phoneStatus = result.getInt("active") & 0x0002;
                        if (emailStatus == 0x0001) {
                            AccountAvatarUtil.getAccount(appContext).setEmailVerified(true);
                        }
                        if (phoneStatus == 0x0002) {
                            AccountAvatarUtil.getAccount(appContext).setPhoneVerified(true);
                        }
                    }
                }

            }, account.getToken(), null, isRunInCurrentThread);
        } catch (Exception e) {
            // Errors thrown while building the request are only printed; the caller gets no
            // callback.
            e.printStackTrace();
        }
    }

    /**
     * With flag true, message 8 is queued before msg; for messages obtained on handler, both have
     * the same time, so 8 is handled first. A null msg sends only the 8.
     */
    private void sendMessage(Message msg, boolean flag) {
        if (flag) {
            handler.sendEmptyMessageDelayed(8, 0);
        }
        if (msg == null) {
            return;
        }
        msg.sendToTarget();
    }

    /**
     * args[0] is the account identifier, turned into text by String.valueOf; calling with no
     * arguments throws ArrayIndexOutOfBoundsException. Type 24 and is6Digits ask for a six-digit
     * code.
     */
    protected void requestVerificationCode(Object... args) {
        // Without the network the helper reports, a toast is shown and no request is made.
        if (!HttpRequestHelper.isWifiAvailable(getActivity())) {
            LogHelper.log("timeoutTracker: requestVerificationCodeFromServer no network");
            Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
            return;
        }
        ApiClient apiClient = ApiClientProvider.getInstance();
        HashMap<String, String> param = new HashMap<>();
        param.put("is6Digits", "1");
        apiClient.requestCode(String.valueOf(args[0]), 24, param, new SocialLoginTask() {
            @Override
            public void onSuccess(ApiResponse2<SocialLoginParams> result) {
                handleSuccess(result);
            }

            @Override
            public void handleSuccess(ApiResponse2<SocialLoginParams> response) {
                if (response.errorCode != 0) {
                    // The message text goes through parseErrorCode as JSON; if it is not JSON it
                    // yields code 0, and showNetworkErrorMsg2 then shows nothing.
                    showNetworkErrorMsg2(200, response.message, 2, null);
                    return;
                }
                // Message 19 reaches onCodeSent on uiHandler.
                uiHandler.sendEmptyMessage(19);
            }

            @Override
            public void onApiError(ApiResponse2<SocialLoginParams> response, int httpCode) {
                SyncUtils.log("BaseFragment", httpCode + "onError()" + response.message);
                showNetworkErrorMsg2(httpCode, response.message, 2, null);
            }
        });
    }

    /**
     * First step of a two-request chain: it fetches a protection secret with the account token and
     * passes it to getTokenByPhone2.
     */
    protected void fetchProtectionSecret(final Context context) {
        try {
            HttpUtils.getRequest(context, "https://api-account.example/v2/w/protection/", new RequestCallback3() {
                @Override
                public void onStart(String url) {

                }

                @Override
                public void onError(int errorCode, String errStringResId) throws Exception {
                    showNetworkErrorMsg2(errorCode, errStringResId, -1, null);
                }

                @Override
                public void onSuccess(String response, HashMap<String, String> allHeaders) throws Exception {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("errno");
                    if (status != 0) {
                        showNetworkErrorMsg2(200, response, 0, null);
                        return;
                    }
                    JSONObject result = json.getJSONObject("data");
                    String secret = result.getString("secret");
                    getTokenByPhone2(secret);
                }
            }, account.getToken(), null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the secret to the user's token endpoint with purpose UPDATE_EMAIL and target
     * cellphone. On success it posts 19 (onCodeSent) and clears loading.
     */
    protected void getTokenByPhone2(String secret) {
        SyncUtils.log("BaseFragment", "getTokenByPhone()");
        String url = "https://api-account.example/v2/users/" + account.getUid() + "/token/";
        JSONObject json = new JSONObject();
        try {
            json.put("for", "UPDATE_EMAIL");
            json.put("to", "cellphone");
            json.put("secret", secret);
            HttpUtils.postJson(getActivity().getApplicationContext(), url, json, new RequestCallback3() {

                @Override
                public void onStart(String url) {
                    SyncUtils.log("BaseFragment", "onStart()");
                }

                @Override
                public void onError(int errorCode, String errStringResId) throws Exception {
                    SyncUtils.log("BaseFragment", "onError()");
                    showNetworkErrorMsg2(errorCode, errStringResId, -1, null);
                }

                @Override
                public void onSuccess(String response, HashMap<String, String> allHeaders) throws Exception {
                    SyncUtils.log("BaseFragment", "onEnd()");
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("errno");
                    if (status != 0) {
                        showNetworkErrorMsg2(200, response, 0, null);
                        return;
                    }
                    // uiHandler is null after onDestroy, so a reply that arrives late is dropped
                    // here.
                    if (uiHandler != null) {
                        uiHandler.sendEmptyMessage(19);
                    }
                    loading = false;
                }

            }, account.getToken(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PATCHes the same token endpoint with the SMS code from cellphone; the caller's callback
     * handles every outcome, because nothing else here looks at the reply.
     */
    protected void getTokenByPhoneVerifyCode2(final String verification, RequestCallback3 callback) {

        Context context = getActivity().getApplicationContext();

        SyncUtils.log("BaseFragment", "getTokenByPhoneVerifyCode()");
        String url = "https://api-account.example/v2/users/" + account.getUid() + "/token/";
        JSONObject json = new JSONObject();
        try {
            json.put("for", "UPDATE_EMAIL");
            json.put("from", "cellphone");
            json.put("cellphone_code", verification);
            HttpUtils.patchJson(context, url, json, callback, account.getToken(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DELETEs the ticket with the account token; on success it posts message 0, with the ticket as
     * obj, to uiHandler, which runs removeAccount.
     */
    public void loggedOutFromServer2(final String ticket) {
        final Context context = getActivity().getApplicationContext();

        SyncUtils.log("BaseFragment", "loggedOutFromServer()");
        try {
            HttpUtils.deleteRequest(context, "https://api-account.example/v2/tickets/", new RequestCallback3() {
                @Override
                public void onStart(String url) {
                    SyncUtils.log("BaseFragment", "onStart()");
                }

                @Override
                public void onError(int errorCode, String errStringResId) throws Exception {
                    SyncUtils.log("BaseFragment", "onError()");
                    showNetworkErrorMsg2(errorCode, errStringResId, -1, null);
                }

                @Override
                public void onSuccess(String response, HashMap<String, String> allHeaders) throws Exception {
                    SyncUtils.log("BaseFragment", "onEnd()");
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("errno");
                    if (status != 0) {
                        showNetworkErrorMsg2(200, response, -1, null);
                        return;
                    }
                    uiHandler.obtainMessage(0, ticket).sendToTarget();
                }
            }, account.getToken(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the caller's category in arg1 into the action that message 21 runs: 2 gives 1 (loading
     * view), 11 gives 3 (locked), and 1, 8 and 9 give 4 (blocked). Any other value, such as the 5
     * used by fetchUserAccountInfo2, leaves arg1 at 0 and no action runs.
     */
    private void setMessageArg(Message msg, int errorCode) {
        switch (errorCode) {
            case 1:
            case 8:
                msg.arg1 = 2;
                // falls through, so arg1 ends up as 4
            case 9:
                msg.arg1 = 4;
                return;
            case 2:
                msg.arg1 = 1;
                return;
            case 11:
                msg.arg1 = 3;
                return;
        }
    }

    /**
     * Returns the body's errno and also stores data.captcha as the pin code. Errors are swallowed,
     * so a body with errno 1501 but no data returns 1501 and leaves the pin unchanged; a body that
     * is not JSON returns 0.
     */
    protected int parseErrorCode(String body) {
        int errorCode = 0;
        try {
            JSONObject json = new JSONObject(body);
            errorCode = json.getInt("errno");
            JSONObject result = json.getJSONObject("data");
            account.setPinCode(result.getString("captcha"));
        } catch (Exception e) {
        }
        return errorCode;
    }

    /**
     * The second argument holds response or message text, not a resource id. Message 8 is always
     * scheduled 800 ms later and loading is cleared, even when uiHandler is null.
     */
    protected void showNetworkErrorMsg2(int errorCode, String errStringResId, int arg1, Object object) {
        SyncUtils.log("BaseFragment", "showNetworkErrorMsg() errorCode=" + errorCode + " errorInfo=" + errStringResId);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(8);
            }
        }, 800);
        loading = false;
        if (uiHandler == null) {
            return;
        }
        final Message msg = uiHandler.obtainMessage(21);
        // arg2 is 6 when the login flag is set and 5 otherwise; 2xx errors change it to -1. With
        // 5, message 21 runs its hooks but shows no toast, and the activity also gets 11.
        msg.arg2 = SyncUtils.isLoginFlagSet(appContext, false) ? 6 : 5;
        // status class, e.g. 2 for 2xx
        int statusClass = errorCode / 100;
        if (statusClass == 2) {
            msg.arg2 = -1;
        }
        switch (statusClass) {
            case 2:
                int detailCode = parseErrorCode(errStringResId);
                // A body whose errno is 0 or cannot be parsed gets no message at all.
                if (detailCode == 0) {
                    SyncUtils.log("BaseFragment", "detailCode = 0 ,return showNetworkErrorMsg!!!!");
                    return;
                }
                msg.obj = accountActivity.getFragmentFactory().getErrorMessage(detailCode);
                // A recoverable code is shown and the stored account is removed, without the
                // detail mapping below.
                if (ErrorCodeResolver.isRecoverableError(detailCode)) {
                    uiHandler.sendMessageDelayed(msg, 800);
                    AccountAvatarUtil.getAccount(appContext).removeAccount(retryFlag, null);
                    return;
                }

                // Server codes choose the action: 1204/1206 show the loading state, 1207/1209 mark
                // the account blocked, 1210/1212 mark it locked, and 1303, 1501 and 1502 download
                // a captcha image and post 20.
                switch (detailCode) {
                    case 1204:
                    case 1206:
                        msg.arg1 = 1;
                        break;

                    case 1207:
                    case 1209:
                        msg.arg1 = 4;
                        break;

                    case 1210:
                    case 1212:
                        msg.arg1 = 3;
                        break;

                    case 1303:
                    case 1502:
                        AccountAvatarUtil.downloadVerificationIcon(appContext, account.getPinCode());
                        uiHandler.sendEmptyMessage(20);
                        break;
                    case 1501:
                        if (passwordErrorShown) {
                            msg.obj = getString(R.string.passwordError);
                        }
                        AccountAvatarUtil.downloadVerificationIcon(appContext, account.getPinCode());
                        uiHandler.sendEmptyMessage(20);
                        break;
                }
                // If the activity has no text for the code, nothing is sent, even when arg1 was
                // set above.
                if (msg.obj != null) {
                    uiHandler.sendMessageDelayed(msg, 800);
                }
                return;

            default:
                switch (errorCode) {
                    // -1 is handled as a connection timeout and always shows the generic
                    // connect-error text.
                    case -1:
                        LogHelper.log("timeoutTracker: BaseFragment showNetworkErrorMsg HTTP_TIMEOUT");
                        msg.obj = getString(R.string.networkConnectError);
                        break;

                    case 9001:
                    // Codes 9001 and 9002 leave obj null, so message 21 runs its hooks but shows
                    // no toast.
                    case 9002:
                        setMessageArg(msg, arg1);
                        uiHandler.sendMessageDelayed(msg, 800);
                        if (msg.arg2 == 5) {
                            handler.sendEmptyMessage(11);
                        }
                        return;

                    default:
                        // With no text, 5xx codes show the server-error string; anything else
                        // shows the connect-error string and logs the caller trace.
                        if (TextUtils.isEmpty(errStringResId)) {
                            if (statusClass == 5) {
                                msg.obj = getString(R.string.serverError);
                                break;
                            }
                            Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
                            traces.get(Thread.currentThread());
                            LogHelper.log("timeoutTracker: BaseFragment showNetworkErrorMsg HTTP_TIMEOUT trace: " + LogHelper.getCallerTrace());
                            msg.obj = getString(R.string.networkConnectError);
                            break;
                        }
                        msg.obj = errStringResId;
                        break;
                }
                // For example, code 404 with text "x" and the login flag unset gives arg2 5 and
                // obj "x". Message 21 then runs onPrepareError and stops before the toast, and the
                // activity gets 11.
                setMessageArg(msg, arg1);
                uiHandler.sendMessageDelayed(msg, 800);
                if (msg.arg2 == 5) {
                    handler.sendEmptyMessage(11);
                }
        }
    }

    /**
     * Passed to removeAccount in uiHandler. Success sends 8 and clears sync state, cancel sends
     * only 8, and failure does nothing.
     */
    private AccountCallback syncListener = new AccountCallback() {

        @Override
        public void onSuccess(String accountName) {
            handler.sendEmptyMessage(8);
            SyncUtils.clearSyncState(appContext);
        }

        @Override
        public void onFailure(String errorMessage) {

        }

        @Override
        public void onCancel(String accountName) {
            handler.sendEmptyMessage(8);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * onDestroy sets it to null, so the code that posts to it either checks for null or runs only
     * before destruction.
     */
    protected Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    onAccountError();
                    break;

                case 17:
                    onDataRefresh();
                    break;

                case 0:
                    removeAccount();
                    break;

                case 14:
                    // arg1 1 first goes back in the activity; arg2 is used as the toast duration.
                    if (msg.arg1 == 1) {
                        accountActivity.back(null);
                    }
                    showToast((String) msg.obj, msg.arg2);
                    break;

                case 16:
                    // The false path only refreshes the email and phone verified flags, and leaves
                    // the account object as it is.
                    fetchUserAccountInfo2(false);
                    if (keepPolling) {
                        sendEmptyMessageDelayed(16, 30 * 1000);
                    }
                    break;

                case 3:
                    onTokenError();
                    break;

                case 4:
                    onVerifyPhone();
                    break;

                case 5:
                    onRegisterRequired();
                    break;

                case 19:
                    onCodeSent();
                    break;

                case 21:
                    // onPrepareError always runs first. The loading view is shown only when arg2
                    // is neither 5 nor 6, which in showNetworkErrorMsg2 means the 2xx case with
                    // arg2 -1.
                    onPrepareError();
                    switch (msg.arg1) {
                        case 1:
                            setLoadingVisible(!(msg.arg2 == 5 || msg.arg2 == 6));
                            break;
                        case 2:
                            onInvalidCode();
                            break;
                        case 3:
                            onLockedAccount();
                            break;
                        case 4:
                            onBlockedAccount();
                            break;
                    }
                    if (msg.arg2 == 5) {
                        return;
                    }
                    // obj is cast to String, so anyone posting 21 must put text there.
                    if (msg.obj != null) {
                        showToast((String) msg.obj, Toast.LENGTH_SHORT);
                    }
                    break;

                case 20:
                    onSessionExpired();
                    break;

            }
        }

        // For one package, the app password is cleared before a stored account is removed; then
        // the account is removed with syncListener as the callback.
        private void removeAccount() {
            String packageName = appContext.getPackageName();
            if (packageName != null && packageName.equals("com.draberen.notet") && SmartisanAccountManager.getInstance(appContext).hasAccount()) {
                AccountUtil.setAppPassword(appContext,"");
            }
            accountStore.removeAccount(retryFlag, syncListener);
        }
    };

    /**
     * Counts down the wait for a verification code. Each tick lowers countdownSeconds and calls
     * onCountdownTick only while needsRefresh is set.
     */
    class VerifyCodeTimer extends CountDownTimer {

        private EditText editText;

        public VerifyCodeTimer(long millisInFuture, long countDownInterval, EditText codeInput) {
            super(millisInFuture, countDownInterval);
            editText = codeInput;
            timerCount++;
        }

        @Override
        public void onFinish() {
            // 2 when the input holds at least six characters after trimming, 1 otherwise; for
            // example " 12345 " gives 1.
            int pos = (editText.getText().toString().trim().length() >= 6) ? 2 : 1;
            onAccountStateChanged(pos, true);
            // Clears the shared reference and resets the countdown, so a new timer starts again
            // from 59.
            codeTimer = null;
            countdownSeconds = 59;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SyncUtils.log("BaseFragment", "onTick()");
            if (needsRefresh) {
                onCountdownTick();
            }
            countdownSeconds--;
        }
    }

    /**
     * Mirrors account updates into the in-memory account; type 0 to 6 map to phone, email,
     * nickname, email and phone active flags, photo and token (UserInfo.fieldKey), and other types change nothing.
     */
    private AccountListener accountListener = new AccountListener() {
        @Override
        public void onFieldChanged(int type, String data) {
            switch (type) {
                case 0:
                    account.setCellphone(data);
                    break;
                case 1:
                    account.setEmail(data);
                    break;
                case 2:
                    account.setNickname(data);
                    break;
                case 3:
                    account.setEmailActive(Boolean.valueOf(data));
                    break;
                case 4:
                    account.setPhoneActive(Boolean.valueOf(data));
                    break;
                case 5:
                    account.setPhotoUri(data);
                    break;
                case 6:
                    account.setToken(data);
                    break;
            }
            SyncUtils.log("BaseFragment", "onUpdateAccount " + type);
            // Runs after any field update; when isTicketInvalid accepts the type, the activity
            // gets 27.
            if (ErrorCodeResolver.isTicketInvalid(type)) {
                handler.sendEmptyMessage(27);
            }
        }

        @Override
        public void onAccountChecked(Account account, boolean result) {
            // Hidden fragments ignore the check; visible ones send 3 and then 8.
            if (isHidden()) return;
            handler.sendEmptyMessage(3);
            handler.sendEmptyMessage(8);
        }

        // Reloads the stored account and copies the helper's secret onto it. If the fragment is
        // visible, it routes the same way as the end of fetchUserAccountInfo2, except that a
        // normal login finishes the activity with PROMPT instead of sending 2182.
        @Override
        public void onAccountSelected(Account smartisanAccount) {
            account = SmartisanAccountManager.getInstance(appContext).getSmartisanAccount();
            account.setSecret(accountActivity.getHelper().getSecret());
            if (!isHidden()) {
                if (account.isAgreed()) {
                    accountStore.setSyncEnabled(accountActivity.getTaskId(), true);
                    SyncUtils.setSyncFlag(appContext, 7);
                    if (!isSyncLogin()) {
                        sendMessage(null, true);
                        accountActivity.setListener(AccountExtraKeys.NavigationState.PROMPT);
                        accountActivity.finish();
                    } else {
                        Message msg = Message.obtain(handler, 0, getFlowType(), 2182);
                        sendMessage(msg, true);
                    }
                } else {
                    Message msg = Message.obtain(handler, 0, getFlowType(), 2181);
                    sendMessage(msg, true);
                }
            }
        }
    };

    /**
     * The four transition resources pair up: enter and exit slide left, and the pop pair slides
     * right.
     */
    public int getEnterAnim() {
        return R.anim.in_from_right;
    }

    public int getExitAnim() {
        return R.anim.out_to_left;
    }

    public int getPopEnterAnim() {
        return R.anim.in_from_left;
    }

    public int getPopExitAnim() {
        return R.anim.out_to_right;
    }

    @Override
    public void onDestroyView() {
        SyncUtils.log("BaseFragment", "onDestroyView()");
        // Set before calling super so that any callback arriving during teardown already sees it.
        viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on every start, so network callbacks handle results again after the fragment
        // returns.
        viewDestroyed = false;
    }

    @Override
    public void onDestroy() {
        SyncUtils.log("BaseFragment", "onDestroy()");
        // Pending messages are removed before uiHandler is set to null, so none of them reaches a
        // hook after destruction.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        accountStore.removeListener(accountListener);
        uiHandler = null;
        appContext = null;
        super.onDestroy();
    }

    protected void hideSoftInputFromFocus() {
        // Hides the keyboard for whatever view has focus in the activity right now.
        SyncUtils.hideKeyboard(appContext, accountActivity.getCurrentFocus());
    }

    protected void hideSoftInput(View View) {
        SyncUtils.hideKeyboardView(appContext, View);
    }

    protected void showToast(String toast, int duration) {
        Toast.makeText(appContext, toast, duration).show();
    }

    public void setSavedBundle(Bundle data) {
        // Stored only; subclasses read it.
        savedBundle = data;
    }

    public String getPhoneNumber() {
        // Default for subclasses that have no phone number.
        return null;
    }

    public int getFlowType() {
        // Default flow type; it becomes arg1 of the 2181 and 2182 messages in both routing paths.
        return -1;
    }

    protected boolean isSyncLogin() {
        // True only when the activity was opened with origin tag "login_sync" and encryption is
        // off.
        return TextUtils.equals(accountActivity.getOriginAppTag(), "login_sync") && !accountActivity.enableEncryption;
    }

    /**
     * Downloads the avatar for the given account name on a new thread, so the UI thread does not
     * wait.
     */
    protected void runInBackground(final String account) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                AccountAvatarUtil.downloadAccountAvatar3(appContext, account);
            }
        }).start();
    }

    /**
     * POSTs the current time in milliseconds with no token; the caller's callback handles the
     * reply.
     */
    protected void fetchTvTickets(RequestCallback3 callback) {
        final Context context = getActivity().getApplicationContext();
        try {
            long timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("timestamp", timestamp);

            HttpUtils.postJsonWithLanguage(context, "https://bapi-note.example/tv-base/api/v1/hxy/tickets", json, callback, null, null);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside touch. Cancel sends 8 and closes
     * it; confirm submits the code for the given account to the listener and closes it.
     */
    protected void showCancelDialog(String account, final LoginListener listener) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.common_dialog, null);
        TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        TextView contentView = (TextView) rootView.findViewById(R.id.dialog_message);
        Button cancelButton = (Button) rootView.findViewById(R.id.dialog_button_cancel);
        Button confirmButton = (Button) rootView.findViewById(R.id.dialog_button_confirm);

        titleView.setText(R.string.commonres_title_cancellation);
        contentView.setText(R.string.commonres_content_cancellation);
        confirmButton.setText(R.string.commonres_confirm_cancellation);
        cancelButton.setText(R.string.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(8);
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode(account, listener);
                dialog.dismiss();
            }
        });

        dialog.setContentView(rootView);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The account parameter hides the field of the same name; the text given by the caller is what
     * gets submitted.
     */
    private void verifyCode(String account, LoginListener listener) {
        ApiClient apiClient = ApiClientProvider.getInstance();
        apiClient.submitVerifyCode(account, listener);
    }

    /** The account is being signed out while this screen shows: it shows the loading state until then. */
    public void handleLogout(String tag) {
        SyncUtils.log(tag, "handleLogout()");
        // Uses the tag given by the caller in the log, not this class's own tag.
        setLoadingVisible(true);
    }

    /**
     * Called by VerifyCodeTimer.onFinish with 2 or 1 and true; does nothing by default.
     */
    protected void onAccountStateChanged(int emailState, boolean showError) {
    }

    /**
     * Message 3 on uiHandler.
     */
    protected void onTokenError() {
    }

    /**
     * Called by message 21 with arg1 1 and by handleLogout.
     */
    protected void setLoadingVisible(boolean visible) {
    }

    /**
     * Message 2 on uiHandler.
     */
    protected void onAccountError() {
    }

    /**
     * Message 4 on uiHandler.
     */
    protected void onVerifyPhone() {
    }

    /**
     * Message 17 on uiHandler.
     */
    protected void onDataRefresh() {
    }

    /**
     * Message 20, posted after a captcha image download for codes 1303, 1501 and 1502.
     */
    protected void onSessionExpired() {
    }

    /**
     * Message 5 on uiHandler.
     */
    protected void onRegisterRequired() {
    }

    /**
     * Runs for every message 21, before the arg1 action.
     */
    protected void onPrepareError() {
    }

    /**
     * Message 21 with arg1 2.
     */
    protected void onInvalidCode() {
    }

    /**
     * Message 21 with arg1 4, which setMessageArg gives for categories 1, 8 and 9 and the 2xx
     * mapping gives for 1207 and 1209.
     */
    protected void onBlockedAccount() {
    }

    /**
     * Message 21 with arg1 3, from category 11 or codes 1210 and 1212.
     */
    protected void onLockedAccount() {
    }

    /**
     * Message 19, after a code request or a token request succeeds.
     */
    protected void onCodeSent() {
    }

    /**
     * Called on each timer tick while needsRefresh is true, before countdownSeconds goes down.
     */
    protected void onCountdownTick() {
    }


}
