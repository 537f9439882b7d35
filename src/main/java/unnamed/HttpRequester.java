package unnamed;

import android.content.Context;

import com.bytedance.ttnet.INetworkApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpRequester {
    private final List<NetHeader> headers;

    public HttpRequester(Context context) {
        this.headers = new ArrayList<>();
        this.headers.add(new NetHeader("User-Agent", CometLogger.getUserAgent()));
        this.headers.add(new NetHeader("Content-Type", "application/json"));
        this.headers.add(new NetHeader("Features", String.valueOf(1)));
        this.headers.add(new NetHeader("Device-Id", CometLogger.getImei(context)));
    }

    public void request(String url, HttpCallback2 callback) throws Exception {
        try {
            callback.onStart(url);
            com.bytedance.retrofit2.O000OOOo<String> response = ApiFactory.createService(url, INetworkApi.class).doGet(false, 10000, "", null, this.headers, null).O000000o();
            if (callback == null) {
                return;
            }
            if (response == null) {
                callback.onError(-1, "request error: response is null");
            } else if (response.O00000Oo() >= 400) {
                callback.onError(response.O00000Oo(), response.O00000o());
            } else {
                HashMap<String, String> h = new HashMap<>();
                for (NetHeader header : response.O00000o0()) {
                    h.put(header.getName(), header.getValue());
                }
                callback.onSuccess(response.O00000o(), h);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(-1, e.getMessage());
            }
        }
    }
}
