/*
 * Adapts the app's network layer to the com.ss.android.AppConfig interface used by an account SDK.
 * The anonymous ApiClient turns the SDK's GET, form POST and multipart requests into
 * NetworkRequests calls. On the way out it converts NameValuePair headers to Header2, and on the
 * way back it turns retrofit responses into NetworkResponse2. The other getters give the SDK the
 * host, the application context, an event monitor wired to AppLogHelper, a TuringVerifier and a
 * NetworkStorage, each created fresh per call.
 */
package unnamed;

import android.content.Context;

import com.draberen.account.AccountFlags;
import com.draberen.applogdeviceid.AppLogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BridgeHostImpl implements com.ss.android.AppConfig {

    private Context context;

    public BridgeHostImpl(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a null response. Otherwise the first argument is the raw URL and the code
     * is the HTTP status, falling back to "" and -1 when raw() is null. Null header entries are
     * dropped, so the header list may be shorter than the response's.
     */
    private com.ss.android.NetworkResponse2 toAccountResponse(com.bytedance.retrofit2.Response<String> response) {
        if (response != null) {
            String phrase = "";
            int code = -1;
            if (response.raw() != null) {
                phrase = response.raw().getUrl();
                code = response.raw().getStatusCode();
            }
            List<com.ss.android.NameValuePair> headers = new ArrayList<>();
            List<Header3> headerList = response.headers();
            if (headerList != null && headerList.size() > 0) {
                for (Header3 header : headerList) {
                    if (header != null) {
                        headers.add(new com.ss.android.NameValuePair(header.getName(), header.getValue()));
                    }
                }
            }
            return new com.ss.android.NetworkResponse2(phrase, code, headers, response.body());
        }
        return null;
    }

    /**
     * Never returns null: null or empty input gives an empty list.
     * NetworkRequests.postMultiPartWithFile calls toArray on the result, so this guarantee matters
     * there.
     */
    private List<Header2> toHeaderList(List<com.ss.android.NameValuePair> source) {
        List<Header2> headerList = new ArrayList<>();
        if (source != null && !source.isEmpty()) {
            for (com.ss.android.NameValuePair pair : source) {
                if (pair != null) {
                    headerList.add(new BasicHeader2(pair.getKey(), pair.getValue()));
                }
            }
        }
        return headerList;
    }

    @Override
    public String getHost() {
        return ApiHosts.HOST;
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the one passed in, so the SDK cannot hold an
        // Activity alive through it.
        return context.getApplicationContext();
    }

    @Override
    public boolean isLoginEnabled() {
        return true;
    }

    @Override
    public com.bytedance.sdk.account.ApiClient getAccountClient() {
        return new com.bytedance.sdk.account.ApiClient() {
            @Override
            public com.ss.android.NetworkResponse2 requestPlain(int flag, String url, List<com.ss.android.NameValuePair> headers)
                    throws Exception {
                com.bytedance.retrofit2.Response response =
                        NetworkRequests.doGetRequest(flag, url, toHeaderList(headers));
                com.ss.android.NetworkResponse2 netWorkResponse2 = toAccountResponse(response);
                return netWorkResponse2;
            }

            @Override
            public com.ss.android.NetworkResponse2 requestWithMap(int flag, String url, Map<String, String> params,
                    List<com.ss.android.NameValuePair> headers) throws Exception {
                // Mutates the caller's header list; when headers is null the canary header is
                // silently skipped rather than a list being created.
                if (AccountFlags.FLAG_ENABLED && headers != null) {
                    headers.add(new com.ss.android.NameValuePair("x-tt-env", "canary"));
                }
                List<FormParam> data = new ArrayList<>();
                // params must be non-null, since it is iterated without a check; entry order
                // follows the map's own iteration order.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    data.add(new FormParam(entry.getKey(), entry.getValue()));
                }
                com.bytedance.retrofit2.Response<String> response = NetworkRequests.doPostRequest(flag, url, data, toHeaderList(headers));
                com.ss.android.NetworkResponse2 netWorkResponse2 = toAccountResponse(response);
                return netWorkResponse2;
            }

            @Override
            public com.ss.android.NetworkResponse2 requestWithSign(int flag, String url, Map<String, String> params, String fileKey,
                    String filePath, List<com.ss.android.NameValuePair> headers) throws Exception {
                // Passes null hooks, so no response hook slot is filled; the file at filePath is
                // sent under fileKey alongside params.
                com.bytedance.retrofit2.Response<String> response = NetworkRequests.postMultiPartWithFile(flag, url, fileKey, filePath, params, null, toHeaderList(headers));
                com.ss.android.NetworkResponse2 netWorkResponse2 = toAccountResponse(response);
                return netWorkResponse2;
            }

            @Override
            public int toErrorCode(Context context, Throwable throwable) {
                if (throwable instanceof HttpStatusException) {
                    if (((HttpStatusException) throwable).getStatusCode() == 503) {
                        return -19;
                    } else {
                        return -16;
                    }
                }
                return 0;
            }

        };
    }

    @Override
    public boolean isDebug() {
        return true;
    }

    @Override
    public SessionCallback getMonitor() {
        // A new monitor is returned per call; onUserChanged forwards only the uid, and session is
        // not passed on.
        return new SessionCallback() {
            @Override
            public void onEvent(String eventName, JSONObject data) {
                AppLogHelper.reportEvent(eventName, data);
            }

            @Override
            public void onUserChanged(long uid, String session) {
                AppLogHelper.setUserId(uid);
            }
        };
    }

    @Override
    public PlatformAuth getSettings() {
        // Returns an uninitialised verifier: its VerifyManager is set only when isAppInstalled is
        // called on it, so that must come before authorize.
        return new TuringVerifier();
    }

    @Override
    public StorageHandler getStorage() {
        return new NetworkStorage(context);
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }
}
