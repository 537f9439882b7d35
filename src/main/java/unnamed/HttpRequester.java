/*
 * Sends a blocking HTTP GET through RetrofitManager's INetworkApi service and reports the outcome
 * to an HttpCallback2. The constructor builds the header list once, and every request reuses it.
 * request runs on the calling thread and returns only after the callbacks have run.
 */
package unnamed;

import android.content.Context;

import com.bytedance.ttnet.INetworkApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpRequester {
    private final List<Header3> headers;

    /**
     * The user agent and device id are read here only once, so a change to either later goes
     * unnoticed by this instance.
     */
    public HttpRequester(Context context) {
        this.headers = new ArrayList<>();
        this.headers.add(new Header3("User-Agent", CometLogger.getUserAgent()));
        this.headers.add(new Header3("Content-Type", "application/json"));
        this.headers.add(new Header3("Features", String.valueOf(1)));
        this.headers.add(new Header3("Device-Id", CometLogger.getImei(context)));
    }

    public void request(String url, HttpCallback2 callback) throws Exception {
        try {
            if (callback != null) {
                callback.onStart(url);
            }
            // execute waits for the response; with a null callback the request is still sent and
            // its result is simply discarded.
            com.bytedance.retrofit2.Response<String> response = RetrofitManager.createService(url, INetworkApi.class).doGet(false, 10000, "", null, this.headers, null).execute();
            if (callback == null) {
                return;
            }
            if (response == null) {
                callback.onError(-1, "request error: response is null");
            } else if (response.code() >= 400) {
                callback.onError(response.code(), response.body());
            } else {
                HashMap<String, String> h = new HashMap<>();
                // If a header name repeats, the map keeps only its last value.
                for (Header3 header : response.headers()) {
                    h.put(header.getName(), header.getValue());
                }
                callback.onSuccess(response.body(), h);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-1, e.getMessage());
            }
        }
    }
}
