package com.bytedance.applog;

import android.util.Pair;

/**
 * The account SDK's view of the signed-in user, asked when events are stamped.
 */
public interface IBDAccountCallback {
    /** (odin id, user id); a user id above 0 means signed in. */
    Pair<Object, Long> getOdinUserInfo();
}
