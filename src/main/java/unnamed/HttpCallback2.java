/*
 * Receives events from HttpRequester.request: onStart before the GET, then onError with a code or
 * onSuccess with the body and headers.
 */
package unnamed;

import java.util.HashMap;

public interface HttpCallback2 {
    public void onError(int responseCode, String errorMsg) throws Exception;

    public void onStart(String url);

    public void onSuccess(String respContent, HashMap<String, String> respHeadFields) throws Exception;
}
