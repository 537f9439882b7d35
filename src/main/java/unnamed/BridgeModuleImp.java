/*
 * Exposes app features to a web page through bridge methods marked with @ApiMethod. The web-facing
 * names include app.fetch, view.open, view.close, appInfo, app.getAppInfo and app.logout. Async
 * methods answer through the ResultCallback3 they receive, while sync methods return a
 * BridgeResult directly. Opening and closing the web view is not done here: the code sends local
 * broadcasts with COM_SMARTISAN_NOTES_WEB_ACTION_* actions for a receiver to act on. Network work
 * goes through ApiRequestManager and AccountApiFactory. A network error code of -1005 triggers a
 * toast in both fetch and logout.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;

import com.bytedance.sdk.account.ApiCallback;
import com.draberen.applogdeviceid.AppLogHelper;
import com.draberen.common.accounts.UserInfo;
import com.draberen.libcommon.LogHelper;
import com.draberen.notes.R;
import com.draberen.updater.ToastHelper;
import com.mitara.notes.NotesApplication;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeModuleImp {

    private String TAG = "BridgeModuleImp";
    /**
     * Created lazily by the appInfo methods and then reused for later calls on this instance.
     */
    private UserInfo accountManager;

    /**
     * Flattens a JSONObject into string values. A null input yields an empty map. Nested values
     * become their JSON text, so {"a":1,"b":{"c":2}} gives a to "1" and b to "{"c":2}".
     */
    private HashMap<String, String> toStringMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> iternal = json.keys();
        while (iternal.hasNext()) {
            String key = iternal.next();
            map.put(key, json.opt(key).toString());
        }
        return map;
    }

    @ApiMethod(value = "app.fetch", mode = "ASYNC")
    public void fetch(@ParamMarker2 final ResultCallback3 callback,
                      @Param(value = "url") String url,
                      @Param(value = "method") String method,
                      @Param(value = "params") JSONObject params,
                      @Param(value = "data") JSONObject data,
                      @Param(value = "needCommonParams") Boolean needCommonParams,
                      @Param(value = "fetch_type") String fetchType) {
        // Only url and params reach the request; method, data, needCommonParams and fetch_type are
        // accepted but not read here.
        HashMap<String, String> map = toStringMap(params);

        ApiRequestManager.getInstance().requestSimple(url, map, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                handleResult(result);
            }

            @Override
            public void onError(CommonResult apiResult, int i) {
                handleError(apiResult, i);
            }

            // On success the page receives {"status": errorCode, "response": resultJson}. Failures
            // pass errorCode and errorMsg straight through, and -1005 additionally shows the
            // network error toast first.
            public void handleResult(CommonResult result) {
                if (result.success) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status",result.errorCode);
                        json.put("response",result.resultJson);
                        callback.onResult(BridgeResult.Companion.success(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(result.errorCode == -1005){
                    ToastHelper.show(NotesApplication.getAppContext(), NotesApplication.getAppContext().getString(R.string.network_error_message));
                    callback.onResult(BridgeResult.Companion.failure(result.errorCode, result.errorMsg));
                }else{
                    callback.onResult(BridgeResult.Companion.failure(result.errorCode, result.errorMsg));
                }
            }

            public void handleError(CommonResult result, int action) {
                callback.onResult(BridgeResult.Companion.failure(result.errorCode, result.errorMsg));
            }
        });
    }


    /**
     * Runs synchronously: it returns SUCCESS as soon as the broadcast is sent, without waiting for
     * a receiver, and callback is not used.
     */
    @ApiMethod(value = "view.open", mode = "SYNC")
    public BridgeResult open(@ParamMarker2 final ResultCallback3 callback,
                             @Param(value = "url") String url
    ) {
        Intent intent = new Intent("COM_SMARTISAN_NOTES_WEB_ACTION_OPEN");
        intent.putExtra("url",url);
        LocalBroadcastHelper.getInstance(NotesApplication.getAppContext()).sendBroadcast(intent);
        BridgeResult result = BridgeResult.Companion.create();
        result.setCode(BridgeResult.BridgeResultCode.SUCCESS.getValue());
        return result;
    }

    @ApiMethod(value = "view.close", mode = "SYNC")
    public BridgeResult close(@ParamMarker2 final ResultCallback3 callback) {
        Intent intent = new Intent("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE");
        LocalBroadcastHelper.getInstance(NotesApplication.getAppContext()).sendBroadcast(intent);
        BridgeResult result = BridgeResult.Companion.create();
        result.setCode(BridgeResult.BridgeResultCode.SUCCESS.getValue());
        return result;
    }


    /**
     * Builds the same payload as getAppInfo1 and is registered under the older name appInfo.
     * versionCode and appVersion are fixed literals rather than read from the package, so they
     * must be updated by hand.
     */
    @ApiMethod(value = "appInfo", mode = "ASYNC")
    public void getAppInfo(@ParamMarker2 ResultCallback3 callback) {
        try {
            if (accountManager == null) {
                accountManager = new UserInfo();
            }
            JSONObject data = new JSONObject();
            data.put("aid", AppLogHelper.getAppId());
            data.put("user_id", accountManager.getUid());
            data.put("device_id", AppLogHelper.getDid());
            data.put("versionCode", 63);
            data.put("appVersion", "3.8.5");
            // os_version is the numeric API level, e.g. 33, not a release string.
            data.put("os_version", Build.VERSION.SDK_INT);
            data.put("device_model", Build.MODEL);
            data.put("appName", NotesApplication.getAppContext().getResources().getString(R.string.new_notes_name));
            data.put("device_type", "android");
            BridgeResult result = BridgeResult.Companion.withData(data,null);
            callback.onResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicate of getAppInfo, registered under the app.getAppInfo name; a change to one payload
     * should be mirrored in the other.
     */
    @ApiMethod(value = "app.getAppInfo", mode = "ASYNC")
    public void getAppInfo1(@ParamMarker2 ResultCallback3 callback) {
        try {
            if (accountManager == null) {
                accountManager = new UserInfo();
            }
            JSONObject data = new JSONObject();
            data.put("aid", AppLogHelper.getAppId());
            data.put("user_id", accountManager.getUid());
            data.put("device_id", AppLogHelper.getDid());
            data.put("versionCode", 63);
            data.put("appVersion", "3.8.5");
            data.put("os_version", Build.VERSION.SDK_INT);
            data.put("device_model", Build.MODEL);
            data.put("appName", NotesApplication.getAppContext().getResources().getString(R.string.new_notes_name));
            data.put("device_type", "android");
            BridgeResult result = BridgeResult.Companion.withData(data,null);
            callback.onResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports its outcome only through side effects: success broadcasts the close action, -1005
     * shows the network error toast, and any other failure toasts the server message.
     */
    @ApiMethod(value = "app.logout", mode = "ASYNC")
    public void logout(@ParamMarker2 ResultCallback3 callback) {
        AccountApiFactory.getInstance().logout("user_logout", null, new Callback<ApiResponse>() {
            @Override
            public void dispatch(ApiResponse result) {
                if (result.success) {
                    LogHelper.log("logout success = ");
                    Intent intent = new Intent("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE");
                    LocalBroadcastHelper.getInstance(NotesApplication.getAppContext()).sendBroadcast(intent);
                } else if(result.errorCode == -1005){
                    ToastHelper.show(NotesApplication.getAppContext(), NotesApplication.getAppContext().getString(R.string.network_error_message));
                }else{
                    ToastHelper.show(NotesApplication.getAppContext(), result.message);
                }
            }
        });
    }
}
