/*
 * Adapts HttpRequester to the TtNet helpers. Each get or post first passes the context, URL and
 * header map to TtNetHeaderInjector, then hands the call to TtNetRequests, which returns the body
 * bytes or an empty array.
 */
package com.bytedance.bdturing.ttnet;

import android.content.Context;

import java.util.Map;

public class TtNetClient implements HttpRequester {

    private Context context = null;

    public TtNetClient(Context context) {
        this.context = context;
    }

    @Override
    public byte[] get(String url, Map<String, String> headers) {
        TtNetHeaderInjector.injectHeaders(context, url, headers);
        return TtNetRequests.executeGet(url, null, null, headers);
    }

    @Override
    public byte[] post(String url, Map<String, String> headers, byte[] body) {
        TtNetHeaderInjector.injectHeaders(context, url, headers);
        return TtNetRequests.executePost(url, null, null, body, headers);
    }
}
