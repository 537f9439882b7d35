/*
 * Manages the binding to the external tracker service and tracks it through a four-state machine.
 * connect binds by action and package name, and onServiceConnected records the state and
 * interface, then forwards to the listener. upload sends only while the state is active, and
 * disconnect unbinds.
 */
package mitara.app.tracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public class TrackerServiceConnection implements ServiceConnection {
    public enum ConnectionState {
        CONNECTED,
        CONNECTING,
        DISCONNECTED,
        DISCONNECTING
    }

    private Context context;
    private ServiceConnection listener;
    private ITrackerService service;
    /**
     * Starts as null, which counts as neither active nor disconnected, so the first connect will
     * bind.
     */
    private ConnectionState state;

    TrackerServiceConnection(Context context, ServiceConnection listener) {
        this.context = context;
        this.listener = listener;
    }

    synchronized void connect() {
        if (!isActive()) {
            state = ConnectionState.CONNECTING;
            Intent intent = new Intent("action_get_tracker_service");
            intent.setPackage("com.mitara.tracker");
            context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    void upload(Bundle[] bundles) {
        // Checked first because service keeps its last value after disconnect, so the state alone
        // decides whether a call is made. Remote failures are printed and dropped.
        if (!isActive()) {
            return;
        }
        if (service != null) {
            try {
                service.upload(bundles);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    synchronized void disconnect() {
        if (!isDisconnected()) {
            state = ConnectionState.DISCONNECTING;
            // Unbinding does not trigger onServiceDisconnected, so state stays DISCONNECTING.
            // connect treats that state as inactive and will bind again.
            context.unbindService(this);
        }
    }

    public boolean isDisconnected() {
        return (state == ConnectionState.DISCONNECTED) || (state == ConnectionState.DISCONNECTING);
    }

    public boolean isActive() {
        return (state == ConnectionState.CONNECTED) || (state == ConnectionState.CONNECTING);
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        state = ConnectionState.CONNECTED;
        service = ITrackerService.Stub.asInterface(iBinder);
        if (listener != null) {
            listener.onServiceConnected(componentName, iBinder);
        }
    }

    public void onServiceDisconnected(ComponentName componentName) {
        state = ConnectionState.DISCONNECTED;
        service = null;
        if (listener != null) {
            listener.onServiceDisconnected(componentName);
        }
    }
}
