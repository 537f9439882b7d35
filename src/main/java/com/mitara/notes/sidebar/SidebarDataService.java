/*
 * Accepts started intents on a worker thread and only logs a debug message for each one, ignoring
 * the intent's action, type and extras.
 */
package com.mitara.notes.sidebar;

import android.app.IntentService;
import android.content.Intent;

import com.mitara.notes.utils.DebugLog;

public class SidebarDataService extends IntentService {
    
    public SidebarDataService() {
        super("SidebarDataService");
        // With redelivery on, an intent whose handling is cut short by the process being killed is
        // delivered again when the service restarts.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.logDebug("SidebarDataService rls version doesn't support sidebar data!");
    }
}
