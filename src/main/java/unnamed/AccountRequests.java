package unnamed;

import com.bytedance.sdk.account.O00000o;
import com.ss.android.O0000O0o;
import com.ss.android.O0000OOo;

import java.util.List;
import java.util.Map;

/**
 * Thin static wrappers that fetch the account API client from AppContext on every call and forward
 * to it.
 */
public class AccountRequests {

    public static O0000OOo request(int requestType, String url, List<O0000O0o> paramList) throws Exception {
        O00000o apiClient = AppContext.getInstance().getAccountApi();
        // With no client registered, each overload returns null instead of throwing, so callers
        // must null-check the result.
        if (apiClient == null) {
            return null;
        }
        return apiClient.O000000o(requestType, url, paramList);
    }

    public static O0000OOo request(int requestType, String url, Map<String, String> headerMap, String key, String value, List<O0000O0o> paramList) throws Exception {
        O00000o apiClient = AppContext.getInstance().getAccountApi();
        if (apiClient == null) {
            return null;
        }
        return apiClient.O000000o(requestType, url, headerMap, key, value, paramList);
    }

    public static O0000OOo request(int requestType, String url, Map<String, String> headerMap, List<O0000O0o> paramList) throws Exception {
        O00000o apiClient = AppContext.getInstance().getAccountApi();
        if (apiClient == null) {
            return null;
        }
        return apiClient.O000000o(requestType, url, headerMap, paramList);
    }
}
