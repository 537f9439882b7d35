/*
 * Sends HTTPS requests whose bodies are gzip-compressed JSON, and reports each outcome through an
 * HttpCallback. The public methods postJson and get each build a header map, and addDefaultHeaders
 * then adds the shared headers and drops any empty ones. postJson always goes through
 * requestAsync, which runs doJsonRequest on a Runnable given to AsyncRunner; get can instead call
 * doRequest on the calling thread. Both request methods open an HttpsURLConnection with
 * ServerHostnameVerifier and the SSLContext from CloudSyncUtil, write the gzipped body, and read
 * the response through readStreamAsString, which may un-gzip it. Each request calls onStart first
 * and then onEnd or onError, and it sets the process-wide http.keepAlive property to false.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class HttpRequestClient {
    private static final String TAG = "CommonHttpUtils";

    /**
     * Adds the headers common to every request, several taken from CloudSyncUtil, then strips
     * entries with null or empty values. Content-Encoding gzip matches the GZIPOutputStream the
     * request methods wrap around any body.
     */
    private static void addDefaultHeaders(String url,
            HashMap<String, String> headers) {
        headers.put("Accept-Encoding", "gzip");
        headers.put("Accept-Charset", "UTF-8");
        headers.put("Content-Encoding", "gzip");
        headers.put("User-Agent", CloudSyncUtil.getUserAgent());
        headers.put("Features", "1");
        headers.put("Device-Id", CloudSyncUtil.getImei(null));
        headers.put("S-Ver", CloudSyncUtil.getApiVersion(url));
        headers.put("App-Id", "1");
        headers.put("Date", CloudSyncUtil.getHttpDate());

        // The keys are copied to a separate list first, because removing from the HashMap while
        // iterating its own key set would throw ConcurrentModificationException.
        ArrayList<String> keyList = new ArrayList<String>();
        keyList.addAll(headers.keySet());
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            // TextUtils.isEmpty is true for both null and "", so a null ticket, device id or API
            // version means that header is not sent at all.
            if (TextUtils.isEmpty(headers.get(key))) {
                headers.remove(key);
            }
        }
    }
    
    /**
     * Queues a POST of params and returns at once, and the outcome arrives on callback from the
     * background thread. Only the first of the optional language values is used. Exceptions raised
     * later while the request runs are printed in requestAsync, not thrown to this caller.
     */
    public static void postJson(final String url, final JSONObject params,
            final HttpCallback callback, String ticket, String localVersion,
            String... language)
            throws Exception {
        final HashMap<String, String> headers = new HashMap<String, String>();
        // These values may be null here; HashMap accepts a null value, and addDefaultHeaders
        // removes such entries before the request is built.
        headers.put("Ticket", ticket);
        headers.put("Local-Version", localVersion);
        headers.put("Content-type", "application/json");
        if (language.length > 0) {
            headers.put("Accept-Language", language[0]);
        }
        addDefaultHeaders(url, headers);
        HttpRequestClient.requestAsync("POST", url, params, callback, headers);
    }

    /**
     * With sync true the request runs through doRequest on the calling thread, which blocks until
     * the callback has fired. Otherwise it is queued like postJson. No body is sent in either case
     * because params is null.
     */
    public static void get(final String url, final HttpCallback callback,
            String ticket,
            String localVersion, boolean sync) throws Exception {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Ticket", ticket);
        // This check is stricter than the one in postJson, but the result matches, because
        // addDefaultHeaders would drop an empty value anyway.
        if (!TextUtils.isEmpty(localVersion)) {
            headers.put("Local-Version", localVersion);
        }
        headers.put("Content-type", "application/json");
        addDefaultHeaders(url, headers);
        if (sync) {
            HttpRequestClient.doRequest("GET", url, null, callback, headers);
        } else {
            HttpRequestClient.requestAsync("GET", url, null, callback, headers);
        }
    }

    /**
     * Wraps callback in an adapter that forwards each event only when callback is non-null, then
     * hands the work to AsyncRunner.runInBackground. The adapter itself is never null, so the null
     * checks inside doJsonRequest always pass and the real check happens here.
     */
    private static void requestAsync(final String method, final String url,
            final JSONObject params,
            final HttpCallback callback, final HashMap<String, String> headers) {

        AsyncRunner.runInBackground(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpRequestClient.doJsonRequest(method, url, params,
                            new HttpCallback() {

                                @Override
                                public void onStart(String u) {
                                    if (callback != null) {
                                        callback.onStart(u);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String rt)
                                        throws Exception {
                                    if (callback != null) {
                                        callback.onError(errorCode, rt);
                                    }
                                }

                                @Override
                                public void onEnd(String rt, HashMap<String, String> headers)
                                        throws Exception {
                                    if (callback != null) {
                                        callback.onEnd(rt, headers);
                                    }
                                }
                            }, headers);
                } catch (Exception e) {
                    // Reached when a callback throws from inside one of doJsonRequest's catch
                    // blocks, or when something else escapes it. The exception is only printed, so
                    // the original caller never hears of it.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callback order is onStart, then either onEnd for a 2xx response or onError on an exception.
     * A non-2xx response reads the error body and passes it to onError with the response code.
     */
    protected static void doJsonRequest(String method, String url,
            JSONObject params, HttpCallback callback,
            HashMap<String, String> headers) throws Exception {
        // rt stays null for HEAD, and for any failure before the body is read. code stays -1 until
        // a status is read, so a failure while connecting is reported as onError(-1, null).
        String rt = null;
        HttpsURLConnection conn = null;
        GZIPOutputStream outputGZIP = null;
        int code = -1;
        try {
            if (callback != null) {
                callback.onStart(url);
            }
            // This sets a JVM-wide system property on every call, so it also applies to other
            // connections in the process.
            System.setProperty("http.keepAlive", "false");
            conn = (HttpsURLConnection) new URL(url.toString())
                    .openConnection();
            conn.setHostnameVerifier(new ServerHostnameVerifier());
            // Redirects are not followed, so a 3xx lands in the non-2xx branch and is reported
            // through onError.
            conn.setInstanceFollowRedirects(false);
            // The socket factory must be in place before connect(); if CloudSyncUtil.getSslContext
            // throws, the request ends through the generic catch with code -1.
            HttpRequestClient.applySslSocketFactory(conn);
            // Only POST can write a body. Through requestAsync, get passes null params, so the
            // body block below is skipped for it.
            if (method.equals("POST")) {
                conn.setDoOutput(true);
            }
            if (!method.equals("HEAD")) {
                conn.setDoInput(true);
            }
            conn.setRequestMethod(method);
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                conn.setRequestProperty(key, value);
            }
            // Each limit is 10 seconds. A timeout while waiting for the status line leaves code at
            // -1; a timeout while reading a 200 body reports onError(200, null).
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);

            CloudSyncUtil.logDebug(TAG, "before connect : " + method
                    + "---url:" + url + "----params:" + params);
            Map<String, List<String>> map = conn.getRequestProperties();
            Iterator<Entry<String, List<String>>> it = map.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Entry<String, List<String>> entry = it.next();
                // the auth ticket is not written to the log
                CloudSyncUtil.logDebug(TAG, entry.getKey() + ":"
                        + ("Ticket".equalsIgnoreCase(entry.getKey()) ? "***"
                                : conn.getRequestProperty(entry.getKey())));
            }

            CloudSyncUtil.logDebug(TAG, "" + conn.getSSLSocketFactory().toString());
            // The connection is opened before the body is written, and writing has to finish
            // before getResponseCode sends the request.
            conn.connect();

            // An empty JSONObject sends no body at all. Otherwise the UTF-8 JSON text is pushed
            // through gzip in chunks of up to 1024 bytes.
            if (params != null && params.length() > 0) {
                outputGZIP = new GZIPOutputStream(conn.getOutputStream());
                byte[] buf = new byte[1024];
                ByteArrayInputStream binput;

                binput = new ByteArrayInputStream(
                        params.toString().getBytes("UTF-8"));
                int i;
                while ((i = binput.read(buf, 0, 1024)) != -1) {
                    outputGZIP.write(buf, 0, i);
                }

                binput.close();
                // Closing the gzip stream writes the gzip trailer and closes the connection's
                // output stream. The request is not complete until this happens.
                outputGZIP.close();
            }

            code = conn.getResponseCode();
            // Header indexes are read until getHeaderField returns null, which marks the end of
            // the list; this loop only logs them.
            for (int i = 0; true; i++) {
                String name = conn.getHeaderField(i);
                if (name == null)
                    break;
                CloudSyncUtil.logDebug(TAG,
                        conn.getHeaderFieldKey(i) + " = " + name);
            }
            // Integer division keeps 200 through 299 as success: 204 / 100 is 2. A redirect such
            // as 304 gives 3, and a -1 from an unparsable response gives 0, so both go to onError.
            if (code / 100 != 2) {
                if (!method.equals("HEAD")) {
                    // If the server sends no error body, getErrorStream returns null and the read
                    // throws. The generic catch then still reports onError with this same code and
                    // a null body.
                    if ("gzip".equals(conn.getContentEncoding())) {
                        rt = HttpRequestClient.readStreamAsString(
                                new GZIPInputStream(conn.getErrorStream()),
                                "UTF-8");
                    } else {
                        rt = HttpRequestClient.readStreamAsString(
                                conn.getErrorStream(), "UTF-8");
                    }
                }
                if (callback != null) {
                    callback.onError(code, rt);
                }
            } else {
                HashMap<String, String> headerfields = new HashMap<String, String>();
                for (int i = 0; true; i++) {
                    String name = conn.getHeaderField(i);
                    if (name == null)
                        break;
                    // A header name that repeats, such as Set-Cookie, keeps only its last value,
                    // because later indexes overwrite earlier ones. If the connection reports a
                    // null key for an entry, that entry is stored under the HashMap's null key.
                    headerfields.put(conn.getHeaderFieldKey(i), name);
                }
                if (!method.equals("HEAD")) {
                    if ("gzip".equals(conn.getContentEncoding())) {
                        rt = HttpRequestClient.readStreamAsString(
                                new GZIPInputStream(conn.getInputStream()),
                                "UTF-8");
                    } else {
                        rt = HttpRequestClient.readStreamAsString(
                                conn.getInputStream(), "UTF-8");
                    }
                }

                // An exception from onEnd is caught by the generic catch below, which then calls
                // onError with this same 2xx code and body. A callback can therefore receive both
                // onEnd and onError.
                if (callback != null) {
                    callback.onEnd(rt, headerfields);
                }
                CloudSyncUtil.logDebug(TAG, method + ": result:" + rt
                        + "---url:" + url + " ---responseCode=" + code);

            }
        } catch (SSLHandshakeException e) {
            // This catch must come before the generic one because SSLHandshakeException is an
            // IOException. A message naming ExtCertPathValidatorException is reported as 9001 and
            // any other handshake failure as 9002, normally with a null body.
            e.printStackTrace();
            if (e.getMessage() != null
                    && e.getMessage().contains("ExtCertPathValidatorException")) {
                if (callback != null) {
                    callback.onError(9001, rt);
                }
            } else {
                if (callback != null) {
                    callback.onError(9002, rt);
                }
            }
        } catch (Exception e) {
            // Any other failure, including a failure to read the body, reports the status already
            // read (or -1) together with whatever body was read (or null).
            e.printStackTrace();
            if (callback != null) {
                callback.onError(code, rt);
            }
        } finally {
            // The gzip stream is closed again here in case an exception was thrown during the
            // write. Closing an already closed stream has no effect, and errors here are ignored.
            if (outputGZIP != null) {
                try {
                    outputGZIP.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    if (conn instanceof HttpsURLConnection) {
                        // The response stream is closed before disconnect. closeResponseStream
                        // does not throw, and disconnect releases the socket.
                        HttpRequestClient.closeResponseStream(conn);
                    }
                    conn.disconnect();
                    // After every background request the worker thread sleeps for one second and
                    // then asks for garbage collection. An InterruptedException is swallowed by
                    // the empty catch.
                    Thread.sleep(1000);
                    System.gc();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Synchronized on the HttpRequestClient class, so concurrent synchronous GETs run one at a
     * time. It differs from doJsonRequest in several ways: params may be a JSONObject or a byte[];
     * on success with a callback it logs the body before onEnd; and its finally block does not
     * sleep.
     */
    protected static synchronized void doRequest(String method, String url,
            Object params, HttpCallback callback,
            HashMap<String, String> headers) throws Exception {
        String rt = null;
        HttpsURLConnection conn = null;
        GZIPOutputStream outputGZIP = null;
        int code = -1;
        try {
            if (callback != null) {
                callback.onStart(url);
            }
            System.setProperty("http.keepAlive", "false");
            conn = (HttpsURLConnection) new URL(url.toString())
                    .openConnection();
            conn.setHostnameVerifier(new ServerHostnameVerifier());
            conn.setInstanceFollowRedirects(false);
            HttpRequestClient.applySslSocketFactory(conn);
            if (method.equals("POST")) {
                conn.setDoOutput(true);
            }
            if (!method.equals("HEAD")) {
                conn.setDoInput(true);
            }
            conn.setRequestMethod(method);

            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);

            for (String key : headers.keySet()) {
                String value = headers.get(key);
                conn.setRequestProperty(key, value);
            }

            CloudSyncUtil.logDebug(TAG, "before connect : " + method
                    + "---url:" + url);
            Map<String, List<String>> map = conn.getRequestProperties();
            Iterator<Entry<String, List<String>>> it = map.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Entry<String, List<String>> entry = it.next();
                // the auth ticket is not written to the log
                CloudSyncUtil.logDebug(TAG, entry.getKey() + ":"
                        + ("Ticket".equalsIgnoreCase(entry.getKey()) ? "***"
                                : conn.getRequestProperty(entry.getKey())));
            }

            conn.connect();

            // Unlike doJsonRequest, any non-null params opens the gzip output, even an empty
            // JSONObject. Params of any other type still send an empty gzip stream (header and
            // trailer only).
            if (params != null) {
                outputGZIP = new GZIPOutputStream(conn.getOutputStream());
                byte[] buf = new byte[1024];
                ByteArrayInputStream binput;

                if (params instanceof JSONObject) {
                    binput = new ByteArrayInputStream(params.toString()
                            .getBytes("UTF-8"));
                    int i;
                    while ((i = binput.read(buf, 0, 1024)) != -1) {
                        outputGZIP.write(buf, 0, i);
                    }
                    binput.close();
                } else if (params instanceof byte[]) {
                    // Raw bytes are gzipped as given, with no charset conversion.
                    binput = new ByteArrayInputStream((byte[]) params);
                    int i;
                    while ((i = binput.read(buf, 0, 1024)) != -1) {
                        outputGZIP.write(buf, 0, i);
                    }
                    binput.close();
                }
                outputGZIP.close();
            }

            // The request is only sent once the body stream above has been closed. An unparsable
            // status line returns -1, which goes to the error branch below.
            code = conn.getResponseCode();
            CloudSyncUtil.logDebug(TAG, method + ": code:" + code);
            for (int i = 0; true; i++) {
                String name = conn.getHeaderField(i);
                if (name == null)
                    break;
                CloudSyncUtil.logDebug(TAG,
                        conn.getHeaderFieldKey(i) + " = " + name);
            }
            if (code / 100 != 2) {
                if (!method.equals("HEAD")) {
                    if ("gzip".equals(conn.getContentEncoding())) {
                        rt = HttpRequestClient.readStreamAsString(
                                new GZIPInputStream(conn.getErrorStream()),
                                "UTF-8");
                    } else {
                        rt = HttpRequestClient.readStreamAsString(
                                conn.getErrorStream(), "UTF-8");
                    }
                }
                if (callback != null) {
                    callback.onError(code, rt);
                }
            } else {
                HashMap<String, String> headerfields = new HashMap<String, String>();
                for (int i = 0; true; i++) {
                    String name = conn.getHeaderField(i);
                    if (name == null)
                        break;
                    headerfields.put(conn.getHeaderFieldKey(i), name);
                }
                if (!method.equals("HEAD")) {
                    if ("gzip".equals(conn.getContentEncoding())) {
                        rt = HttpRequestClient.readStreamAsString(
                                new GZIPInputStream(conn.getInputStream()),
                                "UTF-8");
                    } else {
                        rt = HttpRequestClient.readStreamAsString(
                                conn.getInputStream(), "UTF-8");
                    }
                }
                if (callback != null) {
                    if (rt != null) {
                        CloudSyncUtil.logDebug(TAG, rt);
                    }
                    callback.onEnd(rt, headerfields);
                    // The finally block still runs after this return, so the streams and
                    // connection are closed even on this early exit.
                    return;
                }
            }
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            CloudSyncUtil.logDebug(TAG, e.getMessage());
            // Same mapping as in doJsonRequest: 9001 when the message names
            // ExtCertPathValidatorException, 9002 for any other handshake failure; the message is
            // also written to the debug log.
            if (e.getMessage() != null
                    && e.getMessage().contains("ExtCertPathValidatorException")) {
                if (callback != null) {
                    callback.onError(9001, rt);
                }
            } else {
                if (callback != null) {
                    callback.onError(9002, rt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CloudSyncUtil.logDebug(TAG, e.getMessage());
            if (callback != null) {
                callback.onError(code, rt);
            }
        } finally {
            if (outputGZIP != null) {
                try {
                    outputGZIP.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    if (conn instanceof HttpsURLConnection) {
                        HttpRequestClient.closeResponseStream(conn);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the whole stream, decodes it with the given charset, turns each CR and LF into a
     * space, and keeps only the text from the first '{' through the last '}'. For example, a body
     * of "ok {a} \r\n" gives "{a}". An empty body gives null. A non-empty body with no '{' throws
     * StringIndexOutOfBoundsException, which the request methods' catch turns into onError.
     */
    public static String readStreamAsString(InputStream in, String encoding)
            throws Exception {

        byte[] data = HttpRequestClient.readStreamAsBytes(in);

        String s = new String(data, encoding);

        if (!TextUtils.isEmpty(s)) {
            s = s.replaceAll("\\r", " ").replaceAll("\\n", " ");
            return s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1);
        }

        return null;

    }

    /**
     * Copies the stream to memory in chunks of up to 1024 bytes until read returns -1, then closes
     * the stream so callers need not. A null stream throws NullPointerException on the first read.
     */
    public static byte[] readStreamAsBytes(InputStream in) throws Exception {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;

        while ((len = in.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        byte[] data = bout.toByteArray();

        bout.close();
        // When in is a GZIPInputStream, closing it also closes the connection stream it wraps.
        in.close();

        return data;
    }

    /**
     * Each call gets a new socket factory from CloudSyncUtil's SSLContext. It has to run before
     * connect() to take effect.
     */
    public static void applySslSocketFactory(HttpsURLConnection conn)
            throws Exception {
        SSLContext context = CloudSyncUtil.getSslContext();
        conn.setSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * HttpURLConnection's getInputStream throws for error statuses, so the error stream is
     * returned instead. That stream can itself be null when the server sent no error body.
     */
    public static InputStream getResponseStream(HttpURLConnection conn) {
        if (conn == null) {
            return null;
        }
        InputStream sis = null;
        try {
            sis = conn.getInputStream();
        } catch (Exception e) {
            sis = conn.getErrorStream();
        }
        return sis;
    }

    /**
     * Called from the request methods' finally blocks. A null connection or a null stream returns
     * quietly, and a failed close is only logged, so this method never throws into the finally.
     */
    public static void closeResponseStream(HttpURLConnection conn) {
        if (conn == null) {
            return;
        }
        final InputStream in = HttpRequestClient.getResponseStream(conn);
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (Exception e) {
            CloudSyncUtil.logDebug(TAG,
                    "close http connection inputstream exception : "
                            + e.getMessage());
        }
    }

}
