/*
 * Sets up the app's services once a device id exists. Callers use the singleton's collectDeviceId;
 * it either finishes setup right away with a non-empty id, or registers a one-time listener that
 * retries with the id AppLogHelper later supplies. completeInit brings up networking, logging,
 * accounts, sync and push, reports usage events, and only then sets the initialized flag and tells
 * the inherited listener the id is ready. While that flag is false and wifi is up, each call
 * repeats the AppLogHelper check and crash-reporter setup; without wifi, or once initialized, the
 * call only reports failure to the listener.
 */
package com.draberen.notes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.NetworkClient;
import com.bytedance.crash.O0000Oo0;
import com.bytedance.crash.O0000o;
import com.draberen.account.AccountInitializer;
import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.draberen.applogdeviceid.AppLogHelper;
import com.draberen.applogdeviceid.NoteNetworkClient;
import com.draberen.applogdeviceid.TTNetHelper;
import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.push.PushClient;
import com.draberen.common.sync.SyncManager;
import com.draberen.libcommon.LogInitializer;
import com.mitara.notes.DeviceIdCollector;
import com.mitara.notes.DeviceIdManager;
import com.mitara.notes.share.v2.weibo.WeiboManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequestHelper;
import unnamed.NotesStorage;
import unnamed.SurveyInitializer;
import unnamed.SyncUtils;
import unnamed.Tracker;

public class AppInitializer extends DeviceIdCollector{
    /**
     * Set only at the end of completeInit, after every subsystem has started; isDeviceIdSaved
     * exposes it and collectDeviceId uses it to skip repeat setup.
     */
    private boolean initialized = false;
    /**
     * Guards against adding a second device-config listener when collectDeviceId is called again
     * before any id has arrived.
     */
    private boolean listenerRegistered = false;
    private static AppInitializer instance;

    private AppInitializer() {

    }

    /**
     * Lazily creates the single shared instance on first call; every later call returns that same
     * object.
     */
    public static AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    private boolean isLoggedIn(Context context){
        return SmartisanAccountManager.getInstance(context).hasAccount();
    }

    /**
     * An empty id returns at once, so neither the sync manager nor the push client is touched
     * until a real id exists.
     */
    private void notifySyncProgress(Context context, String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        // init SyncManager after got deviceId
        SyncManager.getInstance().init(context, 3, "com.draberen.notes.sync.Progress", did);
        // Sends the current login state together with the id, then reconnects push so the new
        // state is used.
        PushClient.getInstance(context).notifySwitchChanged(isLoggedIn(context), did);
        PushClient.getInstance(context).reconnect();
    }

    @Override
    public void collectDeviceId(Context context, String deviceId) {
        WeiboManager.init(context);
        NotesStorage.init(context);
        // Without wifi, or after a finished run, the listener hears onDeviceIdFailed and nothing
        // further starts; a later call is needed to retry.
        if (!initialized && HttpRequestHelper.isWifiAvailable(context)) {
            Log.d("RlsInitter", "init");
            if (!AppLogHelper.isApplogInited()) {
                AppLogHelper.init(context);
            }
            initCrashReporter(context);
            if (!TextUtils.isEmpty(deviceId)) {
                Log.d("RlsInitter", "realInit");
                completeInit(context, deviceId);
            } else if (!listenerRegistered) {
                listenerRegistered = true;
                Log.d("RlsInitter", "AppLogHelper.addOnDeviceConfigUpdateListener");
                // The callback reads the id from AppLogHelper at the time it fires rather than
                // using the empty deviceId passed in here.
                AppLogHelper.addOnDeviceConfigUpdateListener(() -> initWithDeviceId(context));
            }
        } else {
            if (null != listener) {
                listener.onDeviceIdFailed();
            }
        }
    }

    /**
     * Runs from the AppLogHelper listener; the initialized check stops a second full setup if
     * collectDeviceId already finished one in the meantime.
     */
    private void initWithDeviceId(Context context) {
        if (!initialized) {
            completeInit(context, AppLogHelper.getDid());
        }
    }

    /**
     * An empty id does nothing, leaving initialized false and the listener unnotified. The order
     * matters: the device id is stored before the network and account layers start, and the flag
     * and onDeviceIdReady come last, so a caller told the id is ready sees every subsystem already
     * started.
     */
    private void completeInit(Context context, String deviceId){
        if (!TextUtils.isEmpty(deviceId)) {
            DeviceIdManager.getInstance().collectDeviceId(context, deviceId);
            TTNetHelper.init(context);
            NetworkClient.setDefault(new NoteNetworkClient());
            LogInitializer.initLogger(context);
            AccountInitializer.getInstance().init(context);
            notifySyncProgress(context, deviceId);
            reportUserStats(context);
            new SurveyInitializer().init(context);
            initialized = true;
            if (null != listener) {
                listener.onDeviceIdReady();
            }
        }
    }

    /**
     * Hands O0000o.O000000o an object whose methods return a fixed configuration map, the id from
     * AppLogDeviceIdAgent, and null or zero for the remaining values; O0000o.O00000Oo() is then
     * called after that registration.
     */
    private void initCrashReporter(Context context) {
        O0000o.O000000o(context, new O0000Oo0() {
            @Override
            public List<String> O00000oo() {
                return null;
            }

            @Override
            public Map<String, Object> O000000o() {
                Map<String, Object> config = new HashMap<String, Object>();
                config.put("aid", 1883);
                config.put("update_version_code", 0);
                config.put("version_code", 63);
                config.put("app_version", "3.8.5");
                config.put("channel", "huawei");
                return config;
            }

            @Override
            public String O00000Oo() {
                return AppLogDeviceIdAgent.getInstance().getDid();
            }

            @Override
            public String O00000o() {
                return null;
            }

            @Override
            public long O00000o0() {
                return 0;
            }

            @Override
            public Map<String, Integer> O00000oO() {
                return null;
            }
        });
        O0000o.O00000Oo();
    }

    public void setDeviceIdCallback(DeviceIdCallback callback) {
        // Stores the callback through the inherited setListener, which is where onDeviceIdReady
        // and onDeviceIdFailed are sent.
        setListener(callback);
    }

    @Override
    public boolean isDeviceIdSaved() {
        // True only after completeInit has run with a non-empty id.
        return initialized;
    }

    /**
     * Reports one value event each for password, footer state and language, then one cloud_service
     * JSON event describing login and sync settings.
     */
    private void reportUserStats(Context context){
        boolean hasPwd =! TextUtils.isEmpty(AppPreferences.getAppPassword(context));
        Tracker.reportEventValue("second_verify", "second_verify", hasPwd? 1: 0);//加密笔记记录
        if (AppPreferences.isFooterNormal(context)) {//随手记显示状态
            Tracker.reportEventValue("note_foot", "foot_type", 1);
        } else {
            Tracker.reportEventValue("note_foot", "foot_type", 2);
        }
        int language = AppPreferences.getLocaleLanguage(context);//语言格式记录
        // Stored values 0 to 5 are reported shifted up by one, so 2 is sent as 3; any other value
        // sends no Language event.
        switch (language) {
            case 0:
                Tracker.reportEventValue("Language", "language", 1);
                break;
            case 1:
                Tracker.reportEventValue("Language", "language", 2);
                break;
            case 2:
                Tracker.reportEventValue("Language", "language", 3);
                break;
            case 3:
                Tracker.reportEventValue("Language", "language", 4);
                break;
            case 4:
                Tracker.reportEventValue("Language", "language", 5);
                break;
            case 5:
                Tracker.reportEventValue("Language", "language", 6);
                break;
        }

        SmartisanAccountManager accountManager = SmartisanAccountManager.getInstance(context);//同步信息记录
        JSONObject jo = new JSONObject();
        // With no account, all three fields are reported as 0 without asking the sync settings.
        if (accountManager == null || !accountManager.hasAccount()) {
            try {
                jo.put("login_status", 0);
                jo.put("sync_status", 0);
                jo.put("wifi_sync_status", 0);
                Tracker.reportEvent("cloud_service", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            boolean isSyncOpen = accountManager.isSyncEnabled(3);
            try {
                jo.put("login_status", 1);
                jo.put("sync_status", isSyncOpen? 1: 0);
                // Wi-Fi-only sync is read only when sync is enabled; with sync off it is reported
                // as 0 whatever the stored setting is.
                boolean isWifiOnlyOpen = isSyncOpen? SyncUtils.getWifiSyncState(context, 8) : false;
                jo.put("wifi_sync_status", isWifiOnlyOpen? 1: 0);
                Tracker.reportEvent("cloud_service", jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
