/*
 * Declares the network operations that account requests go through: a plain request with a
 * parameter list, a signed request built from a map plus attach and secret values, a map request
 * with extra headers, and a mapping from a thrown error to a numeric error code. Every request
 * method returns a NetworkResponse2 and may throw.
 */
package com.bytedance.sdk.account;

import android.content.Context;

import com.ss.android.NameValuePair;
import com.ss.android.NetworkResponse2;

import java.util.List;
import java.util.Map;

public interface ApiClient {

    @SuppressWarnings("SameParameterValue")
    NetworkResponse2 requestPlain(int method, String url, List<NameValuePair> params) throws Exception;

    @SuppressWarnings("unused")
    NetworkResponse2 requestWithSign(int method,
                                    String url,
                                    Map<String, String> params,
                                    String attach,
                                    String secret,
                                    List<NameValuePair> headers) throws Exception;

    @SuppressWarnings("unused")
    NetworkResponse2 requestWithMap(int method, String url,
                                   Map<String, String> map,
                                   List<NameValuePair> headers) throws Exception;

    int toErrorCode(Context context, Throwable throwable);
}
