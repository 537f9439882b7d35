/*
 * Implements NetCallback over one shared OkHttpClient, built lazily from the default timeouts,
 * with HTTP-DNS resolution, a cookie interceptor and a header-rule interceptor. execute only
 * converts a Request2 into an okhttp Request and wraps it in OkCall; network work starts when
 * OkCall.execute runs. That method retries once when the server asks for verification. It rejects
 * responses that match a header rule or have a non-2xx status, and returns either a streaming body
 * or a fully buffered one. configure swaps the shared client for all later calls.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * The default HTTP client of the stack (used whenever the native Cronet client is not), carried
 * over okhttp 3: HTTP-DNS, cookies through the process's CookieHandler, header rules, the request's headers
 * and body; a non-2xx status fails the call with {@link HttpStatusException}.
 */
public class CronetClient implements NetCallback {
    private static final String TAG = "CronetClient";
    /**
     * Shared by every CronetClient instance; volatile so that threads calling execute see a client
     * rebuilt by configure.
     */
    private static volatile OkHttpClient sClient;

    private CronetClient() {
    }

    public static CronetClient create(Context context) {
        if (sClient == null) {
            synchronized (CronetClient.class) {
                // Only the first create builds the client; later calls return a new wrapper around
                // the same client.
                if (sClient == null) sClient = build(CronetOptions.defaults());
            }
        }
        return new CronetClient();
    }

    private static OkHttpClient build(CronetOptions options) {
        // Interceptors run in the order they are added: CookieInterceptor first, then
        // HeaderRuleInterceptor.
        return new OkHttpClient.Builder()
                .connectTimeout(options.connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(options.readTimeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(options.writeTimeoutMillis, TimeUnit.MILLISECONDS)
                .dns(HttpDnsResolver.getInstance())
                .addInterceptor(new CookieInterceptor())
                .addInterceptor(new HeaderRuleInterceptor())
                .build();
    }

    public void configure(CronetOptions options) {
        synchronized (CronetClient.class) {
            // Replaces the client for every instance, not just this one. OkCalls already handed
            // out keep the client they were built with.
            sClient = build(options);
        }
    }

    /** Records why the native client was not used. */
    public static void reportError(int code) {
        Log.w(TAG, "cronet not used, code " + code);
    }

    public static void reportError(String message) {
        Log.w(TAG, "cronet not used: " + message);
    }

    @Override
    public HttpCall execute(Request2 request) throws IOException {
        OkHttpClient client = sClient;
        // A positive per-request read timeout derives a one-off client that shares the base
        // client's settings and connection pool. A timeout of zero or less keeps the shared
        // client's read timeout.
        if (request.getReadTimeout() > 0) {
            client = client.newBuilder().readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS).build();
        }
        return new OkCall(client, client.newCall(toOkRequest(request)), request);
    }

    private static Request toOkRequest(Request2 request) {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Header3 h : request.getHeaders()) {
            // Headers with a null name or value are skipped, because okhttp's addHeader rejects
            // nulls.
            if (h.getName() != null && h.getValue() != null) builder.addHeader(h.getName(), h.getValue());
        }
        RequestBody body = request.getRawBody();
        final RequestBody3 typed = request.getBody();
        // A raw okhttp body takes priority. Only when there is none is the typed body adapted,
        // with its bytes streamed into the sink.
        if (body == null && typed != null) {
            body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return typed.contentType() == null ? null : MediaType.parse(typed.contentType());
                }

                @Override
                public long contentLength() {
                    return typed.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    OutputStream out = sink.outputStream();
                    typed.writeTo(out);
                    out.flush();
                }
            };
        }
        // okhttp refuses POST and PUT without a body, so an empty one is supplied; other methods
        // keep a null body.
        if (body == null && ("POST".equals(request.getMethod()) || "PUT".equals(request.getMethod()))) {
            body = RequestBody.create(null, new byte[0]);
        }
        // The request's tag is carried onto the okhttp request, where it can be read back from the
        // call.
        return builder.method(request.getMethod(), body).tag(request.getTag()).build();
    }

    private static final class OkCall implements HttpCall {
        private final OkHttpClient client;
        private final Call call;
        private final Request2 request;

        OkCall(OkHttpClient client, Call call, Request2 request) {
            this.client = client;
            this.call = call;
            this.request = request;
        }

        @Override
        public HttpResponse3 execute() throws IOException {
            Response first = call.execute();
            // The header check runs on the first response, before any retry, so a retry only
            // happens for a response that no rule rejected.
            boolean rejected = HeaderRuleMatcher.matchesAnyRule(first.headers().toMultimap());
            if (!rejected && first.header("bdturing-verify") != null) {
                // The verification the server asked for has passed: the request goes once more, as its retry.
                first.close();
                // The retry copies the original request with one extra header and goes through the
                // same client, so timeouts and interceptors apply again. Only one retry is ever
                // made.
                first = client.newCall(call.request().newBuilder().header("x-tt-bdturing-retry", "1").build()).execute();
            }
            final Response response = first;
            Headers okHeaders = response.headers();
            List<Header3> headers = new ArrayList<>();
            // Headers are copied in order, and repeated names stay as separate entries.
            for (int i = 0; i < okHeaders.size(); i++) headers.add(new Header3(okHeaders.name(i), okHeaders.value(i)));
            int code = response.code();
            String reason = response.message() == null ? "" : response.message();
            // A rejected response fails even when its status is 2xx, and its body is closed
            // unread.
            if (rejected) {
                response.close();
                throw new HttpStatusException(code, "rejected by a header rule");
            }
            // Example: a 304 or a 404 closes the response and throws with the status and its
            // reason; only codes 200 to 299 go on.
            if (code < 200 || code >= 300) {
                response.close();
                throw new HttpStatusException(code, "reason = " + reason);
            }
            final okhttp3.ResponseBody okBody = response.body();
            final String contentType = okBody == null || okBody.contentType() == null ? null : okBody.contentType().toString();
            ResponseBody body;
            if (okBody == null) {
                body = null;
            } else if (request.isStreaming()) {
                body = new ResponseBody() {
                    @Override
                    public String contentType() {
                        return contentType;
                    }

                    @Override
                    public long length() {
                        return okBody.contentLength();
                    }

                    @Override
                    public InputStream byteStream() {
                        return okBody.byteStream();
                    }
                };
            } else {
                try {
                    // A buffered body is read fully into memory, and the response is closed even
                    // if the read fails.
                    body = new RequestBody2(contentType, okBody.bytes());
                } finally {
                    response.close();
                }
            }
            // The url comes from the final response's request, so it reflects any redirect that
            // okhttp followed.
            return new HttpResponse3(response.request().url().toString(), code, reason, headers, body);
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public boolean waitFor(long millis) {
            // Sets the call's overall timeout instead of blocking, and always returns true.
            call.timeout().timeout(millis, TimeUnit.MILLISECONDS);
            return true;
        }
    }
}
