/*
 * Static helpers that build passport-host URLs and attach the common device parameters supplied by
 * AppLogHelper.
 */
package unnamed;

import com.draberen.applogdeviceid.AppLogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The passport host's URLs and the device parameters (aid, device id, install id…) every account request
 * carries.
 */
public class DeviceParams {
    /** "https://" + the passport host + path. */
    public static String buildUrl(String path) {
        return "https://" + ApiHosts.HOST + path;
    }

    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        // The false flag is passed to AppLogHelper unchanged.
        AppLogHelper.putCommonParams(params, false);
        return params;
    }

    public static String appendCommonParams(String url) {
        // Unlike getCommonParams, this passes true and returns a new url string instead of a map.
        return AppLogHelper.addCommonParams(url, true);
    }
}
