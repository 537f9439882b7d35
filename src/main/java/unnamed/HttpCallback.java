/*
 * Notified when an HTTP request starts, fails with a code, or ends with its body and headers.
 */
package unnamed;

import java.util.HashMap;

public interface HttpCallback {

    public void onStart(String url);

    public void onError(int errorCode, String rt) throws Exception;

    public void onEnd(String rt, HashMap<String, String> headers) throws Exception;
}
