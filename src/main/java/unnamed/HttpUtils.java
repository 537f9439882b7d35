/*
 * Sends HTTPS requests and turns their responses and the server's error fields into callback
 * events and account actions. Public builders fill a header map with the ticket, local version and
 * content type plus the shared headers from addCommonHeaders, then run the request on the calling
 * thread or hand it to a background runner that wraps the callback. doHttpInCurrentThread gzips a
 * JSONObject or byte array body and runs under the class lock, while doHttp sends uncompressed
 * JSON and adds token headers looked up by URL. Both read the body through readString, store a new
 * ticket from Set-Ticket, and inspect an errno or code field to notify, log out or remove the
 * account. Failures reach onError with the HTTP status, 9001 or 9002 for handshake errors, or
 * 401001 after a forced logout.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.libcommon.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Static helpers only; the one piece of shared mutable state is apiVersion, plus the process-wide
 * keep-alive property each request sets.
 */
public class HttpUtils {
    /**
     * Every public request builder sets this to 2 before building its headers.
     */
    public static int apiVersion = 2;

    /**
     * HttpURLConnection throws from getInputStream for error statuses, so the error stream is
     * returned instead; null when there is no connection.
     */
    public static InputStream getResponseStream(HttpURLConnection conn) {
        if (conn == null) {
            return null;
        }
        try {
            return conn.getInputStream();
        } catch (Exception e) {
            return conn.getErrorStream();
        }
    }

    // Flattens line breaks and keeps only the outermost JSON object of the body.
    public static String readString(InputStream in, String encoding) throws Exception {
        // readBytes reads to end of stream and closes it, so the caller's stream is used up after
        // this call.
        byte[] bytes = readBytes(in);
        String data = new String(bytes, encoding);
        // An empty body returns null rather than a string, and callers then pass that null on to
        // onSuccess or onError.
        if (!TextUtils.isEmpty(data)) {
            String data2 = data.replaceAll("\\r", " ");
            String data3 = data2.replaceAll("\\n", " ");
            // For example "ok\r\n{\"errno\":0}\n" becomes "ok  {\"errno\":0} " after the two
            // replacements and then "{\"errno\":0}" after the cut from the first '{' to the last
            // '}'.
            String json = data3.substring(data3.indexOf("{"), data3.lastIndexOf("}") + 1);
            return json;
        }
        return null;
    }

    // Always ends with an exception after the account has been removed.
    private static void forceLogout() throws Exception {
        // The account is removed with true as the first argument, unlike the wrappers in
        // asyncDoHttp and asyncDoHttpJson, which pass false.
        SmartisanAccountManager.getInstance((Context) null).removeAccount(true, null, new Object[0]);
        // Task clearing holds SyncUtils.syncLock so it cannot interleave with other code that
        // holds the same lock.
        synchronized (SyncUtils.syncLock) {
            ImageTaskManager.getInstance().clearTasks();
        }
        // The throw is how callers learn of the logout: in the non-2xx branches it reaches the
        // outer catch and becomes onError(401001, body), while the 2xx branches catch and swallow
        // it.
        throw new Exception("other client clear server data");
    }

    /**
     * Static synchronized, so all calls share the class lock and run one at a time. params may be
     * a JSONObject, a byte array or null, and headers must be non-null because its keys are
     * iterated. The callback may be null; when it is given, onStart comes first.
     */
    protected static synchronized void doHttpInCurrentThread(Context context, String method, String urlStr, Object params, RequestCallback3 callback, HashMap<String, String> headers) throws Exception {
        LogHelper.trace("timeoutTracker: doHttpInCurrentThread method " + method + ", , urlStr:" + urlStr);
        int code = -1;
        GZIPOutputStream out = null;
        String result = null;
        HttpsURLConnection conn = null;
        try {
            if (callback != null) {
                callback.onStart(urlStr);
            }
            // This is a process-wide system property, so it also disables keep-alive for every
            // other HttpURLConnection opened afterwards in the process.
            System.setProperty("http.keepAlive", "false");
            conn = (HttpsURLConnection) new URL(urlStr).openConnection();
            conn.setHostnameVerifier(new SmartisanHostnameVerifier2());
            // Redirects are not followed, so a 3xx status falls into the non-2xx branch and is
            // treated as an error.
            conn.setInstanceFollowRedirects(false);
            configureSsl(conn);
            // Output is enabled for every POST, even one without a body, and for any request that
            // carries params.
            if (method.equals("POST") || params != null) {
                conn.setDoOutput(true);
            }
            // A HEAD request has no body to read, and the result for HEAD is set to null further
            // down.
            if (!method.equals("HEAD")) {
                conn.setDoInput(true);
            }
            conn.setRequestMethod(method);
            // 10 s to connect and 45 s per read; a timeout surfaces as an exception and reaches
            // onError with the code at that point, -1 if no status was read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(45000);
            // Header values are sent as given; addCommonHeaders has already removed the keys whose
            // values are empty.
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
            SyncUtils.log("CommonHttpUtils", "before connect : " + method + "---url:" + urlStr + "----params:" + params);
            conn.connect();
            if (params != null) {
                // The body is gzipped to match the Content-Encoding: gzip header that
                // addCommonHeaders adds.
                out = new GZIPOutputStream(conn.getOutputStream());
                byte[] buffer = new byte[1024];
                // Both branches copy the payload in 1 KB chunks; a params object of any other type
                // leaves only an empty gzip stream on the wire.
                if (params instanceof JSONObject) {
                    ByteArrayInputStream in = new ByteArrayInputStream(params.toString().getBytes("UTF-8"));
                    while (true) {
                        int count = in.read(buffer, 0, 1024);
                        if (count == -1) {
                            break;
                        }
                        out.write(buffer, 0, count);
                    }
                    in.close();
                } else if (params instanceof byte[]) {
                    ByteArrayInputStream in = new ByteArrayInputStream((byte[]) params);
                    while (true) {
                        int count = in.read(buffer, 0, 1024);
                        if (count == -1) {
                            break;
                        }
                        out.write(buffer, 0, count);
                    }
                    in.close();
                }
                // Closing writes the gzip trailer and ends the request body, which must happen
                // before the response code is read.
                out.close();
            }
            try {
                // Any IOException here ends the request. Only when its message names missing
                // authentication challenges is the account removed and the code set to 401001;
                // otherwise onError receives -1.
                code = conn.getResponseCode();
            } catch (IOException e) {
                if (e.getMessage().contains("No authentication challenges found")) {
                    SmartisanAccountManager.getInstance((Context) null).removeAccount(true, null, new Object[0]);
                    synchronized (SyncUtils.syncLock) {
                        ImageTaskManager.getInstance().clearTasks();
                        code = 401001;
                    }
                }
                throw new Exception("No authentication challenges found");
            }
            SyncUtils.log("CommonHttpUtils", method + ": code:" + code);
            // Integer division selects statuses 200 to 299, e.g. 204 / 100 == 2.
            if (code / 100 == 2) {
                HashMap<String, String> headerMap = new HashMap<>();
                int i = 0;
                // Header fields are read by index until the first null. The HashMap also accepts
                // the null key that implementations may report for the status line.
                while (true) {
                    String headerField = conn.getHeaderField(i);
                    if (headerField == null) {
                        break;
                    }
                    headerMap.put(conn.getHeaderFieldKey(i), headerField);
                    i++;
                }
                if (!method.equals("HEAD")) {
                    // The stream is unzipped only when the server's Content-Encoding is exactly
                    // "gzip".
                    result = "gzip".equals(conn.getContentEncoding()) ? readString(new GZIPInputStream(conn.getInputStream()), "UTF-8") : readString(conn.getInputStream(), "UTF-8");
                } else {
                    result = null;
                }
                String cookieValue = headerMap.get("Set-Ticket");
                // The ticket is updated only when this request sent a Ticket header, which
                // addCommonHeaders drops when it is empty. Only the part before the first ';' is
                // kept, so "abc; Path=/" stores "abc".
                if (!TextUtils.isEmpty(cookieValue) && headers.get("Ticket") != null) {
                    AccountAvatarUtil.getAccount(context).updateTicket(cookieValue.split(";")[0]);
                }
                try {
                    // A null result for HEAD, a non-JSON body or a missing errno ends these checks
                    // without any account action, and onSuccess still runs.
                    JSONObject resObj = new JSONObject(result);
                    if (!resObj.isNull("errno")) {
                        int errno = resObj.getInt("errno");
                        // A session error calls forceLogout. Its exception is caught by the catch
                        // just below, so the caller still gets onSuccess, and the 401001 assigned
                        // to code is never reported.
                        if (!ErrorCodeResolver.isSessionError(errno)) {
                            if (ErrorCodeResolver.isTicketInvalid(errno)) {
                                SyncUtils.log("CommonHttpUtils", "password reset, need re-login " + resObj);
                                SmartisanAccountManager.getInstance((Context) null).notifyAccountError(errno);
                                ImageTaskManager.getInstance().clearTasks();
                            } else if (errno == 1301) {
                                SyncUtils.log("CommonHttpUtils", "doHttpInCurrentThread, error, device invalid");
                                SmartisanAccountManager.getInstance(context).setPinRegistered(false);
                                SyncUtils.logoutAccount(context, 7, new boolean[0]);
                            }
                        } else {
                            SyncUtils.log("CommonHttpUtils", "Force to log out for cleared cloud data !!!");
                            code = 401001;
                            forceLogout();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    if (result != null) {
                        SyncUtils.log("CommonHttpUtils", result);
                    }
                    // The callback receives the raw body, null for HEAD, and every response header
                    // gathered above.
                    callback.onSuccess(result, headerMap);
                }
            } else {
                if (!method.equals("HEAD")) {
                    // Error bodies are read from the error stream and, when the server says so,
                    // unzipped the same way as successful bodies.
                    result = "gzip".equals(conn.getContentEncoding()) ? readString(new GZIPInputStream(conn.getErrorStream()), "UTF-8") : readString(conn.getErrorStream(), "UTF-8");
                } else {
                    result = null;
                }
                // If the body is not JSON or is null, the exception goes to the outer catch and
                // the callback gets onError(code, result) with the HTTP status.
                JSONObject resObj2 = new JSONObject(result);
                // Error responses carry their error number in a "code" field, while successful
                // ones use "errno".
                if (!resObj2.isNull("code")) {
                    int errno2 = resObj2.getInt("code");
                    if (!ErrorCodeResolver.isSessionError(errno2)) {
                        if (ErrorCodeResolver.isTicketInvalid(errno2)) {
                            SyncUtils.log("CommonHttpUtils", "password reset, need re-login " + resObj2);
                            SmartisanAccountManager.getInstance((Context) null).notifyAccountError(errno2);
                            ImageTaskManager.getInstance().clearTasks();
                            // This early return skips onError, so for an invalid ticket on an
                            // error status the callback receives only onStart.
                            return;
                        }
                        if (errno2 == 1301) {
                            SyncUtils.log("CommonHttpUtils", "doHttpInCurrentThread, error, device invalid");
                            SmartisanAccountManager.getInstance(context).setPinRegistered(false);
                            SyncUtils.logoutAccount(context, 7, new boolean[0]);
                        }
                    } else {
                        SyncUtils.log("CommonHttpUtils", "Force to log out for cleared cloud data !!!");
                        code = 401001;
                        forceLogout();
                    }
                }
                // Every 4xx except 400 forces a logout: a 403 is reported as onError(401001,
                // body), while a 400 or a 500 falls through and is reported with its own status.
                if (code / 100 == 4 && code != 400) {
                    code = 401001;
                    forceLogout();
                }
                // every other error response is reported through onError
                throw new Exception();
            }
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            SyncUtils.log("CommonHttpUtils", e.getMessage());
            // The handshake exception's message decides the code: 9001 when it mentions
            // ExtCertPathValidatorException, 9002 otherwise, including a null message.
            if (e.getMessage() != null && e.getMessage().contains("ExtCertPathValidatorException")) {
                if (callback != null) {
                    callback.onError(9001, result);
                }
            } else if (callback != null) {
                callback.onError(9002, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SyncUtils.log("CommonHttpUtils", e.getMessage());
            if (callback != null) {
                // code still holds the HTTP status, 401001 after a forced logout, or -1 when the
                // failure came before a status was read. result holds the body if it had been
                // read.
                callback.onError(code, result);
            }
        } finally {
            // Closing again after the normal close in the body is harmless, and errors on both the
            // close and the disconnect are ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * This path is not synchronized, so calls to it can run at the same time. It sends the JSON
     * uncompressed and only when it has at least one key. After the response it also applies the
     * token headers that the token manager returns for the URL.
     */
    protected static void doHttp(Context context, String method, String urlStr, JSONObject params, RequestCallback3 callback, HashMap<String, String> headers) throws Exception {
        LogHelper.trace("timeoutTracker: doHttp method " + method + ", , urlStr:" + urlStr);
        int code = -1;
        OutputStream out = null;
        String result = null;
        HttpsURLConnection conn = null;
        try {
            if (callback != null) {
                callback.onStart(urlStr);
            }
            System.setProperty("http.keepAlive", "false");
            conn = (HttpsURLConnection) new URL(urlStr.toString()).openConnection();
            conn.setHostnameVerifier(new SmartisanHostnameVerifier2());
            conn.setInstanceFollowRedirects(false);
            configureSsl(conn);
            // An empty JSONObject counts as no body, so a non-POST request with {} is sent without
            // output enabled.
            if (method.equals("POST") || (params != null && params.length() > 0)) {
                conn.setDoOutput(true);
            }
            if (!method.equals("HEAD")) {
                conn.setDoInput(true);
            }
            conn.setRequestMethod(method);
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
            // Each entry is sent as a request header, skipping entries with an empty key or value.
            // A key that is already present replaces the value set above.
            Map<String, String> cookies = com.ss.android.token.TokenManager.getTokenMap(urlStr);
            if (cookies != null && !cookies.isEmpty()) {
                for (Map.Entry<String, String> cookieEntry : cookies.entrySet()) {
                    if (cookieEntry != null && !TextUtils.isEmpty(cookieEntry.getKey()) && !TextUtils.isEmpty(cookieEntry.getValue())) {
                        conn.setRequestProperty(cookieEntry.getKey(), cookieEntry.getValue());
                    }
                }
            }
            // The body here is plain JSON, so the gzip Content-Encoding that addCommonHeaders
            // added is overwritten with an empty value.
            conn.setRequestProperty("Content-Encoding", "");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(45000);
            SyncUtils.log("CommonHttpUtils", "before connect : " + method + "---url:" + urlStr + "----params:" + params);
            conn.connect();
            // Nothing is written for a null or empty params object.
            if (params == null || params.length() <= 0) {
                out = null;
            } else {
                out = conn.getOutputStream();
                byte[] buffer = new byte[1024];
                ByteArrayInputStream in = new ByteArrayInputStream(params.toString().getBytes("UTF-8"));
                while (true) {
                    int count = in.read(buffer, 0, 1024);
                    if (count == -1) {
                        break;
                    }
                    out.write(buffer, 0, count);
                }
                in.close();
                out.close();
            }
            try {
                code = conn.getResponseCode();
            } catch (IOException e) {
                // This matches the handling in doHttpInCurrentThread: any IOException fails the
                // request, and only the missing-challenges message removes the account and sets
                // 401001.
                if (e.getMessage().contains("No authentication challenges found")) {
                    SmartisanAccountManager.getInstance((Context) null).removeAccount(true, null, new Object[0]);
                    synchronized (SyncUtils.syncLock) {
                        ImageTaskManager.getInstance().clearTasks();
                        code = 401001;
                    }
                }
                throw new Exception("No authentication challenges found");
            }
            if (code / 100 == 2) {
                HashMap<String, String> headerMap = new HashMap<>();
                int i = 0;
                while (true) {
                    String headerField = conn.getHeaderField(i);
                    if (headerField == null) {
                        break;
                    }
                    headerMap.put(conn.getHeaderFieldKey(i), headerField);
                    i++;
                }
                if (!method.equals("HEAD")) {
                    result = "gzip".equals(conn.getContentEncoding()) ? readString(new GZIPInputStream(conn.getInputStream()), "UTF-8") : readString(conn.getInputStream(), "UTF-8");
                } else {
                    result = null;
                }
                String cookieValue = headerMap.get("Set-Ticket");
                if (!TextUtils.isEmpty(cookieValue) && headers.get("Ticket") != null) {
                    AccountAvatarUtil.getAccount(context).updateTicket(cookieValue.split(";")[0]);
                }
                try {
                    JSONObject resObj = new JSONObject(result);
                    if (!resObj.isNull("errno")) {
                        int errno = resObj.getInt("errno");
                        if (!ErrorCodeResolver.isSessionError(errno)) {
                            if (ErrorCodeResolver.isTicketInvalid(errno)) {
                                SyncUtils.log("CommonHttpUtils", "password reset, need re-login " + resObj);
                                SmartisanAccountManager.getInstance((Context) null).notifyAccountError(errno);
                                ImageTaskManager.getInstance().clearTasks();
                            } else if (errno == 1301) {
                                SyncUtils.log("CommonHttpUtils", "doHttp, error, device invalid");
                                SmartisanAccountManager.getInstance(context).setPinRegistered(false);
                                SyncUtils.logoutAccount(context, 7, new boolean[0]);
                            }
                        } else {
                            SyncUtils.log("CommonHttpUtils", "Force to log out for cleared cloud data !!!");
                            // The exception from forceLogout is caught here and code ends up
                            // 401001 either way, but it only appears in the log line after
                            // onSuccess.
                            try {
                                forceLogout();
                                code = 401001;
                            } catch (Exception e) {
                                code = 401001;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (callback != null) {
                    callback.onSuccess(result, headerMap);
                }
                // The log line is written after the callback, so it also records the 401001 set by
                // a forced logout.
                SyncUtils.log("CommonHttpUtils", method + ": result:" + result + "---url:" + urlStr + " ---responseCode=" + code);
            } else {
                if (!method.equals("HEAD")) {
                    result = "gzip".equals(conn.getContentEncoding()) ? readString(new GZIPInputStream(conn.getErrorStream()), "UTF-8") : readString(conn.getErrorStream(), "UTF-8");
                } else {
                    result = null;
                }
                JSONObject resObj2 = new JSONObject(result);
                if (!resObj2.isNull("code")) {
                    int errno2 = resObj2.getInt("code");
                    if (!ErrorCodeResolver.isSessionError(errno2)) {
                        if (ErrorCodeResolver.isTicketInvalid(errno2)) {
                            SyncUtils.log("CommonHttpUtils", "password reset, need re-login " + resObj2);
                            SmartisanAccountManager.getInstance((Context) null).notifyAccountError(errno2);
                            ImageTaskManager.getInstance().clearTasks();
                            return;
                        }
                        if (errno2 == 1301) {
                            SyncUtils.log("CommonHttpUtils", "doHttp, error, device invalid");
                            SmartisanAccountManager.getInstance(context).setPinRegistered(false);
                            SyncUtils.logoutAccount(context, 7, new boolean[0]);
                        }
                    } else {
                        SyncUtils.log("CommonHttpUtils", "Force to log out for cleared cloud data !!!");
                        code = 401001;
                        forceLogout();
                    }
                }
                // Unlike doHttpInCurrentThread, a 400 is included here too, so any 4xx status
                // becomes onError(401001, body) after a forced logout.
                if (code / 100 == 4) {
                    code = 401001;
                    forceLogout();
                }
                // every other error response is reported through onError
                throw new Exception();
            }
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            SyncUtils.log("CommonHttpUtils", e.getMessage());
            if (e.getMessage() != null && e.getMessage().contains("ExtCertPathValidatorException")) {
                if (callback != null) {
                    callback.onError(9001, result);
                }
            } else if (callback != null) {
                callback.onError(9002, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SyncUtils.log("CommonHttpUtils", e.getMessage());
            if (callback != null) {
                callback.onError(code, result);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                    // Each request that opened a connection blocks its thread for one second and
                    // then requests a garbage collection. On the background path this delays the
                    // runner thread, not the caller.
                    Thread.sleep(1000L);
                    System.gc();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs on the calling thread through the gzip path. A null or empty ticket or local version is
     * dropped by addCommonHeaders.
     */
    public static void postJson(Context context, String urlStr, JSONObject params, RequestCallback3 callback, String ticket, String localVersion) throws Exception {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Ticket", ticket);
        headers.put("Local-Version", localVersion);
        headers.put("Content-type", "application/json");
        addCommonHeaders(urlStr, headers);
        doHttpInCurrentThread(context, "POST", urlStr, params, callback, headers);
    }

    /**
     * Same as postJson with PUT, except that Local-Version is added only when it is non-empty.
     */
    public static void putJson(Context context, String urlStr, JSONObject params, RequestCallback3 callback, String ticket, String localVersion) throws Exception {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Ticket", ticket);
        if (!TextUtils.isEmpty(localVersion)) {
            headers.put("Local-Version", localVersion);
        }
        headers.put("Content-type", "application/json");
        addCommonHeaders(urlStr, headers);
        doHttpInCurrentThread(context, "PUT", urlStr, params, callback, headers);
    }

    /**
     * Sends the JSON with the PUT method on a background thread through doHttp, so the callback is
     * invoked from that thread.
     */
    public static void patchJson(Context context, String urlStr, JSONObject params, RequestCallback3 callback, String ticket, String localVersion) throws Exception {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Ticket", ticket);
        if (!TextUtils.isEmpty(localVersion)) {
            headers.put("Local-Version", localVersion);
        }
        headers.put("Content-type", "application/json");
        addCommonHeaders(urlStr, headers);
        asyncDoHttpJson(context, "PUT", urlStr, params, callback, headers);
    }

    /**
     * Only the first language argument is used as Accept-Language; with none given, the header is
     * left out.
     */
    public static void postJsonWithLanguage(Context context, String urlStr, JSONObject params, RequestCallback3 callback, String ticket, String localVersion, String... language) throws Exception {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Ticket", ticket);
        headers.put("Local-Version", localVersion);
        headers.put("Content-type", "application/json");
        if (language.length > 0) {
            headers.put("Accept-Language", language[0]);
        }
        addCommonHeaders(urlStr, headers);
        asyncDoHttpJson(context, "POST", urlStr, params, callback, headers);
    }

    /**
     * DELETE is sent without a body, so doHttp enables output only for POST.
     */
    public static void deleteRequest(Context context, String urlStr, RequestCallback3 callback, String ticket, String localVersion) throws Exception {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Ticket", ticket);
        headers.put("Local-Version", localVersion);
        headers.put("Content-type", "application/json");
        addCommonHeaders(urlStr, headers);
        asyncDoHttpJson(context, "DELETE", urlStr, null, callback, headers);
    }

    /**
     * inCurrentThread selects the blocking gzip path. Otherwise the request runs later on the
     * background runner through doHttp, and this method returns at once.
     */
    public static void getRequest(Context context, String urlStr, RequestCallback3 callback, String ticket, String localVersion, boolean inCurrentThread) throws Exception {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Ticket", ticket);
        if (!TextUtils.isEmpty(localVersion)) {
            headers.put("Local-Version", localVersion);
        }
        headers.put("Content-type", "application/json");
        addCommonHeaders(urlStr, headers);
        if (inCurrentThread) {
            doHttpInCurrentThread(context, "GET", urlStr, null, callback, headers);
        } else {
            asyncDoHttpJson(context, "GET", urlStr, null, callback, headers);
        }
    }

    /**
     * The content type comes from the first suffix, with "png" as the default, so "jpeg" gives
     * image/jpeg. The raw bytes are gzipped on both paths, because asyncDoHttp also calls
     * doHttpInCurrentThread.
     */
    public static void putImage(Context context, String apiUrl, byte[] image, RequestCallback3 callback, String ticket, String localVersion, String md5, boolean inCurrentThread, String... imageSubfix) throws Exception {
        apiVersion = 2;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Ticket", ticket);
        if (!TextUtils.isEmpty(localVersion)) {
            headers.put("Local-Version", localVersion);
        }
        String imageSubfixTmp = imageSubfix.length == 0 ? "png" : imageSubfix[0];
        headers.put("Content-type", "image/" + imageSubfixTmp);
        headers.put("Content-MD5", md5);
        addCommonHeaders(apiUrl, headers);
        if (inCurrentThread) {
            doHttpInCurrentThread(context, "PUT", apiUrl, image, callback, headers);
        } else {
            asyncDoHttp(context, "PUT", apiUrl, image, callback, headers);
        }
    }

    /**
     * Adds the headers every request shares. The caller's headers are set first, so a shared
     * header with the same name replaces the caller's value.
     */
    private static void addCommonHeaders(String url, HashMap<String, String> headers) {
        headers.put("Accept-Encoding", "gzip");
        headers.put("Accept-Charset", "UTF-8");
        headers.put("Content-Encoding", "gzip");
        headers.put("User-Agent", SyncUtils.getUserAgent());
        headers.put("Features", "1");
        headers.put("Udid-Type", "did");
        headers.put("Udid", SyncUtils.getUdid(null));
        // Protocol-Time is sent only when its value parses to more than 1. A value that is not a
        // decimal number makes Long.valueOf throw, and the exception leaves the caller before any
        // request starts.
        if (Long.valueOf(SyncUtils.getProtocolTime()).longValue() > 1) {
            headers.put("Protocol-Time", SyncUtils.getProtocolTime());
        }
        headers.put("S-Ver", SyncUtils.getServerVersion(url));
        headers.put("App-Id", "3");
        headers.put("Date", SyncUtils.getDate());
        headers.put("Sdk-Version", "2");
        // headers with empty values are not sent
        ArrayList<String> removeKeys = new ArrayList<>();
        // The keys are copied first because removing entries while iterating the map's own key set
        // would throw ConcurrentModificationException.
        removeKeys.addAll(headers.keySet());
        for (String key : removeKeys) {
            if (TextUtils.isEmpty(headers.get(key))) {
                headers.remove(key);
            }
        }
    }

    /**
     * Every request uses the socket factory from SyncUtils instead of the platform default.
     */
    public static void configureSsl(HttpsURLConnection httpsConn) throws Exception {
        SSLSocketFactory mSocketFactory = SyncUtils.getSslSocketFactory();
        httpsConn.setSSLSocketFactory(mSocketFactory);
    }

    /**
     * Reads in 1 KB chunks until read returns -1. Both streams are closed only on that normal end,
     * and an exception during a read leaves them open.
     */
    public static byte[] readBytes(InputStream in) throws Exception {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            int count = in.read(buffer);
            if (count != -1) {
                out.write(buffer, 0, count);
            } else {
                byte[] buffer2 = out.toByteArray();
                out.close();
                in.close();
                return buffer2;
            }
        }
    }

    /**
     * Runs doHttpInCurrentThread on the background runner. The wrapper callback repeats the
     * session and ticket checks on successful bodies before forwarding every event to the caller's
     * callback, which must therefore be non-null.
     */
    private static void asyncDoHttp(final Context context, final String method, final String url, final Object data, final RequestCallback3 callback, final HashMap<String, String> headers) {
        BackgroundRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.doHttpInCurrentThread(context, method, url, data, new RequestCallback3() {
                        @Override
                        public void onSuccess(String result, HashMap<String, String> headers2) throws Exception {
                            // These checks run after the ones inside doHttpInCurrentThread have
                            // already run on the same body. A session error here removes the
                            // account again, this time with false.
                            try {
                                JSONObject resObj = new JSONObject(result);
                                int errno = resObj.getInt("errno");
                                if (ErrorCodeResolver.isSessionError(errno)) {
                                    SyncUtils.log("CommonHttpUtils", "Force to log out for cleared cloud data!!! " + resObj);
                                    SmartisanAccountManager.getInstance((Context) null).removeAccount(false, null, new Object[0]);
                                    ImageTaskManager.getInstance().clearTasks();
                                } else if (ErrorCodeResolver.isTicketInvalid(errno)) {
                                    SyncUtils.log("CommonHttpUtils", "password reset, need re-login " + resObj);
                                    SmartisanAccountManager.getInstance((Context) null).notifyAccountError(errno);
                                    ImageTaskManager.getInstance().clearTasks();
                                }
                            } catch (Exception e) {
                            }
                            // The body is forwarded even when it had no errno or was not JSON,
                            // because the parse error is ignored above.
                            callback.onSuccess(result, headers2);
                        }

                        @Override
                        public void onError(int code, String data2) throws Exception {
                            callback.onError(code, data2);
                        }

                        @Override
                        public void onStart(String url2) {
                            callback.onStart(url2);
                        }
                    }, headers);
                } catch (Exception e) {
                    // An exception that escapes doHttpInCurrentThread is only printed, so the
                    // caller's callback learns nothing of it.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The JSON twin of asyncDoHttp, routing to doHttp, so no gzip body and the token headers are
     * added. Its wrapper applies the same errno checks before forwarding.
     */
    private static void asyncDoHttpJson(final Context context, final String method, final String url, final JSONObject jsonObjectData, final RequestCallback3 callback, final HashMap<String, String> headers) {
        BackgroundRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.doHttp(context, method, url, jsonObjectData, new RequestCallback3() {
                        @Override
                        public void onSuccess(String result, HashMap<String, String> headers2) throws Exception {
                            try {
                                JSONObject resObj = new JSONObject(result);
                                int errno = resObj.getInt("errno");
                                if (ErrorCodeResolver.isSessionError(errno)) {
                                    SyncUtils.log("CommonHttpUtils", "Force to log out for cleared cloud data!!! " + resObj);
                                    SmartisanAccountManager.getInstance((Context) null).removeAccount(false, null, new Object[0]);
                                    ImageTaskManager.getInstance().clearTasks();
                                } else if (ErrorCodeResolver.isTicketInvalid(errno)) {
                                    SyncUtils.log("CommonHttpUtils", "password reset, need re-login " + resObj);
                                    SmartisanAccountManager.getInstance((Context) null).notifyAccountError(errno);
                                    ImageTaskManager.getInstance().clearTasks();
                                }
                            } catch (Exception e) {
                            }
                            callback.onSuccess(result, headers2);
                        }

                        @Override
                        public void onError(int code, String data) throws Exception {
                            callback.onError(code, data);
                        }

                        @Override
                        public void onStart(String url2) {
                            callback.onStart(url2);
                        }
                    }, headers);
                } catch (Exception e) {
                    // An exception that escapes doHttp is only printed here and never reaches the
                    // caller's callback.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes whichever stream getResponseStream returns, the error stream for failed statuses. A
     * failed close is logged and not rethrown.
     */
    public static void closeResponse(HttpURLConnection conn) {
        if (conn == null) {
            return;
        }
        InputStream inputStream = getResponseStream(conn);
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (Exception e) {
            SyncUtils.log("CommonHttpUtils", "close http connection inputstream exception : " + e.getMessage());
        }
    }
}
