/*
 * Posts a status with one picture. send fills the shared parameter map with the token, text and
 * coordinates, and stores the URL, picture path and listener in fields. It then starts an
 * AsyncTask whose background step hands them all to an upload utility under the form field "pic".
 * The listener hears the outcome from that utility, off the calling thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.mitara.notes.share.v2.weibo.ShareListener;
import com.mitara.notes.utils.HttpUploadUtility;

import java.util.HashMap;
import java.util.Map;

public class StatusUpdateRequest extends BaseWeiboRequest {

    private String url;
    private ShareListener callback;
    private final Map<String,String> params = new HashMap<String,String>();
    private String picPath = "";

    public StatusUpdateRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void send(String content, String picPath, String latitude, String longitude, ShareListener callback) {
        this.url = StatusApi.endpoints.get(4);
        this.callback = callback;
        this.picPath = picPath;
        // Clearing first drops values left by an earlier call before the four keys are written
        // again.
        params.clear();
        params.put("access_token", accessToken.getAccessToken());
        params.put("status", content);
        params.put("lat", latitude);
        params.put("long", longitude);
        new SendTask().execute();
    }

    class SendTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            new HttpUploadUtility().uploadPicture(url,params,picPath,"pic",callback);
            return null;
        }
    }
}
