/*
 * Creates the WeChat SDK API object and registers the app ID with it at construction, then answers
 * whether the WeChat app is installed.
 */
package unnamed;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatApi {
    private IWXAPI api;
	
	public WeChatApi(Context context){

        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public boolean isWeChatInstalled(){
        return api.isWXAppInstalled();
    }

}
