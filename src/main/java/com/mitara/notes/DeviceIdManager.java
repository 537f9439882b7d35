/*
 * Lazily created singleton collector that stores the first non-empty device id through
 * DeviceUtils2.setChannel and then ignores further calls. When the id passed in is empty, it
 * fetches one from AppLogDeviceIdAgent instead.
 */
package com.mitara.notes;

import android.content.Context;
import android.text.TextUtils;

import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.mitara.notes.utils.DeviceUtils2;

@Deprecated //管理器被废弃
public class DeviceIdManager extends DeviceIdCollector {
    private static DeviceIdManager instance;

    private boolean deviceIdSaved = false;

    private DeviceIdManager() {
    }

    public static DeviceIdManager getInstance() {
        if (instance == null) {
            instance = new DeviceIdManager();
        }
        return instance;
    }

    @Override
    public void collectDeviceId(Context context,String appLogDId) {
        // Once an id has been stored, every later call returns here without touching the SDK.
        if (deviceIdSaved) {
            return;
        }
        if (TextUtils.isEmpty(appLogDId)) {
            //如果did 为null 尝试再次从sdk获取 如果本次获取成功 采集 did
            saveDeviceId(context,AppLogDeviceIdAgent.getInstance().getDid());
        } else {
            saveDeviceId(context,appLogDId);
        }
    }

    private void saveDeviceId(Context context,String did) {
        // An empty or null id leaves deviceIdSaved false, so a later collectDeviceId call tries
        // again.
        if (!TextUtils.isEmpty(did)) {
            DeviceUtils2.setChannel(did);
            deviceIdSaved = true;
        }
    }

    @Override
    public boolean isDeviceIdSaved() {
        return deviceIdSaved;
    }
}
