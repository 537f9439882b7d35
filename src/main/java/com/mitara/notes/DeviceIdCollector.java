/*
 * Base for collectors that receive a device id and report whether one has been stored; the
 * callback given to setListener is kept in a protected field for subclasses.
 */
package com.mitara.notes;

import android.content.Context;

public abstract class DeviceIdCollector {
    public interface DeviceIdCallback {
        void onDeviceIdReady();

        void onDeviceIdFailed();
    }

    protected DeviceIdCallback listener;

    public void setListener(DeviceIdCallback listener) {
        this.listener = listener;
    }

    public abstract void collectDeviceId(Context context,String deviceId);

    public abstract boolean isDeviceIdSaved();
}
