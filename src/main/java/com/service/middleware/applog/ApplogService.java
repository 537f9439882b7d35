/*
 * Defines an event-reporting service as an IService. The onEvent overloads take increasing detail:
 * an event name, then a label, then a directory id with two long values, and finally an added flag
 * and a JSONObject. A HeaderCustomCallback can also be registered.
 */
package com.service.middleware.applog;

import android.content.Context;

import com.bytedance.news.common.service.manager.IService;

import org.json.JSONObject;

public interface ApplogService extends IService {
    void onEvent(Context context, String eventName, String labelName);

    void onEvent(Context context, String eventName);

    void onEvent(Context context, String eventName, String labelName, String directoryId, long keyId, long extValue);

    void onEvent(Context context, String eventName, String labelName, String directoryId, long keyId, long extValue, boolean isAdded);

    void onEvent(Context context, String eventName, String labelName, String directoryId, long keyId, long extValue, JSONObject o);

    void onEvent(Context context, String eventName, String labelName, String directoryId, long keyId, long extValue, boolean isAdded, JSONObject o);

    void registerHeaderCustomCallback(HeaderCustomCallback headerCustomCallback);


}
