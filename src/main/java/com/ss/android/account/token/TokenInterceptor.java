/*
 * Runs in the request chain. Before sending, it appends the token headers that the token manager
 * holds for the request URL. After the response returns, it hands every response header, with the
 * URL, to the token manager so it can update its tokens.
 */
package com.ss.android.account.token;

import com.bytedance.retrofit2.Response;
import com.ss.android.token.KeyValuePair;
import com.ss.android.token.TokenManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.Header3;
import unnamed.Interceptor2;
import unnamed.Request2;

/**
 * Puts the token SDK's headers (X-Tt-Token…) on requests to the token hosts and hands the response
 * headers back to it, so a new token the server sends is kept.
 */
public class TokenInterceptor implements Interceptor2 {
    @Override
    public Response<?> intercept(Chain chain) throws Exception {
        Request2 request = chain.request();
        Map<String, String> tokens = TokenManager.getTokenMap(request.getUrl());
        // With no tokens for this URL the request goes out unchanged.
        if (tokens != null && !tokens.isEmpty()) {
            // Copies the existing headers before appending, so headers already on the request are
            // kept and the original request's list is left untouched.
            List<Header3> headers = new ArrayList<>(request.getHeaders());
            for (Map.Entry<String, String> e : tokens.entrySet()) {
                headers.add(new Header3(e.getKey(), e.getValue()));
            }
            request = request.newBuilder().setHeaders(headers).build();
        }
        Response<?> response = chain.proceed(request);
        if (response != null && response.headers() != null) {
            List<KeyValuePair> received = new ArrayList<>();
            for (Header3 h : response.headers()) {
                received.add(new KeyValuePair(h.getName(), h.getValue()));
            }
            // Uses the URL of the request actually sent, the same one the token map was looked up
            // for.
            TokenManager.updateAccountTokens(request.getUrl(), received);
        }
        return response;
    }
}
