/*
 * Runs blocking GET and POST calls through INetworkApi instances built by RetrofitManager, and
 * registers global request hooks for verification. executeGet and executePost turn a header map
 * into a Header3 list and execute the call in place. They read the whole body only on HTTP 200 and
 * return an empty array for any other status or any exception. Two registration methods add
 * interceptors that append a fixed header to each request they see. registerVerifyInterceptor
 * installs a header rule that, when it finds bdturing-verify, starts a VerifyManager verification
 * on its first value and waits for the result.
 */
package com.bytedance.bdturing.ttnet;

import com.bytedance.bdturing.JsonResultListener;
import com.bytedance.bdturing.VerifyManager;
import com.bytedance.retrofit2.Call2;
import com.bytedance.retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

import unnamed.Header3;
import unnamed.HeaderRuleMatcher;
import unnamed.Interceptor2;
import unnamed.RetrofitManager;
import unnamed.PageRequest;
import unnamed.Request2;
import unnamed.RequestBody3;
import unnamed.ResponseBody;

public class TtNetRequests {

    public static byte[] executeGet(String url, String encoding, Map<String, String> params,
                                    Map<String, String> headers) {
        List<Header3> netHeaders = toNetHeaders(headers);
        // The call is only built here, with the leading true passed to doGet as given; nothing is
        // sent until execute.
        Call2<ResponseBody> call = createNetworkApi(url).doGet(true, url, params, netHeaders);

        try {
            Response<ResponseBody> response = call.execute();
            // Only status 200 yields data. A 204, 302 or 500 falls through to the empty array, as
            // does any exception from execute or from reading, so callers cannot tell an error
            // from an empty body.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                return readStream(response.body().byteStream());
            }
        } catch (Exception e) {
        }
        return new byte[0];
    }

    public static byte[] executePost(String url, String encoding, Map<String, String> params,
                                     final byte[] body, Map<String, String> headers) {
        List<Header3> netHeaders = toNetHeaders(headers);
        // The anonymous body writes the caller's array as it is and reports its length; content
        // type, encoding and md5 all return null.
        Call2<ResponseBody> call = createNetworkApi(url).doPost(url, params, new RequestBody3() {
            @Override
            public void writeTo(OutputStream output) throws IOException {
                output.write(body);
            }

            @Override
            public String contentType() {
                return null;
            }

            public String contentEncoding() {
                return null;
            }

            public String md5() {
                return null;
            }

            @Override
            public long length() {
                return body.length;
            }
        }, netHeaders);

        try {
            Response<ResponseBody> response = call.execute();
            // Same rule as executeGet: anything but 200, or any exception, gives an empty array.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                return readStream(response.body().byteStream());
            }
        } catch (Exception e) {
        }
        return new byte[0];
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; for example, a 2500-byte body
     * arrives as reads of 1024, 1024 and 452 bytes.
     */
    private static byte[] readStream(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    /**
     * A null map gives an empty list rather than null, so doGet and doPost always receive a list;
     * each key becomes one Header3, in the map's iteration order.
     */
    private static List<Header3> toNetHeaders(Map<String, String> headers) {
        List<Header3> result = new LinkedList<Header3>();
        if (headers != null) {
            for (String key : headers.keySet()) {
                Header3 header = new Header3(key, headers.get(key));
                result.add(header);
            }
        }
        return result;
    }

    public static void registerSdkVersionHeader() {
        // The map is built once and captured by the interceptor, so every request sees the same
        // fixed header.
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("x-vc-bdturing-sdk-version", "3.1.0.cn");
        RetrofitManager.addInterceptor(new Interceptor2() {
            @Override
            public Response<?> intercept(Chain chain) throws Exception {
                Request2 request = chain.request();
                // The new list keeps all of the request's existing headers and appends the fixed
                // one after them; a rebuilt request is passed on to chain.proceed.
                List<Header3> addHeaders = new LinkedList<Header3>();
                addHeaders.addAll(request.getHeaders());
                for (String key : headers.keySet()) {
                    addHeaders.add(new Header3(key, headers.get(key)));
                }
                Request2 newRequest = request.newBuilder().setHeaders(addHeaders).build();
                return chain.proceed(newRequest);
            }
        });
    }

    private static INetworkApi createNetworkApi(String url) {
        // A fresh INetworkApi is created from the Retrofit instance for the given URL on every
        // request.
        return RetrofitManager.getRetrofit(url).create(INetworkApi.class);
    }

    public static void registerVerifyInterceptor() {

        HeaderRuleMatcher.register(new HeaderRuleMatcher.Rule() {
            @Override
            public boolean matches(Map<String, List<String>> headers) {
                // hit is a one-element array so the anonymous listener can write to it, and the
                // latch lets matches wait for that listener to report.
                final boolean[] hit = {false};
                final CountDownLatch latch = new CountDownLatch(1);
                if (headers.containsKey("bdturing-verify")) {
                    List<String> values = headers.get("bdturing-verify");

                    // A present key with no values is treated as no match, and no verification is
                    // started.
                    if (values == null || values.size() < 1) {
                        return false;
                    }

                    // Only the first value is used as the page URL; for example, the values u1 and
                    // u2 verify u1.
                    String verifyUrl = values.get(0);
                    PageRequest pageRequest = new PageRequest(verifyUrl);

                    // The app id is read from the current VerifyManager config, so that config
                    // must exist before a matching header arrives.
                    VerifyManager.getInstance().verify(VerifyManager.getInstance().getConfig().getAppId(), pageRequest,
                            new JsonResultListener() {
                                @Override
                                public void onSuccess(int verifyType, JSONObject json) {

                                    latch.countDown();
                                }

                                @Override
                                public void onFailure(int verifyType, JSONObject json) {

                                    // Success leaves hit false, so the rule reports a match only
                                    // when verification fails.
                                    hit[0] = true;
                                    latch.countDown();
                                }
                            });

                    // blocks the calling thread until the verification reports a result
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        // If the wait is interrupted, the stack trace is printed and hit is
                        // returned as it stands at that moment.
                        e.printStackTrace();
                    }

                }
                // Without the bdturing-verify key the latch is never awaited and false is returned
                // at once.
                return hit[0];
            }
        });
    }

    /**
     * Follows the same pattern as registerSdkVersionHeader, appending x-tt-bypass-bdturing with
     * value 1 to each request the interceptor sees.
     */
    public static void registerBypassInterceptor() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("x-tt-bypass-bdturing", "1");
        RetrofitManager.addInterceptor(new Interceptor2() {
            @Override
            public Response<?> intercept(Chain chain) throws Exception {
                Request2 request = chain.request();
                List<Header3> addHeaders = new LinkedList<Header3>();
                addHeaders.addAll(request.getHeaders());
                for (String key : headers.keySet()) {
                    addHeaders.add(new Header3(key, headers.get(key)));
                }
                Request2 newRequest = request.newBuilder().setHeaders(addHeaders).build();
                return chain.proceed(newRequest);
            }
        });
    }
}
