/*
 * Holds the context, app key and OAuth access token that Weibo request subclasses read through
 * protected fields; the constructor only stores them.
 */
package unnamed;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public abstract class BaseWeiboRequest {

    private static final String TAG="aba";
    protected Context context;
    protected String appKey;
    protected Oauth2AccessToken accessToken;


    public BaseWeiboRequest(Context context, String appKey, Oauth2AccessToken accessToken){
        this.context = context;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }
}
