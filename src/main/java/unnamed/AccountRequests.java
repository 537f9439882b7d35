/*
 * Forwards account network requests to the ApiClient held by the AppContext singleton, through
 * three overloads that differ only in which client method they reach: requestPlain for bare
 * parameters, requestWithSign when headers plus an extra key and value are given, and
 * requestWithMap when only headers are added. Each overload looks up the client on every call and
 * returns null when none is set, so callers must check for null. Exceptions thrown by the client
 * propagate unchanged.
 */
package unnamed;

import com.bytedance.sdk.account.ApiClient;
import com.ss.android.NameValuePair;
import com.ss.android.NetworkResponse2;

import java.util.List;
import java.util.Map;

public class AccountRequests {

    public static NetworkResponse2 request(int requestType, String url, List<NameValuePair> paramList) throws Exception {
        ApiClient apiClient = AppContext.getInstance().getAccountApi();
        if (apiClient == null) {
            return null;
        }
        return apiClient.requestPlain(requestType, url, paramList);
    }

    public static NetworkResponse2 request(int requestType, String url, Map<String, String> headerMap, String key, String value, List<NameValuePair> paramList) throws Exception {
        ApiClient apiClient = AppContext.getInstance().getAccountApi();
        if (apiClient == null) {
            return null;
        }
        return apiClient.requestWithSign(requestType, url, headerMap, key, value, paramList);
    }

    public static NetworkResponse2 request(int requestType, String url, Map<String, String> headerMap, List<NameValuePair> paramList) throws Exception {
        ApiClient apiClient = AppContext.getInstance().getAccountApi();
        if (apiClient == null) {
            return null;
        }
        return apiClient.requestWithMap(requestType, url, headerMap, paramList);
    }
}
