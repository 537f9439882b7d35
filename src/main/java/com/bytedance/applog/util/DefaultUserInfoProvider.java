/*
 * Reads the user id from the instance on every call, so a later change shows at once; the unique
 * id is derived from that id.
 */
package com.bytedance.applog.util;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.UserInfoProvider;

import unnamed.ConfigStore;

/**
 * User fields from the instance itself: the user id set on it; the unique id is the user id
 * while one is set.
 */
public class DefaultUserInfoProvider implements UserInfoProvider {
    private final AppLogInstance appLog;

    public DefaultUserInfoProvider(AppLogInstance appLog, ConfigStore store) {
        this.appLog = appLog;
    }

    @Override
    public long getUserId() {
        return appLog.getUserIdValue();
    }

    @Override
    public String getUserUniqueId() {
        long id = getUserId();
        // An id of zero or below means no user. For example, 42 gives "42" and 0 gives null.
        return id > 0 ? String.valueOf(id) : null;
    }
}
