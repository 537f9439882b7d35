/*
 * Forwards account session changes and events to AppLog: a user change updates both the user id
 * and session key, and events pass through onEventV3 unchanged.
 */
package com.ss.android.account.adapter;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;

import unnamed.SessionCallback;

public class MonitorAdapter implements SessionCallback {

    @Override
    public void onUserChanged(long userId, String sessionKey) {
        AppLog.setUserId(userId);
        AppLog.setSessionKey(sessionKey);
    }

    @Override
    public void onEvent(String tag, JSONObject params) {
        AppLog.onEventV3(tag, params);
    }
}
