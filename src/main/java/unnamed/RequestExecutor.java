/*
 * Hands a request to the host app's networking; the reply comes back through the callback rather
 * than as a return value.
 */
package unnamed;

import java.util.Map;

/**
 * The app's network for the survey SDK: POSTs the body with the headers and hands back the reply.
 */
public interface RequestExecutor {
    void sendRequest(String url, Map<String, String> header, String body, ResponseCallback responseCallback)
            throws Exception;
}
