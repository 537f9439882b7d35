/*
 * Keeps the auth token state of the SDK in one instance created by init. In the main process it
 * restores the saved token and starts a heartbeat ("beat") loop: each beat posts to the beat host
 * and schedules the next beat through WeakHandler messages on the main looper. A one-time
 * self-check runs 60 seconds after start-up. Other processes only read the token from the
 * multi-process preferences. buildHeaders adds the token and version headers to outgoing requests
 * for allowed hosts, and handleResponseHeaders picks up a new token from responses and saves it.
 * Volatile flags connect the request path, the beat callbacks and checkStatus.
 */
package com.ss.android.token;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.ss.android.NameValuePair;

import unnamed.ActivityProvider;
import unnamed.CacheStore;
import unnamed.UrlBuilder;
import unnamed.WeakHandler;

public class TokenManager2 implements WeakHandler.Callback {

    /**
     * Set once sendBeat gets past its guards. checkStatus reports an error if the user is logged
     * in and no beat has been attempted by then.
     */
    private volatile boolean beatInFlight;
    private TokenService.ResponseCallback beatCallback;
    /**
     * Holds the code and message of the first non-session beat failure only. checkStatus attaches
     * it to its "not config" report.
     */
    private volatile JSONObject beatError;
    /**
     * usedPassport and usedNonPassport are set by buildHeaders according to the URL. While the
     * network is available, checkStatus reports an error unless both are set.
     */
    private volatile boolean usedPassport;
    private volatile boolean usedNonPassport;
    private Context appContext;

    private Handler handler;
    private TokenConfig config;
    private volatile String token;
    /**
     * Keeps beats from overlapping. Every early return in sendBeat clears it, and once a request
     * is posted the beat callbacks clear it.
     */
    private volatile boolean beatInProgress = false;
    /**
     * Saved under "first_beat" and sent as a query parameter. It is cleared after the first
     * successful beat, or after a failed beat whose response has a JSON body.
     */
    private volatile boolean firstBeat;
    private volatile boolean beatEnabled = true;

    private AuthTokenMultiProcessSharedProvider.Editor prefs;
    private final int beatMessageWhat = 1000;
    private final int statusMessageWhat = 2000;
    private final long oneDayMillis = 24 * 60 * 60 * 1000;

    private static volatile boolean initialized = false;
    private static TokenManager2 instance;
    /**
     * Decided once in the constructor. It selects whether the token comes from the in-memory field
     * or from the shared preferences.
     */
    private static volatile boolean mainProcess;

    /**
     * Counts beats skipped in a row because there was no network. It is reset when a beat actually
     * goes out.
     */
    private volatile int retryCount = 0;
    private final long retryStepMillis = 10 * 1000L;
    private volatile boolean allowed = true;
    /**
     * Cleared when a failed beat reports the message "Not Found", which makes checkStatus report a
     * configuration error.
     */
    private volatile boolean apiAvailable = true;

    /**
     * True while a real token is held. shouldRefreshToken uses it to tell a token that was lost
     * from one that never existed.
     */
    private volatile boolean hasToken = false;
    private volatile boolean tokenChangeNotified = false;

    protected static TokenManager2 getInstance() {
        return instance;
    }
    /**
     * A null argument throws at toString. Values of 10 characters or fewer come back unchanged.
     * For "abcdefghijklmno" (15 characters) the first 9 and the last 5 characters are kept, giving
     * "abcdefghi***klmno".
     */
    public static String maskSecret(Object token) {
        String sampleToken = token.toString();
        if (TextUtils.isEmpty(sampleToken)) {
            return "";
        }

        if (sampleToken.length() > 10) {
            String head = sampleToken.substring(0, 9);
            String tail = sampleToken.substring(sampleToken.length() - 5);
            return head + "***" + tail;
        } else {
            return sampleToken;
        }
    }
    /**
     * Each call replaces the instance, and the constructor does all of the start-up work.
     */
    protected static void init(Context context, TokenConfig config) {
        instance = new TokenManager2(context, config);
    }

    /**
     * The config is checked first. mainProcess must be known before the preferences are obtained,
     * because obtain takes it. In the main process a missing beat host throws
     * IllegalStateException; in that case initialized is never set, because it is assigned last.
     */
    private TokenManager2(Context context, TokenConfig config) {
        this.config = config;
        config.checkConfig();

        this.appContext = context.getApplicationContext();
        String prefsName = config.getPrefsName();
        if (TextUtils.isEmpty(prefsName)) {
            prefsName = "token_shared_preference";
        }

        Application application = (Application) appContext;
        if (application != null) {
            ActivityProvider.init(application);
        }

        mainProcess = ProcessUtils.isMainProcess(appContext);
        this.prefs = AuthTokenMultiProcessSharedProvider.obtain(appContext, prefsName, mainProcess);

        handler = new WeakHandler(Looper.getMainLooper(), this);
        if (mainProcess) {

            String beatHost = config.getBeatHost();
            if (TextUtils.isEmpty(beatHost)) {
                throw new IllegalStateException("not set beat host");
            }

            // Restores the token saved by an earlier run, or "" if none was saved.
            String storedToken = prefs.getString("X-Tt-Token", "");
            setToken(storedToken);
            hasToken = !TextUtils.isEmpty(token);

            firstBeat = prefs.getBoolean("first_beat", true);
            refreshAccountInfo();

            // appStart is true, so this first beat is sent with the scene "boot".
            sendBeat(true, false);
            scheduleStatusCheck();
        }

        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * In other processes the preferences are read on every call, so a token written by the main
     * process is seen there without any extra notification.
     */
    String getToken() {
        String result = null;
        if (mainProcess) {
            result = token;
        } else {
            result = prefs.getString("X-Tt-Token", "");
        }
        return result;
    }

    private String getSdkVersion() {
        return Integer.toString(2);
    }
    
    /**
     * Returns true at most once per instance, and only in the main process. That happens when a
     * token had been held and is now empty or the "change.token" marker. clearToken sets hasToken
     * to false, so a deliberate clear never triggers it.
     */
    private boolean shouldRefreshToken() {
        if (!mainProcess) {
            return false;
        }

        if (!tokenChangeNotified) {
            if (hasToken && ("change.token".equals(token) || TextUtils.isEmpty(token))) {
                tokenChangeNotified = true;
                return true;
            }
        }
        return false;
    }

    /**
     * The account info query runs only when the user is not logged in and no cache marker exists.
     * Success and failure both store the marker for one day, so the query is not repeated within
     * that day. A returned user_id above 0 is reported as a login.
     */
    private void refreshAccountInfo() {
        String uri = TokenManager.buildUrl("/passport/account/info/v2/");
        final String cacheKey = uri + "cache";
        String result = CacheStore.getInstance().get(cacheKey, null);

        TokenManager.logInfo("TokenFactory", "cache = " + result);
        TokenManager.logInfo("TokenFactory", "isLogin = " + TokenManager.isLogin());

        if (!TokenManager.isLogin() && TextUtils.isEmpty(result)) {
            TokenManager.logInfo("TokenFactory", "do account/info request");
            TokenService.ResponseCallback callback = new TokenService.ResponseCallback() {
                @Override
                public void onSuccess(TokenService.ApiResponse response) {
                    try {
                        long userId = response.json.optLong("user_id", 0L);
                        if (userId > 0L) {
                            TokenReporter.onUserLoggedIn();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // when api return success, just cache 1 day
                    CacheStore.getInstance().put(cacheKey, null, "whatever", oneDayMillis + System.currentTimeMillis());
                }

                @Override
                public void onFailure(TokenService.ApiResponse response) {
                    CacheStore.getInstance().put(cacheKey, null, "whatever", oneDayMillis + System.currentTimeMillis());
                }
            };

            TokenManager.queryAccountInfo("normal", callback);
        }

    }

    /**
     * A one-shot message: checkStatus does not schedule itself again, so the self-check runs once
     * for each main-process construction.
     */
    private void scheduleStatusCheck() {
        handler.sendEmptyMessageDelayed(statusMessageWhat, 60 * 1000L);
    }

    /**
     * Each failed check adds its message to the builder. Outside test mode each one is also
     * reported as an event; in test mode the joined text is stored through storeToken instead.
     */
    private void checkStatus() {
        if (!mainProcess) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        boolean testMode = TokenManager.isTestMode();
        if (TokenManager.isLogin() && !beatInFlight) {
            String errMsg = appContext.getString(R.string.invoke_api_error);
            if (!testMode) {
                TokenReporter.reportEvent("token_beat_not_poll", errMsg, null);
            }

            builder.append(errMsg);
        }

        if (!apiAvailable) {
            String errMsg = appContext.getString(R.string.config_api_error);
            if (!testMode) {
                TokenReporter.reportEvent("token_beat_not_config", errMsg, beatError);
            }

            builder.append(errMsg);
        }

        // Fires when requests seen by buildHeaders did not cover both passport and non-passport
        // URLs.
        if (TokenManager.isNetworkAvailable() && (!usedPassport || !usedNonPassport)) {
            String errMsg = appContext.getString(R.string.sdk_version_params_error);
            if (!testMode) {
                TokenReporter.reportEvent("sdk-version-not-add", errMsg, null);
            }

            builder.append(errMsg);
        }

        
        if (!config.isHostListAdded()) {
            if (!testMode) {
                TokenReporter.reportHostListMissing();
            }

            builder.append(appContext.getString(R.string.token_host_list_is_not_added));
        }

        String checkResult = builder.toString();
        if (testMode && !TextUtils.isEmpty(checkResult)) {
            TokenManager.storeToken("token sdk status error", checkResult);
        }
    }

    /**
     * The scene is chosen in this order: an explicit scene, then "wap_login" if wapLogin is set,
     * then "boot" if appStart is set, otherwise "polling". For example, sendBeat(false, false)
     * with firstBeat true sends scene=polling and first_beat=true.
     */
    String buildBeatUrl(boolean appStart, boolean wapLogin, String scene) {
        String host = config.getBeatHost();

        UrlBuilder builder = new UrlBuilder(host + "/passport/token/beat/v2/");

        String beatSceneSource = wapLogin ? "wap_login" : (appStart ? "boot" : "polling");
        if (TextUtils.isEmpty(scene)) {
            scene = beatSceneSource;
        }

        builder.put("scene", scene);
        builder.put("first_beat", firstBeat ? "true" : "false");
        return builder.toString();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == beatMessageWhat) {
            // Drops any other pending beat messages, so several scheduled beats collapse into a
            // single sendBeat.
            handler.removeMessages(beatMessageWhat);
            sendBeat(false, false);
        } else if (msg.what == statusMessageWhat) {
            checkStatus();
        }

    }

    /**
     * Runs only in the main process, for allowed hosts whose URL does not match the URL filter.
     * The first X-Tt-Token header with a non-empty value wins; an empty value does not stop the
     * search.
     */
    void handleResponseHeaders(String url, List<KeyValuePair> headerList){
        if (!mainProcess) {
            return;
        }


        if (instance == null) {
            return;
        }

        if (!instance.isHostAllowed(url)) {
            return;
        }

        if (instance.matchesTokenRule(url)) {
            return;
        }

        String token = null;

        if (headerList == null || headerList.isEmpty()) {
            return;
        }


        for (KeyValuePair keyValuePair : headerList) {
            if ("X-Tt-Token".equalsIgnoreCase(keyValuePair.getKey())) {
                token = keyValuePair.getValue();
            }

            if (!TextUtils.isEmpty(token)) {
                break;
            }
        }

        if (TextUtils.isEmpty(token)) {
            return;
        }

        String logid = "";

        for (KeyValuePair keyValuePair : headerList) {
            if ("X-Tt-Logid".equalsIgnoreCase(keyValuePair.getKey())) {
                logid = keyValuePair.getValue();
                TokenManager.logInfo("TokenFactory", "processResponseHeader logid = " + logid);
                break;
            }
        }

        // A token equal to the current one is ignored, so it is not reported or written again.
        if (!TextUtils.isEmpty(token) && !TextUtils.equals(token, this.token)) {
            setToken(token);
            TokenReporter.reportTokenUpdate(token, logid);
            prefs.edit().putString("X-Tt-Token", token).apply();
            // The value is never empty at this point, so hasToken is false only when the server
            // sent the "change.token" marker.
            hasToken = !"change.token".equals(this.token) && !TextUtils.isEmpty(this.token);
        }

    }

    /**
     * The expiry is reported in every process. Only the main process, and only while the user is
     * logged in, clears the token, notifies listeners and logs out with the reason
     * "sdk_expired_logout".
     */
    void handleSessionExpired(String account_info_url, List<KeyValuePair> headers, boolean isQquery, boolean doLogout, TokenService.ResponseCallback callback) {
        TokenReporter.reportSessionExpired(account_info_url, headers, doLogout);
        if (!mainProcess) {
            return;
        }

        if (TokenManager.isLogin()) {
            clearToken();
            TokenManager.notifySession(isQquery);
            sendRequest("sdk_expired_logout", callback);
        }
    }

    private void sendRequest(String method, TokenService.ResponseCallback callback) {
        TokenManager.logout(method, callback);
    }
    void setHostList(Collection<String> hostList) {
        if (config != null) {
            config.setHostList(hostList);
        }
    }

    /**
     * Turning this off also makes isHostAllowed fail, so no token is attached to requests or read
     * from responses.
     */
    void setAllowed(boolean allowed) {
        this.allowed = allowed;
        if (!this.allowed && mainProcess) {
            clearToken();
        }
    }

    /**
     * Without network, the next beat is delayed linearly and capped by the configured maximum:
     * with a 10-second step, the third attempt waits 30000 ms, or 20000 ms if the maximum is
     * 20000. When the user is not logged in, the next beat is retried after the maximum delay.
     */
    protected void sendBeat(boolean appStart, boolean wapLogin) {
        if (!mainProcess) {
            return;
        }

        if (!beatEnabled) {
            return;
        }

        if (beatInProgress) {
            return;
        }
        beatInProgress = true;
        beatInFlight = true;
        if (!TokenManager.isNetworkAvailable()) {
            // back off linearly, capped by the configured delay
            retryCount++;
            long retryTime = retryCount * retryStepMillis;
            long beatTime = Math.min(retryTime, config.getMaxRetryDelay());
            handler.sendEmptyMessageDelayed(beatMessageWhat, beatTime);
            beatInProgress = false;
            return;
        }

        if (!TokenManager.isLogin()) {
            handler.sendEmptyMessageDelayed(beatMessageWhat, config.getMaxRetryDelay());
            beatInProgress = false;
            return;
        }

        String beatUrl;
        // The backoff restarts from zero once a beat actually goes out.
        retryCount = 0;

        beatUrl = buildBeatUrl(appStart, wapLogin, null);
        if (!TextUtils.isEmpty(beatUrl)) {
            final String finalUrl = beatUrl;
            beatCallback = new TokenService.ResponseCallback() {
                @Override
                public void onSuccess(TokenService.ApiResponse response) {
                    try {
                        beatInProgress = false;
                        // A successful beat schedules the next poll after the maximum retry delay.
                        handler.sendEmptyMessageDelayed(beatMessageWhat, config.getMaxRetryDelay());
                        if (firstBeat) {
                            firstBeat = false;
                            if (prefs != null) {
                                prefs.edit().putBoolean("first_beat", false).apply();
                            }
                        }
                    } catch (Exception e) {
                        TokenReporter.reportException(e);
                    }
                }

                @Override
                public void onFailure(TokenService.ApiResponse response) {
                    try {
                        beatInProgress = false;
                        String errorName = null;
                        String log_id = null;
                        if (response.json != null) {
                            errorName = response.json.optString("error_name");
                            log_id = response.json.optString("log_id");
                        }

                        // The log_id from the response body is wrapped as a header, so the
                        // session-expired report can carry it.
                        if ("session_expired".equalsIgnoreCase(errorName)) {
                            List<KeyValuePair> headers = new ArrayList<>();
                            if (!TextUtils.isEmpty(log_id)) {
                                headers.add(new KeyValuePair("X-TT-LOGID", log_id));
                            }
                            handleSessionExpired(finalUrl, headers, true, TokenManager.isLogin(), null);
                        } else {
                            
                            // A 400 response is stored as a self-check failure text that names the
                            // network interceptor, and is not reported as a beat error.
                            if (response.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                String detail = "SDK self-check failed:" + response.detail + ";" + "please check network interceptor work fine";
                                TokenManager.storeToken("token sdk status error", detail);
                            } else {
                                String errorMessage = "";
                                if (response.errorMessage != null) {
                                    errorMessage = response.errorMessage;
                                }
                                TokenReporter.reportBeatError("tt_token_beat", null, response.statusCode, errorMessage);
                                if (beatError == null) {
                                    beatError = new JSONObject();
                                    beatError.put("error_code", response.statusCode);
                                    beatError.put("error_detail_msg", errorMessage);
                                }

                                if ("Not Found".equalsIgnoreCase(errorMessage)) {
                                    apiAvailable = false;
                                }
                            }
                        }

                        // A JSON body shows that the server answered, so the first beat counts as
                        // done even though it failed.
                        if (firstBeat && response.json != null) {
                            firstBeat = false;
                            if (prefs != null) {
                                prefs.edit().putBoolean("first_beat", false).apply();
                            }
                        }

                        // Failed beats also schedule the next one, so polling goes on after
                        // errors.
                        handler.sendEmptyMessageDelayed(beatMessageWhat, config.getMaxRetryDelay());
                    } catch (Exception e) {
                        TokenReporter.reportException(e);
                    }
                }
            };

            final NameValuePair accountInfo;

            HashMap<String, String> extra = new HashMap<>();
            // When account info is present, it is sent with the beat request as one extra
            // key/value pair.
            accountInfo = TokenManager.getAccountInfo(true);
            if (accountInfo != null) {
                extra.put(accountInfo.getKey(), accountInfo.getValue());
            }
            TokenManager.postRequest(finalUrl, extra, null, true, beatCallback);
        }
    }

    protected boolean isHostAllowed(String url) {
        return allowed && ProcessUtils.isDomainInList(url, config.getDomainSet());
    }

    /**
     * A null URL or a missing filter means no match, so the URL is treated normally.
     */
    protected boolean matchesTokenRule(String url) {
        if (url != null) {
            TokenConfig.UrlFilter urlFilter = config.getUrlFilter();
            if (urlFilter != null) {
                return urlFilter.matches(url);
            }
        }
        return false;
    }

    /**
     * Clears the token both in memory and in the preferences, so other processes also stop sending
     * it.
     */
    void clearToken() {
        setToken("");
        hasToken = false;
        if (prefs != null) {
            prefs.edit().putString("X-Tt-Token", "").apply();
        }
    }

    public void setToken(String token) {
        this.token = token;
        // The stack trace is logged with the masked token to show which caller changed it.
        TokenManager.logInfo("TokenFactory", "setToken token " + maskSecret(token) + "    " + Log.getStackTraceString(new Exception()));

    }

    /**
     * Rejected URLs, whether the host is not allowed or the URL matches the filter, are reported
     * and get null. In the main process a non-passport URL sent while the user is logged out
     * counts as both passport and non-passport use. Both version headers are added in every
     * process.
     */
    Map<String, String> buildHeaders(String url) {
        if (instance == null) {
            return null;
        }

        if (!instance.isHostAllowed(url) || instance.matchesTokenRule(url)) {
            TokenReporter.reportHostRejected(url, config.getDomainSet());
            return null;
        }

        Map<String, String> headers = new HashMap<>();
        String singleToken;
        if (mainProcess) {
            if (!TextUtils.isEmpty(instance.token)) {
                headers.put("X-Tt-Token", instance.getToken());
            }
            if (url.contains("passport")) {
                usedPassport = true;
            } else {
                if (!TokenManager.isLogin()) {
                    usedPassport = true;
                }
                usedNonPassport = true;
            }
        } else {
            singleToken = "";
            if (instance != null) {
                singleToken = instance.prefs.getString("X-Tt-Token", "");
            }
            if (!TextUtils.isEmpty(singleToken)) {
                headers.put("X-Tt-Token", singleToken);
            }

        }
        headers.put("sdk-version", instance.getSdkVersion());
        headers.put("passport-sdk-version", String.valueOf(40090));

        // shouldRefreshToken returns true at most once, so the request that sees a lost token is
        // reported only the first time.
        if (instance.shouldRefreshToken()) {
            TokenReporter.reportRequest(url);
        }

        return headers;
    }
}
