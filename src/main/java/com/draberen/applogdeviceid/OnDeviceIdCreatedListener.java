/*
 * Callback contract that hands a newly created device id string to its listener.
 */
package com.draberen.applogdeviceid;

public interface OnDeviceIdCreatedListener {
    void onDeviceIdCreated(String deviceId);
}
