package unnamed;

import android.content.Intent;
import android.os.Build;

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
    private UserInfo accountManager;

    private HashMap<String, String> toStringMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> iternal = json.keys();
        while (iternal.hasNext()) {
            String key = iternal.next();
            map.put(key, json.opt(key).toString());
        }
        return map;
    }

    @BridgeMethod(value = "app.fetch", sync = "ASYNC")
    public void fetch(@ParamMarker2 final ResultCallback3 callback,
                      @BridgeParam(value = "url") String url,
                      @BridgeParam(value = "method") String method,
                      @BridgeParam(value = "params") JSONObject params,
                      @BridgeParam(value = "data") JSONObject data,
                      @BridgeParam(value = "needCommonParams") Boolean needCommonParams,
                      @BridgeParam(value = "fetch_type") String fetchType) {
        HashMap<String, String> map = toStringMap(params);

        ApiRequestManager.getInstance().requestSimple(url, map, new com.bytedance.sdk.account.O00000Oo() {
            @Override
            public void O00000oO(ApiResult result) {
                handleResult((CommonResult) result);
            }

            @Override
            public void O000000o(ApiResult apiResult, int i) {
                handleError((CommonResult) apiResult, i);
            }

            public void handleResult(CommonResult result) {
                if (result.success) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("status",result.status);
                        json.put("response",result.response);
                        callback.onResult(BridgeResult.Companion.success(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(result.status == -1005){
                    ToastHelper.show(NotesApplication.getAppContext(), NotesApplication.getAppContext().getString(R.string.network_error_message));
                }else{
                    callback.onResult(BridgeResult.Companion.failure(result.errorCode, result.errorMessage));
                }
            }

            public void handleError(CommonResult result, int action) {

            }
        });
    }


    @BridgeMethod(value = "view.open", sync = "SYNC")
    public BridgeResult open(@ParamMarker2 final ResultCallback3 callback,
                             @BridgeParam(value = "url") String url
    ) {
        Intent intent = new Intent("COM_SMARTISAN_NOTES_WEB_ACTION_OPEN");
        intent.putExtra("url",url);
        LocalBroadcaster.getInstance(NotesApplication.getAppContext()).sendBroadcast(intent);
        BridgeResult result = BridgeResult.Companion.create();
        result.setCode(BridgeResult.BridgeResultCode.SUCCESS.getValue());
        return result;
    }

    @BridgeMethod(value = "view.close", sync = "SYNC")
    public BridgeResult close(@ParamMarker2 final ResultCallback3 callback) {
        Intent intent = new Intent("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE");
        LocalBroadcaster.getInstance(NotesApplication.getAppContext()).sendBroadcast(intent);
        BridgeResult result = BridgeResult.Companion.create();
        result.setCode(BridgeResult.BridgeResultCode.SUCCESS.getValue());
        return result;
    }


    @BridgeMethod(value = "appInfo", sync = "ASYNC")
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

    @BridgeMethod(value = "app.getAppInfo", sync = "ASYNC")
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

    @BridgeMethod(value = "app.logout", sync = "ASYNC")
    public void logout(@ParamMarker2 ResultCallback3 callback) {
        AccountApiFactory.getInstance().logout("user_logout", null, new Callback<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse result) {
                if (result.success) {
                    LogHelper.log("logout success = ");
                    Intent intent = new Intent("COM_SMARTISAN_NOTES_WEB_ACTION_CLOSE");
                    LocalBroadcaster.getInstance(NotesApplication.getAppContext()).sendBroadcast(intent);
                } else if(result.status == -1005){
                    ToastHelper.show(NotesApplication.getAppContext(), NotesApplication.getAppContext().getString(R.string.network_error_message));
                }else{
                    ToastHelper.show(NotesApplication.getAppContext(), result.message);
                }
            }
        });
    }
}
