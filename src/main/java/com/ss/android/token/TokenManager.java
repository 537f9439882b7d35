/*
 * Static entry point that holds the pluggable pieces (token service, logger, session listener,
 * header hooks, account provider) and forwards calls to them or to TokenManager2. setTokenService
 * must come before init, which otherwise throws. Until init runs, host names from addTokenKeys are
 * buffered in pendingKeys, and header building and response handling do nothing. init then hands
 * the buffered hosts to TokenManager2 and drops the buffer. Network calls quietly do nothing while
 * no service is set.
 */
package com.ss.android.token;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ss.android.NameValuePair;
import com.ss.android.PairFactory;

import org.json.JSONObject;

public class TokenManager {

    // Hosts collected before init(); handed over and dropped once initialised
    private static Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<String>());


    private static TokenService tokenService;

    private static volatile Logger2 logger;

    /**
     * Defaults to true and is only read by init, which passes it to TokenManager2.setAllowed.
     */
    private static volatile boolean ready = true;

    /**
     * Set once by init; gates getTokenMap, refreshSession and updateAccountTokens, and decides
     * whether addTokenKeys buffers or forwards.
     */
    private static volatile boolean enabled;

    private static ErrorHandler errorHandler;

    private static SessionListener sessionListener;

    /**
     * Hooks consulted after TokenManager2 for both request and response headers; null entries are
     * skipped.
     */
    private static List<HeaderHook> observers = new ArrayList<>();

    private static PairFactory accountProvider;

    /**
     * Posts logout_from to the logout path on the service host with no extra headers. On success
     * the caller's callback runs first, then the session listener gets onTokenUpdated with the
     * same platform; a failure reaches only the caller.
     */
    public static void logout(final String from_platform, final TokenService.ResponseCallback callback) {
        String logoutUrl = "https://" + TokenManager.getHost() + "/passport/user/logout/";
        Map<String, String> params = new HashMap<>();
        params.put("logout_from", from_platform);
        postRequest(logoutUrl, null, params, false, new TokenService.ResponseCallback() {
            @Override
            public void onSuccess(TokenService.ApiResponse responsePacket) {
                if(callback != null){
                    callback.onSuccess(responsePacket);
                }
                if(sessionListener!=null){
                    sessionListener.onTokenUpdated(from_platform);
                }
            }

            @Override
            public void onFailure(TokenService.ApiResponse responsePacket) {
                if(callback != null){
                    callback.onFailure(responsePacket);
                }

            }
        });
    }

    public static void setAccountProvider(PairFactory nameValuePairFactory) {
        accountProvider = nameValuePairFactory;
    }


    /**
     * Returns null when no provider has been set.
     */
    public static NameValuePair getAccountInfo(boolean fetchExtra) {

        if (accountProvider != null) {
            return accountProvider.create(fetchExtra);
        } else {
            return null;
        }
    }

    public static String buildUrl(final String path) {
        return "https://" + TokenManager.getHost() + path;
    }

    /**
     * Returns null before init. Each hook's map is put over TokenManager2's map, so a hook wins on
     * a duplicate key and later hooks win over earlier ones. putAll writes into whatever map
     * buildHeaders returned; a fresh map is used only when it returned null.
     */
    public static Map<String, String> getTokenMap(String url) {
        if (enabled) {
            final Map<String, String> mObtainToken = TokenManager2.getInstance().buildHeaders(url);
            if (observers != null) {
                Map<String, String> observerMap = mObtainToken;
                if (observerMap == null) {
                    observerMap = new HashMap<>();
                }
                for (HeaderHook obs : observers) {
                    if (obs == null) continue;
                    final Map<String, String> m = obs.buildHeaders(url);
                    if (m != null) {
                        observerMap.putAll(m);
                    }
                }
                return observerMap;
            } else {
                return mObtainToken;
            }
        } else {
            return null;
        }

    }

    /**
     * Does nothing before init.
     */
    public static void refreshSession() {
        if (enabled) {
            TokenManager2.getInstance().sendBeat(false, false);
        }
    }

    public static void log(int level, String tag, String msg) {
        if (logger != null) {
            logger.log(level, tag, msg);
        }
    }

    /**
     * Synchronized, and returns early once enabled, so repeated calls never initialise
     * TokenManager2 twice.
     */
    public static synchronized void init(Context context, TokenConfig logger) {

        if (enabled) return;


        if (tokenService == null) {
            throw new IllegalStateException("did not call TokenManager.setTokenService()!");
        }

        TokenManager2.init(context, logger);

        // The allowed flag reaches TokenManager2 before enabled turns true, so callers never see
        // an enabled manager without it.
        TokenManager2.getInstance().setAllowed(ready);
        enabled = true;

        // Buffered hosts are forwarded once, and the set is then nulled; later addTokenKeys calls
        // go straight to TokenManager2, and the null check there guards the buffer.
        if (pendingKeys.size() != 0) {
            TokenManager2.getInstance().setHostList(pendingKeys);
            pendingKeys.clear();
            pendingKeys = null;
        }
    }

    public static void setTokenService(TokenService service) {
        tokenService = service;
    }

    public static void setLogger(Logger2 log) {
        logger = log;
    }


    public static void setSessionListener(SessionListener lis) {
        sessionListener = lis;

    }

    /**
     * Sends scene=source as a query. If a provider exists, it also sends the one pair the provider
     * builds with fetchExtra true as a header. Posts to the account info path with requestHeaders
     * set.
     */
    public static void queryAccountInfo(String source, TokenService.ResponseCallback callback) {
        Map<String, String> urlQuery = new HashMap<>();
        {
            urlQuery.put("scene", source);
        }

        Map<String, String> pred = new HashMap<>();
        NameValuePair pair = TokenManager.getAccountInfo(true);

        if (pair != null) {
            pred.put(pair.getKey(), pair.getValue());
        }

        String path = "https://" + TokenManager.getHost() + "/passport/account/info/v2/";
        TokenManager.postRequest(path, pred, urlQuery, true, callback);
    }

    /**
     * Forwards at level 3; like log, it does nothing while no logger is set.
     */
    public static void logInfo(String tag, String message) {
        log(3, tag, message);
    }

    /**
     * TokenManager2 processes the response headers first, then every non-null hook gets the same
     * list; everything is ignored before init.
     */
    public static void updateAccountTokens(String host, List<KeyValuePair> headers) {
        if (enabled) {
            TokenManager2.getInstance().handleResponseHeaders(host, headers);
            //propagate
            if (observers != null) {
                for (HeaderHook obs : observers) {
                    if (obs == null) continue;
                    obs.handleResponseHeaders(host, headers);
                }
            }
        }
    }

    /**
     * With no service set, the request is dropped and the callback is never invoked.
     */
    public static void postRequest(String getTTNetPostWithCommonParams, Map<String, String> heads, Map<String, String> urlQuery, boolean requestHeaders, TokenService.ResponseCallback callback) {
        if (tokenService != null) {
            tokenService.postRequest(getTTNetPostWithCommonParams, heads, urlQuery, requestHeaders, callback);
        }
    }

    public static void postJson(String url, JSONObject json) {
        if (tokenService != null) {
            tokenService.postJson(url, json);
        }
    }


    public static void reportError(final Throwable t) {
        if (errorHandler != null) errorHandler.onError(t);
    }

    /**
     * Before init, hosts go into a synchronized set, so duplicates collapse.
     */
    public static void addTokenKeys(Collection<String> host) {
        if (enabled) {
            TokenManager2.getInstance().setHostList(host);
        } else {
            if (pendingKeys != null) {
                pendingKeys.addAll(host);
            }
        }
    }

    public static void setTestMode(final boolean bMode) {
        testMode = bMode;
    }

    private static boolean testMode = false;

    public static void notifySession(boolean b) {
        if (sessionListener != null) {
            sessionListener.onSessionChanged(b);
        }
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Needs a service; with none set, tokenService is null and the call throws a
     * NullPointerException.
     */
    public static String getHost() {
        return tokenService.getHost();
    }


    public interface SessionListener {

        void onSessionChanged(boolean status);

        void onTokenUpdated(String platform);

    }


    public interface ErrorHandler {
        void onError(Throwable t);
    }

    public static void storeToken(final String encToken, final String path) {
        if (tokenService != null) {
            tokenService.storeToken(encToken, path);
        }
    }

    /**
     * Returns false when there is no context or no connected active network, or when the lookup
     * throws, for example on a missing permission.
     */
    public static boolean isNetworkAvailable() {
        Context context = getContext();
        if (context == null) {
            return false;
        } else {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService("connectivity");
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                return activeInfo != null && activeInfo.isConnected();
            } catch (Exception e) {
                return false;
            }
        }
    }


    /**
     * Reports not logged in while no service is set.
     */
    public static boolean isLogin() {
        if (tokenService == null) {
            return false;
        } else {
            return tokenService.isLogin();
        }
    }


    public static Context getContext() {
        if (tokenService != null) {
            return tokenService.getContext();
        } else {
            return null;
        }
    }


    public interface Logger2 {
        void log(int level, String tag, String msg);
    }
}
