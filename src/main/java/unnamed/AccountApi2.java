/*
 * Contract for generic passport requests by url; the options form adds extra parameters and a
 * force flag.
 */
package unnamed;

import java.util.Map;

/**
 * Plain passport calls on any url, answered as a CommonResult.
 */
public interface AccountApi2 {
    void requestWithOptions(String url, Map<String, String> params, Map<String, String> extraParams, boolean force, Callback<CommonResult> callback);

    void requestSimple(String url, Map<String, String> params, Callback<CommonResult> callback);
}
