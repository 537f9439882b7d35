package unnamed;

import android.content.Context;

import com.draberen.account.AccountFlags;
import com.draberen.applogdeviceid.AppLogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BridgeHostImpl implements com.ss.android.O00000o0 {

    private Context context;

    public BridgeHostImpl(Context context) {
        this.context = context;
    }

    private com.ss.android.O0000OOo toAccountResponse(com.bytedance.retrofit2.O000OOOo<String> response) {
        if (response != null) {
            String phrase = "";
            int code = -1;
            if (response.O000000o() != null) {
                phrase = response.O000000o().O000000o();
                code = response.O000000o().O00000Oo();
            }
            List<com.ss.android.O0000O0o> headers = new ArrayList<>();
            List<Header3> headerList = response.O00000o0();
            if (headerList != null && headerList.size() > 0) {
                for (Header3 header : headerList) {
                    if (header != null) {
                        headers.add(new com.ss.android.O0000O0o(header.getName(), header.getValue()));
                    }
                }
            }
            return new com.ss.android.O0000OOo(phrase, code, headers, response.O00000o());
        }
        return null;
    }

    private List<Header2> toHeaderList(List<com.ss.android.O0000O0o> source) {
        List<Header2> headerList = new ArrayList<>();
        if (source != null && !source.isEmpty()) {
            for (com.ss.android.O0000O0o pair : source) {
                if (pair != null) {
                    headerList.add(new BasicHeader2(pair.O000000o(), pair.O00000Oo()));
                }
            }
        }
        return headerList;
    }

    @Override
    public String O000000o() {
        return ApiHosts.HOST;
    }

    @Override
    public Context O00000Oo() {
        return context.getApplicationContext();
    }

    @Override
    public boolean O00000o() {
        return true;
    }

    @Override
    public com.bytedance.sdk.account.O00000o O00000o0() {
        return new com.bytedance.sdk.account.O00000o() {
            @Override
            public com.ss.android.O0000OOo O000000o(int flag, String url, List<com.ss.android.O0000O0o> headers)
                    throws Exception {
                com.bytedance.retrofit2.O000OOOo response =
                        NetworkRequests.doGetRequest(flag, url, toHeaderList(headers));
                com.ss.android.O0000OOo netWorkResponse2 = toAccountResponse(response);
                return netWorkResponse2;
            }

            @Override
            public com.ss.android.O0000OOo O000000o(int flag, String url, Map<String, String> params,
                    List<com.ss.android.O0000O0o> headers) throws Exception {
                if (AccountFlags.FLAG_ENABLED && headers != null) {
                    headers.add(new com.ss.android.O0000O0o("x-tt-env", "canary"));
                }
                List<FormParam> data = new ArrayList<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    data.add(new FormParam(entry.getKey(), entry.getValue()));
                }
                com.bytedance.retrofit2.O000OOOo<String> response = NetworkRequests.doPostRequest(flag, url, data, toHeaderList(headers));
                com.ss.android.O0000OOo netWorkResponse2 = toAccountResponse(response);
                return netWorkResponse2;
            }

            @Override
            public com.ss.android.O0000OOo O000000o(int flag, String url, Map<String, String> params, String fileKey,
                    String filePath, List<com.ss.android.O0000O0o> headers) throws Exception {
                com.bytedance.retrofit2.O000OOOo<String> response = NetworkRequests.postMultiPartWithFile(flag, url, fileKey, filePath, params, null, toHeaderList(headers));
                com.ss.android.O0000OOo netWorkResponse2 = toAccountResponse(response);
                return netWorkResponse2;
            }

            @Override
            public int O000000o(Context context, Throwable throwable) {
                if (throwable instanceof com.bytedance.framwork.core.sdkmonitor.O00000o) {
                    if (((com.bytedance.framwork.core.sdkmonitor.O00000o) throwable).getStatusCode() == 503) {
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
    public boolean O00000oO() {
        return true;
    }

    @Override
    public SessionCallback O00000oo() {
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
    public PlatformAuth O0000O0o() {
        return new TuringVerifier();
    }

    @Override
    public StorageHandler O0000OOo() {
        return new NetworkStorage(context);
    }

    @Override
    public boolean O0000Oo0() {
        return false;
    }
}
