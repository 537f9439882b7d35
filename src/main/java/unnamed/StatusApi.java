/*
 * Weibo request type with a static SparseArray that maps slot numbers to endpoint URLs. Only slot
 * 4 is filled, so get on any other slot returns null.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** Weibo statuses API: endpoints by slot (4: post a status with a picture) and the token used. */
public class StatusApi extends BaseWeiboRequest {
    public static final SparseArray<String> endpoints = new SparseArray<String>();

    static {
        endpoints.put(4, "https://api.weibo.com/2/statuses/share.json");
    }

    public StatusApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }
}
