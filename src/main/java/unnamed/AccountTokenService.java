/*
 * Implements TokenService for the token SDK on one background thread. postRequest sends a form
 * POST, attaching the token SDK's headers when asked and handing every response's headers back to
 * it, then parses the JSON body into an ApiResponse for the callback. postJson fires and forgets.
 * The remaining methods read or write the preferences file where the login flag lives.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.ss.android.token.KeyValuePair;
import com.ss.android.token.TokenManager;
import com.ss.android.token.TokenService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The account SDK's side of the token SDK: passport requests (form POST, token headers out, new tokens
 * back from the response headers), the login state the account SDK stored, and the passport host.
 */
public class AccountTokenService implements TokenService {
    /**
     * One thread runs every request in submission order, so a slow request delays the next;
     * callbacks run on this thread too.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Context context;

    public AccountTokenService(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void postRequest(String url, Map<String, String> headers, Map<String, String> query,
                            boolean requestHeaders, ResponseCallback callback) {
        EXECUTOR.execute(() -> {
            ApiResponse r = post(url, headers, query, requestHeaders);
            if (callback != null) {
                // Success needs both HTTP 200 and a "success" message in the body; status 200 with
                // message "error" and data.description "bad" goes to onFailure with "bad".
                if (r.statusCode == 200 && r.errorMessage == null) {
                    callback.onSuccess(r);
                } else {
                    callback.onFailure(r);
                }
            }
        });
    }

    private ApiResponse post(String url, Map<String, String> headers, Map<String, String> query, boolean requestHeaders) {
        try {
            Uri.Builder b = Uri.parse(url).buildUpon();
            if (query != null) {
                for (Map.Entry<String, String> e : query.entrySet()) {
                    // query becomes URL parameters, while the headers map below becomes the form
                    // body.
                    b.appendQueryParameter(e.getKey(), e.getValue());
                }
            }
            String full = b.build().toString();
            HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (requestHeaders) {
                // Token headers are looked up for the full URL including its query, the same
                // string later passed to updateAccountTokens.
                Map<String, String> tokens = TokenManager.getTokenMap(full);
                if (tokens != null) {
                    for (Map.Entry<String, String> e : tokens.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }
            StringBuilder form = new StringBuilder();
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    // Keys and values are URL-encoded; a null value is sent as the text "null"
                    // through String.valueOf.
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            List<KeyValuePair> received = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                // The null key is the HTTP status line, and only the first value of each header is
                // passed on.
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    received.add(new KeyValuePair(e.getKey(), e.getValue().get(0)));
                }
            }
            // Runs for every reply, error statuses included, so tokens that come with a failure
            // are still handed over.
            TokenManager.updateAccountTokens(full, received);
            // For statuses of 400 and above the body is on the error stream, and getInputStream
            // would throw.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            // An empty body parses as an empty object; a body that is not JSON throws and ends in
            // the -1 result below.
            JSONObject json = body.size() > 0 ? new JSONObject(body.toString("UTF-8")) : new JSONObject();
            JSONObject data = json.optJSONObject("data");
            boolean ok = "success".equals(json.optString("message"));
            // The error text is data.description when data exists and the HTTP reason phrase
            // otherwise; it is null only on success.
            return new ApiResponse(status, data, ok ? null : (data != null ? data.optString("description", conn.getResponseMessage())
                    : conn.getResponseMessage()), json.toString());
        } catch (Exception e) {
            // Any failure, network or parsing, comes back as status -1 with no data, which
            // postRequest passes to onFailure.
            return new ApiResponse(-1, null, e.toString(), null);
        }
    }

    @Override
    public void postJson(String url, JSONObject json) {
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code makes the request complete; the reply itself is
                // ignored.
                conn.getResponseCode();
                conn.disconnect();
            } catch (Exception e) {
                // Errors are only reported to the token SDK; the caller gets no result either way.
                TokenManager.reportError(e);
            }
        });
    }

    /** Keeps a token SDK finding where the account SDK keeps its settings. */
    @Override
    public void storeToken(String key, String value) {
        // apply writes asynchronously; this is the same file that isLogin reads.
        context.getSharedPreferences("com.bytedance.sdk.account_setting", Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }

    /** The login state the account SDK saved (AccountManager2, "is_login"). */
    @Override
    public boolean isLogin() {
        return context.getSharedPreferences("com.bytedance.sdk.account_setting", Context.MODE_PRIVATE)
                .getBoolean("is_login", false);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getHost() {
        return ApiHosts.HOST;
    }
}
