/*
 * Acts as a DeviceIdCollector that starts the network, logging, account, sync, push and reporting
 * components once a device id is known. collectDeviceId always runs two init calls. It goes
 * further only while not yet initialized and while HttpRequestHelper.isWifiAvailable is true. If
 * it already has an id it runs realInit at once. Otherwise it registers, only once, for a
 * device-config update that runs realInit with the id read at that time. realInit sets initialized
 * and calls listener.onSuccess. Calls that skip setup call onSkip.
 */
package com.draberen.notet;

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

public class ReleaseInitializer extends DeviceIdCollector {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ReleaseInitializer instance;
    /**
     * Set only at the end of realInit, after every component has started. Once it is true, later
     * collectDeviceId calls take the skip branch and call onSkip.
     */
    private boolean initialized = false; // Track if SDKs are initialized
    /**
     * Ensures the device-config listener is added at most once, however many times collectDeviceId
     * runs without an id.
     */
    private boolean listenerRegistered = false;

    private ReleaseInitializer() {}

    public static ReleaseInitializer getInstance() {
        if (instance == null) {
            instance = new ReleaseInitializer();
        }
        return instance;
    }

    private boolean isAccountLoggedIn(Context context) {
        return SmartisanAccountManager.getInstance(context).hasAccount();
    }

    /**
     * An empty id returns before sync or push start. Push is told whether an account is logged in,
     * then reconnects.
     */
    private void initSyncAndPush(Context context, String did) {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        SyncManager.getInstance().init(context, 3, "com.draberen.notet.sync.Progress", did);
        PushClient.getInstance(context).notifySwitchChanged(isAccountLoggedIn(context), did);
        PushClient.getInstance(context).reconnect();
    }

    @Override
    public void collectDeviceId(Context context, String did) {
        // These two calls run on every call, before the checks below.
        WeiboManager.init(context);
        NotesStorage.init(context);
        if (!initialized && HttpRequestHelper.isWifiAvailable(context)) {
            Log.d("RlsInitter","init");
            // The AppLogHelper init is guarded against repeats. initCrash has no such guard and
            // runs on every call that gets past the check above until realInit completes.
            if (!AppLogHelper.isApplogInited()) {
                AppLogHelper.init(context);
            }
            initCrash(context);
            if (!TextUtils.isEmpty(did)) {
                Log.d("RlsInitter", "realInit");
                realInit(context, did);
            } else if (!listenerRegistered) {
                listenerRegistered = true;
                Log.d("RlsInitter", "AppLogHelper.addOnDeviceConfigUpdateListener");
                // The lambda captures context. onDeviceConfigUpdated checks initialized again, so
                // an update that arrives after success does nothing.
                AppLogHelper.addOnDeviceConfigUpdateListener(() -> onDeviceConfigUpdated(context));
            }
        } else if (listener != null) {
            listener.onSkip();
        }
    }

    private void onDeviceConfigUpdated(Context context) {
        if (!initialized) {
            // Uses the id available at update time. An empty id leaves initialized false and calls
            // neither onSuccess nor onSkip.
            realInit(context, AppLogHelper.getDid());
        }
    }

    /**
     * An empty id does nothing. Otherwise the id goes to DeviceIdManager before the network client
     * and logger are set up, and the account initializer runs before sync and push.
     */
    private void realInit(Context context, String did) {
        if (!TextUtils.isEmpty(did)) {
            DeviceIdManager.getInstance().collectDeviceId(context, did);
            TTNetHelper.init(context);
            NetworkClient.setDefault(new NoteNetworkClient());
            LogInitializer.initLogger(context);
            AccountInitializer.getInstance().init(context);
            initSyncAndPush(context, did);
            reportInitStats(context);
            new SurveyInitializer().init(context);
            initialized = true;
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    @Override
    public boolean isDeviceIdSaved() {
        return initialized;
    }

    /**
     * Passes O0000o.O000000o an object whose O000000o returns a fixed map of app identifiers (aid,
     * version codes, app_version, channel). Its O00000Oo returns the current device id from
     * AppLogDeviceIdAgent, and its other methods return null or 0. O0000o.O00000Oo is called
     * afterwards.
     */
    private void initCrash(Context context) {
        O0000o.O000000o(context, new O0000Oo0() {
            @Override
            public Map<String, Object> O000000o() {
                Map<String, Object> map = new HashMap<>();
                map.put("aid", 1883);
                map.put("update_version_code", 0);
                map.put("version_code", 63);
                map.put("app_version", "3.8.5");
                map.put("channel", "huawei");
                return map;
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
                return 0L;
            }

            @Override
            public Map<String, Integer> O00000oO() {
                return null;
            }

            @Override
            public List<String> O00000oo() {
                return null;
            }
        });
        O0000o.O00000Oo();
    }

    /**
     * Reports one event per setting. second_verify is 1 when an app password is set and 0
     * otherwise. note_foot is 1 for the normal footer and 2 otherwise.
     */
    private void reportInitStats(Context context){
        boolean isAppPwd = !TextUtils.isEmpty(AppPrefs.getAppPassword(context));
        Tracker.reportEventValue("second_verify", "second_verify", isAppPwd?1:0);

        boolean isFooterNormal = AppPrefs.isFooterNormal(context);
        if(isFooterNormal) {
            Tracker.reportEventValue("note_foot", "foot_type", 1);
        }else {
            Tracker.reportEventValue("note_foot", "foot_type", 2);
        }
        int language = AppPrefs.getLocaleLanguage(context);
        // The reported value is the stored index plus one, so index 0 (follow system) reports 1.
        // An index outside 0 to 5 reports nothing.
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

        SmartisanAccountManager smartisanAccountManager = SmartisanAccountManager.getInstance(context);
        JSONObject data = new JSONObject();
        // A null manager is treated like having no account. With an account, wifi_sync_status is 0
        // whenever sync is off and otherwise follows SyncUtils.isSyncAllowed(context, 8). Without
        // an account all three fields are 0. A JSONException skips the report.
        if (smartisanAccountManager != null && smartisanAccountManager.hasAccount()) {
            try {
                boolean isSyncStatus = smartisanAccountManager.isSyncEnabled(3);
                data.put("login_status", 1);
                data.put("sync_status", isSyncStatus ? 1 : 0);
                if (!isSyncStatus) {
                    data.put("wifi_sync_status", 0);
                } else {
                    data.put("wifi_sync_status", SyncUtils.isSyncAllowed(context, 8) ? 1 : 0);
                }
                Tracker.reportEventWithData("cloud_service", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                data.put("login_status", 0);
                data.put("sync_status", 0);
                data.put("wifi_sync_status", 0);
                Tracker.reportEventWithData("cloud_service", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
