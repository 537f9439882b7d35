/*
 * Process-wide entry point for logging tracking events. logEvent validates the id and the JSON
 * data, builds a Bundle through TransportFactory and hands it to EventBatcher. Each full batch
 * comes back through onBatch, which uploads at once if the service is bound and otherwise queues
 * the batch and starts binding. When binding completes, onServiceConnected sends every queued
 * batch and then unbinds.
 */
package mitara.app.tracker;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackerAgent implements ServiceConnection, EventBatcher.BatchListener {
    private static TrackerAgent instance;
    /**
     * Taken from the current process's Application when the singleton is first built. It serves as
     * the context for binding, settings lookups and the app id.
     */
    private Application application = ActivityThread.currentApplication();

    private EventBatcher batcher = new EventBatcher(this);
    private TrackerServiceConnection connection = new TrackerServiceConnection(application, this);
    /**
     * Holds batches waiting for binding to finish. It is a copy-on-write list, so iteration in
     * onServiceConnected sees a fixed snapshot while entries are removed.
     */
    private CopyOnWriteArrayList<Bundle[]> pendingBatches = new CopyOnWriteArrayList<>();

    private TrackerAgent() {
    }

    public static synchronized TrackerAgent getInstance() {
        if (instance == null) {
            instance = new TrackerAgent();
        }
        return instance;
    }

    /**
     * Synchronized so that bundle creation, the batcher's add and any flush it triggers run as one
     * step per event.
     */
    private synchronized void dispatchEvent(String eventId, String eventData, boolean userPlan, int level) {
        if (isValidEvent(userPlan, eventId, eventData)) {
            Bundle bundle = TransportFactory.createBundle(TrackerUtils.prefixEventId(eventId, application),
                    eventData, level, false, false);
            batcher.add(bundle);
        } else {
            TrackerUtils.logDebug("Agent", "generate events is wrong : [eventid: " + eventId
                    + "  eventdata: " + eventData + "  userplan: " + userPlan + "  leveral: " + level + "]");
        }
    }

    private boolean isValidEventId(String eventId) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(eventId)) {
            try {
                int length = eventId.length();
                // Accepts two shapes: four digits such as 1234, or seven characters starting with
                // O or A and ending in four digits, such as A071234. A seven-character id like
                // XX71234 fails on its first character.
                if ((length == 4) || (length == 7)) {
                    // the last four characters must be digits
                    for (int i = 1; i <= 4; i ++) {
                        String c = eventId.charAt(length - i) + "";
                        // Called only for its exception: a non-digit character makes parseInt
                        // throw, and the catch below turns that into a false result.
                        Integer.parseInt(c);
                    }

                    if (length == 7) {
                        char  firstChar = eventId.charAt(0);
                        if (!TextUtils.equals(firstChar + "", "O") && !TextUtils.equals(firstChar + "", "A")) {
                            TrackerUtils.logDebug("Agent", "eventid length is 7, and should begin with O or A  : " +eventId);
                        } else {
                            isValid = true;
                        }
                    } else {
                        isValid = true;
                    }

                } else {
                    TrackerUtils.logDebug("Agent", "eventid length should be 4 or 7:  " +eventId);
                }
            } catch (Exception e) {
                TrackerUtils.logDebug("Agent", "evendid should end with four digits  : " + eventId);
                e.printStackTrace();
            }
        } else {
            TrackerUtils.logDebug("Agent", "eventid is not null" + eventId);
        }
        return isValid;
    }

    private boolean isValidEvent(boolean userPlan, String eventId, String eventData) {
        // Event data may be empty; otherwise it must parse as a JSON object. For user-plan events
        // the global join_ue_on setting must also be 1.
        boolean isValid = isValidEventId(eventId) && (TextUtils.isEmpty(eventData) || TrackerUtils.isValidJson(eventData))
                && (!userPlan || TrackerUtils.isUeEnabled(application));
        return isValid;
    }

    private void disconnectService() {
        connection.disconnect();
    }

    private void connectService() {
        connection.connect();
    }

    public void logEvent(String eventId, String eventData) {
        dispatchEvent(eventId, eventData, false, 0);
    }

    @Override
    public void onBatch(Bundle[] bundles) {
        if (!connection.isConnected()) {
            connectService();
            // If binding is already under way, connect does nothing, so the batch waits in the
            // queue for onServiceConnected.
            pendingBatches.add(bundles);
            return;
        }
        connection.upload(bundles);
    }

    public Context getContext() {
        return application;
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder iBinder) {
        Iterator<Bundle[]> iterator = pendingBatches.iterator();
        while (iterator.hasNext()) {
            Bundle[] bundles = iterator.next();
            connection.upload(bundles);
            pendingBatches.remove(bundles);
        }
        // Unbinds once the queue is drained, so the next batch starts a fresh bind.
        disconnectService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
