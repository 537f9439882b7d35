/*
 * Tracker contract: initialize with a context, record launch, new-user and custom events, then
 * flush them.
 */
package com.draberen.trackerlib;

import android.content.Context;

public interface TrackerAPI {
    void init(Context application);
    void onLaunch() throws Exception;
    void onNewUser() throws Exception;
    void onEvent(String eventId);
    void onEvent(String eventId, String eventData);
    void flush();
}
