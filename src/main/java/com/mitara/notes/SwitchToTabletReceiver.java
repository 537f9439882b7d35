/*
 * Broadcast receiver bound to one activity. When a SEARCH_WINDOW_SELECTED broadcast names that
 * activity's task, it reports the app's package to DesktopConfig and then notifies its listener.
 * startListening registers it with a listener that opens ExtendNotesActivity in an adjacent
 * window. unregister must follow a registration, because unregisterReceiver rejects a receiver
 * that is not registered.
 */
package com.mitara.notes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class SwitchToTabletReceiver extends BroadcastReceiver {
    private Activity activity;
    private OnSwitchToTabletListener listener;

    public interface OnSwitchToTabletListener {
        void onSwitchToTablet();
    }

    SwitchToTabletReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.SEARCH_WINDOW_SELECTED".equals(action)) {
            // A missing taskId extra falls back to -1, and broadcasts for any other task are
            // ignored.
            int taskId = intent.getIntExtra("taskId", -1);
            if (taskId == activity.getTaskId()) {
                // Failures from updatePackageList are printed and do not stop the listener from
                // running.
                try {
                    List<String> packageNames = new ArrayList<>();
                    packageNames.add(activity.getPackageName());
                    android.app.DesktopConfig.updatePackageList(packageNames);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onSwitchToTablet();
                }
            }
        }
    }

    public void startListening() {
        registerReceiver(new OnSwitchToTabletListener() {
            @Override
            public void onSwitchToTablet() {
                launchExtendNotes(activity);
            }
        });
    }

    public void launchExtendNotes(Context context) {
        try {
            // The activity class is resolved by name at run time; if it is absent, the
            // ClassNotFoundException is printed and nothing starts.
            Intent intent = new Intent(context,
                    Class.forName("com.mitara.notes.extend.ExtendNotesActivity"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the activity opens in a new, separate task placed next to the
                // current window.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    public void registerReceiver(OnSwitchToTabletListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SEARCH_WINDOW_SELECTED");
        this.activity.registerReceiver(this, filter);
        this.listener = listener;
    }

    public void unregister() {
        this.activity.unregisterReceiver(this);
        this.listener = null;
    }
}
