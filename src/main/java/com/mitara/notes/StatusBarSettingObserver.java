/*
 * Eagerly created singleton Observable that mirrors one global system setting.
 * observeStatusBarSetting reads the current value into statusBarCustomized and registers a
 * ContentObserver; on each change it re-reads the value and notifies observers with the new
 * Boolean only when it differs. Until observeStatusBarSetting runs, isStatusBarCustomized reports
 * true.
 */
package com.mitara.notes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import java.util.Observable;

public class StatusBarSettingObserver extends Observable {
    private static final StatusBarSettingObserver INSTANCE = new StatusBarSettingObserver();

    private boolean statusBarCustomized = true;
    private Context context;

    private StatusBarSettingObserver() {

    }

    public static StatusBarSettingObserver getInstance() {
        return INSTANCE;
    }

    public void observeStatusBarSetting(Context context) {
        // The context is kept for re-reading in onChange; each call registers an additional
        // ContentObserver.
        this.context = context;
        ContentResolver contentResolver = context.getContentResolver();
        // A missing setting reads as 0, so only the stored value 1 counts as customized.
        statusBarCustomized = Settings.Global.getInt(contentResolver, "system_app_customized_status_bar_com.mitara.notes", 0) == 1;
        // new Handler() binds to the calling thread's Looper, so onChange runs there;
        // NotesApplication calls this from onCreate on the main thread.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                boolean oldStatusBarCustomized = statusBarCustomized;
                ContentResolver contentResolver = StatusBarSettingObserver.this.context.getContentResolver();
                statusBarCustomized = Settings.Global.getInt(contentResolver, "system_app_customized_status_bar_com.mitara.notes", 0) == 1;
                if (oldStatusBarCustomized != statusBarCustomized) {
                    // Observable skips notifyObservers unless setChanged was called first.
                    StatusBarSettingObserver.this.setChanged();
                    StatusBarSettingObserver.this.notifyObservers(statusBarCustomized);
                }
            }
        };
        contentResolver.registerContentObserver
                (Settings.Global.getUriFor("system_app_customized_status_bar_com.mitara.notes"),
                        false,
                        contentObserver);
    }

    public boolean isStatusBarCustomized() {
        return statusBarCustomized;
    }
}
