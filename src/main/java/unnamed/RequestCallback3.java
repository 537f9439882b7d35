/*
 * Receives an HTTP request's start, its error code, or its body and response headers.
 */
package unnamed;

import java.util.HashMap;

public interface RequestCallback3 {
   void onStart(String url);

   void onError(int errorCode, String errorInfo) throws Exception;

   void onSuccess(String result, HashMap<String, String> headers) throws Exception;
}
