/*
 * Contract supplying the numeric user id and the unique id that events are stamped with.
 */
package com.bytedance.applog;

/**
 * Gives the user fields (user id, user unique id) that events are stamped with.
 */
public interface UserInfoProvider {
    long getUserId();

    String getUserUniqueId();
}
