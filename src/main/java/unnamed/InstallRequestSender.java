/*
 * Wraps AppLog's network client so that each request made by the install component is reported to
 * AppLog's network inspector before it is sent, and its reply after it returns. Each call makes a
 * random UUID session id that links the request event to the response event. If the client throws,
 * the exception propagates and no response event is logged.
 */
package unnamed;

import android.text.TextUtils;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.bdinstall.NetworkClient;
import com.bytedance.bdinstall.ResponseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * <pre>网络客户端包装类，在发送最终网络请求之前与之后插入AppLog 请求 & 响应事件</pre>
 * <pre>Wrapper of the network client, Insert AppLog event before and after the network requests</pre>
 */
public class InstallRequestSender implements NetworkClient {

    /**
     * All four request methods go through this instance's getNetworkClient() client, so the events logged
     * here wrap exactly the calls that client makes.
     */
    private final AppLogInstance appLog;

    /**
     * All four request methods use this instance's network client and inspector.
     */
    public InstallRequestSender(AppLogInstance appLog) {
        this.appLog = appLog;
    }

    @Override
    public String post(String url, Map<String, String> map) throws Exception {
        // prepareHeaders returns the map unchanged, so the client gets exactly the caller's
        // headers.
        map = prepareHeaders(url, map);
        String s = logRequestEvent(url, map);
        String result = appLog.getNetworkClient().post(url, map);
        logResponse(s, result);
        return result;
    }

    @Override
    public String postBytesWithHeaders(String uri, byte[] data, Map<String, String> headers) throws Exception {
        headers = prepareHeaders(uri, headers);
        String sessionId = logRequestEventWithBody(uri, data, headers);
        String result = appLog.getNetworkClient().postBytesWithHeaders(uri, data, headers);
        logResponse(sessionId, result);
        return result;
    }

    @Override
    public String postBytesWithType(String url, byte[] data, String type) throws Exception {
        // This map exists only for the inspector and holds Content-Type when a type is given; the
        // client itself receives the type string.
        Map<String, String> headers = new HashMap<>(2);
        if (!TextUtils.isEmpty(type)) {
            headers.put("Content-Type", type);
        }
        String sessionId = logRequestEventWithBody(url, data, headers);
        String result = appLog.getNetworkClient().postBytesWithType(url, data, type);
        logResponse(sessionId, result);
        return result;
    }

    @Override
    public byte[] sendBytes(String uri, byte[] data, Map<String, String> headers) throws ResponseException {
        headers = prepareHeaders(uri, headers);
        String sessionId = logRequestEventWithBody(uri, data, headers);
        byte[] result = appLog.getNetworkClient().sendBytes(uri, data, headers);
        // The reply bytes are decoded with the platform default charset for logging only; a null
        // reply is logged as empty, which means code -1.
        logResponse(sessionId, null == result ? "" : new String(result));
        return result;
    }

    private String logRequestEvent(String url, Map<String, String> headers) {
        String session = UUID.randomUUID().toString();
        appLog.getNetworkInspector().onRequest(url, session, null, 0, headers);
        return session;
    }

    private String logRequestEventWithBody(String url, byte[] body, Map<String, String> headers) {
        String session = UUID.randomUUID().toString();
        JSONObject jsonBody = null;
        try {
            // A body that is null or not JSON leaves jsonBody null. Type 1 still marks that the
            // request had a body, while requests without one are logged with type 0.
            jsonBody = new JSONObject(new String(body));
        } catch (Throwable ignore) {}
        appLog.getNetworkInspector().onRequest(url, session, jsonBody, 1, headers);
        return session;
    }

    private void logResponse(String sessionId, String body) {
        // Empty responses are logged with code -1 and a fixed message
        // instead of status 200.
        if (!TextUtils.isEmpty(body)) {
            try {
                // Logged as 200 whenever the body is non-empty, since only the body is known here;
                // encoding failures are swallowed.
                appLog.getNetworkInspector().onResponse(sessionId, 200, body.getBytes("UTF-8"), null);
            } catch (Throwable ignore) {}
        } else {
            appLog.getNetworkInspector().onResponse(sessionId, -1, null, "BDInstall get response empty");
        }
    }

    private Map<String, String> prepareHeaders(String uri, Map<String, String> headers) {
        return headers;
    }

}
