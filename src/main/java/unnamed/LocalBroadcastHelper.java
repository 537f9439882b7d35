/*
 * Delivers intents within the process. Receivers are stored in a list parallel to their filters;
 * sendBroadcast picks those whose filter lists the intent's action and posts each onReceive to the
 * main thread. One instance is created lazily and keeps the application context.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: receivers registered here get the intents sent here whose action their
 * filter matches, on the main thread; nothing leaves the app.
 */
public class LocalBroadcastHelper {
    private static LocalBroadcastHelper instance;
    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastHelper(Context context) {
        // Keeping the application context rather than the caller's stops the singleton from
        // holding on to an activity.
        appContext = context.getApplicationContext();
    }

    public static synchronized LocalBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastHelper(context);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // receivers and filters are parallel: index i of one belongs to index i of the other, so
        // both are always changed together.
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        int i;
        // Loops until no copy remains, so a receiver registered twice is removed along with both
        // of its filters.
        while ((i = receivers.indexOf(receiver)) >= 0) {
            receivers.remove(i);
            filters.remove(i);
        }
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        for (int i = 0; i < receivers.size(); i++) {
            // Only the action is compared; data, categories and types in the filter are not
            // checked.
            if (filters.get(i).hasAction(intent.getAction())) {
                targets.add(receivers.get(i));
            }
        }
        for (final BroadcastReceiver r : targets) {
            // Delivery is posted, so onReceive runs later on the main thread, after the lock is
            // released and after this method has returned.
            mainHandler.post(() -> r.onReceive(appContext, intent));
        }
        // True when at least one filter matched, before any receiver has actually run.
        return !targets.isEmpty();
    }
}
