/*
 * Weibo request type that adds to the base token fields a static SparseArray, filled once when the
 * class loads, mapping keys 0, 1 and 2 to user endpoint URLs.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class UserInfoRequest extends BaseWeiboRequest {


    private static final SparseArray<String> endpoints = new SparseArray<String>();
    static {
        endpoints.put(0, "https://api.weibo.com/2/users/show.json");
        endpoints.put(1,"https://api.weibo.com/2/users/domain_show.json");
        endpoints.put(2,"https://api.weibo.com/2/users/counts.json");
    }

    public UserInfoRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }
}
