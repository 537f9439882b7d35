/*
 * Bridges OkHttp calls to the process-wide java.net CookieHandler. Before a request goes out, it
 * asks the default handler for cookies that match the request URI and current headers, and adds
 * them as request headers. After the response returns, it hands every response header to the same
 * handler, under the same URI, so the handler can store new cookies. If no default handler is
 * installed, the request and response pass through unchanged.
 */
package unnamed;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A proxy Interceptor for CookieHandler operations.
 */
public class CookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // If HttpUrl.uri() throws, the URI is instead built from the URL string by
        // UriUtils.toUriWithoutQuery, and that URI is used for both get and put.
        URI uri;
        try {
            uri = request.url().uri();
        } catch (Exception e) {
            uri = UriUtils.toUriWithoutQuery(request.url().toString());
        }

        Request.Builder builder = request.newBuilder();

        CookieHandler cookieHandler = CookieHandler.getDefault();

        // add the cookies
        Headers headers = request.headers();
        try {
            // CookieHandler.get expects a map from each header name to all of its values, so
            // OkHttp's Headers are copied name by name.
            Map<String, List<String>> allHeaders = new HashMap<>();
            if (headers != null) {
                Set<String> headerNames = headers.names();
                if (headerNames != null && !headerNames.isEmpty()) {
                    for (String name : headerNames) {
                        allHeaders.put(name, headers.values(name));
                    }
                }
            }

            Map<String, List<String>> cookies = null;
            if (cookieHandler != null) {
                try {
                    cookies = cookieHandler.get(uri, allHeaders);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (cookies != null && cookies.size() > 0) {
                for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                    String key = entry.getKey();
                    StringBuilder sb = new StringBuilder();
                    // Only the Cookie, Cookie2 and X-SS-Cookie keys become headers; values are
                    // joined with "; ", so ["a=1", "b=2"] becomes "a=1; b=2". addHeader appends,
                    // so any cookie header already on the request stays beside the new one.
                    if (("X-SS-Cookie".equalsIgnoreCase(key)
                            || "Cookie".equalsIgnoreCase(key)
                            || "Cookie2".equalsIgnoreCase(key))
                            && !entry.getValue().isEmpty()) {
                        int i = 0;
                        for (String value : entry.getValue()) {
                            if (i > 0) {
                                sb.append("; ");
                            }
                            sb.append(value);
                            ++i;
                        }
                        builder.addHeader(key, sb.toString());
                    }
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        try {
            // If build fails, request keeps the original unmodified Request, which is then sent.
            request = builder.build();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }

        // write the cookies

        Response response = chain.proceed(request);

        Map<String, List<String>> responseHeader = new HashMap<>();

        Headers responseHeaders = response.headers();
        if (responseHeaders != null) {
            Set<String> headerNames = responseHeaders.names();
            if (headerNames != null && !headerNames.isEmpty()) {
                for (String name : headerNames) {
                    responseHeader.put(name, responseHeaders.values(name));
                }
            }
        }

        if (cookieHandler != null) {
            try {
                // An IOException while storing cookies is printed, and the response is still
                // returned.
                cookieHandler.put(uri, responseHeader);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return response;
    }
}
