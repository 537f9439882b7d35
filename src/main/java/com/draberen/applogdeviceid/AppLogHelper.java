/*
 * Wraps the AppLog analytics library in static helpers. init reads the channel from manifest
 * meta-data, configures and starts AppLog, and registers an observer. The observer copies each
 * loaded or remote device id into AppLogDeviceIdAgent and notifies registered
 * OnDeviceConfigUpdateListeners when a remote id arrives. The event helpers turn their inputs into
 * a JSONObject and forward it to AppLog.onEventV3. The id and common-parameter helpers delegate to
 * AppLog, so they depend on init having run first.
 */
package com.draberen.applogdeviceid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.bdinstall.HeaderRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogHelper {
    private static final String TAG = "AppLogHelper";
    /**
     * Set to true only after init has registered the observer; isApplogInited reports it.
     */
    private static boolean ApplogInited = false;

    private static String channel = "00000";

    private static ArrayList<OnDeviceConfigUpdateListener> mOnDeviceConfigUpdateListenerList = new ArrayList<OnDeviceConfigUpdateListener>();

    public static void init(Context context) {
        Log.d(TAG, "init");

        // If the "AppChannel" meta-data entry is missing, the chained call throws, the exception
        // is caught, and channel keeps its default.
        try {
            channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("AppChannel").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The app id comes from BuildConfig as a string and the channel from the lookup above. All
        // settings, including the global setEncryptAndCompress switch, are applied before
        // AppLog.init.
        InitConfig config = new InitConfig(String.valueOf(BuildConfig.APP_ID), channel);
        config.setAppName("notes_stone");
        config.setUriConfig(0);
        config.setAutoStart(true);
        config.setLogEnable(true);

        AppLog.setEncryptAndCompress(false);

        AppLog.init(context, config);
        AppLog.setLogHost(true, "https://log.bytedance.net");

        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String newId, String olInstallId, String installId) {
                // This is the only place, together with onRemoteIdGet, that feeds the device id
                // into AppLogDeviceIdAgent.
                Log.d(TAG, " onIdLoaded did: " + newId);
                AppLogDeviceIdAgent.getInstance().setDid(newId);
            }

            @Override
            public void onRemoteIdGet(boolean changed, String oldDeviceId, String newDeviceId,
                    String oldInstallId, String newInstallId, String oldSsid, String newSsid) {
                Log.d(TAG, " onRemoteIdGet did: " + newDeviceId + " old did: " + oldDeviceId);
                // The agent is updated before the listeners run, so a listener that reads
                // AppLogDeviceIdAgent.getDid sees the new id.
                AppLogDeviceIdAgent.getInstance().setDid(newDeviceId);
                for (OnDeviceConfigUpdateListener l : mOnDeviceConfigUpdateListenerList
                        ) {
                    l.onRemoteIdGet();
                }
            }

            @Override
            public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {

            }

            public void onAbVidsChange(String s, String s1) {

            }

            public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {

            }
        });
        ApplogInited = true;
    }

    public static boolean isApplogInited() {
        return ApplogInited;
    }

    public static void reportEvent(String event) {
        reportEvent(event, new JSONObject());
    }

    public static void reportEvent(String event, String key, int value) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        reportEvent(event, jsonObject);
    }

    public static void reportEvent(String event, Map<String, Object> params) {
        // A null map sends nothing. A JSONException during copying also sends nothing, so no
        // partial event is reported.
        if (params == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                // Each map entry is copied into the JSON object under the same key.
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        reportEvent(event, jsonObject);
    }

    /**
     * Every reportEvent overload ends here.
     */
    public static void reportEvent(String event, JSONObject params) {
        AppLog.onEventV3(event, params);
    }

    public static String getDid() {
        return AppLog.getDid();
    }

    public static String getChannel() {
        return channel;
    }

    public static String getAppId() {
        return AppLog.getAppId();
    }

    public static void setUserId(long id) {
        AppLog.setUserId(id);
    }

    /**
     * AccountInitializer's sync config reads its install id through this method.
     */
    public static String getInstallId() {
        return AppLog.getIid();
    }

    public static String getClientUDID() {
        return AppLog.getClientUdid();
    }


    /**
     * Duplicates, judged by equals, are ignored, so a listener registered twice is notified only
     * once per remote id.
     */
    public static void addOnDeviceConfigUpdateListener(OnDeviceConfigUpdateListener l) {
        if (!mOnDeviceConfigUpdateListenerList.contains(l)) {
            mOnDeviceConfigUpdateListenerList.add(l);
        }
    }

    /**
     * Uses the context held by AppLog, so it relies on init having run first.
     */
    public static String addCommonParams(String url, boolean isGetMethod) {
        return AppLog.addNetCommonParams(getContext(), url, isGetMethod, HeaderRequest.L0);
    }

    public static Context getContext() {
        return AppLog.getContext();
    }

    public static void putCommonParams(Map<String, String> params, boolean isGetMethod) {
        AppLog.putCommonParams(getContext(), params, isGetMethod, HeaderRequest.L0);
    }


    /**
     * Called from onRemoteIdGet after the new device id has been stored in AppLogDeviceIdAgent.
     */
    public interface OnDeviceConfigUpdateListener {
        void onRemoteIdGet();
    }
}
