/*
 * Process-wide entry point that turns a URL and parameter maps into a CommonRequest and schedules
 * it at once, using the application context taken from AppContext when the single instance is
 * created.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public class ApiRequestManager implements AccountApi2 {

    private Context mContext;

    private ApiRequestManager() {
        mContext = AppContext.getInstance().getContext();
    }

    private static volatile AccountApi2 sInstance = null;

    /**
     * Double-checked locking on the volatile field creates the one instance lazily, so concurrent
     * first callers still share it.
     */
    public static AccountApi2 getInstance() {
        if (sInstance == null) {
            synchronized (ApiRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new ApiRequestManager();
                }
            }
        }
        return sInstance;
    }

    public void postRequest(String url, Map<String, String> params, Map<String, String> extraParams, Callback<CommonResult> callback) {
        CommonRequest request = CommonRequest.create(mContext, url, params, extraParams, callback);
        request.scheduleCallback();
    }

    @Override
    public void requestWithOptions(String url, Map<String, String> params, Map<String, String> extraParams, boolean force, Callback<CommonResult> callback) {
        CommonRequest request = CommonRequest.createWithOptions(mContext, url, params, extraParams, force, callback);
        request.scheduleCallback();
    }

    @Override
    public void requestSimple(String url, Map<String, String> params, Callback<CommonResult> callback) {
        // The given map is passed as request parameters with no query map, through postRequest,
        // whose factory always builds a GET.
        postRequest(url, null, params, callback);
    }
}
