/*
 * Turns Android's asynchronous service binding into one blocking call: execute binds, waits on a
 * latch for the binder, converts and queries it, then unbinds.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds to a vendor system service, turns its binder into the interface and asks it once; the
 * answer is null when the service can't be bound or doesn't answer within 3 seconds.
 */
class ServiceBinderTask<R, S> {
    interface ServiceCallback<R, S> {
        S toInterface(IBinder binder);

        R convert(S service) throws Exception;
    }

    private final Context context;
    private final Intent intent;
    private final ServiceCallback<R, S> callback;

    ServiceBinderTask(Context context, Intent intent, ServiceCallback<R, S> callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;
    }

    R execute() {
        final CountDownLatch connected = new CountDownLatch(1);
        // A one-slot array lets the connection callback hand the binder back to execute.
        final IBinder[] binder = new IBinder[1];
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            // A refused bind returns null at once, without unbinding.
            if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            try {
                // Connection callbacks arrive on the main thread, so execute must run on another
                // thread; on the main thread the wait could only end by timeout.
                if (!connected.await(3, TimeUnit.SECONDS) || binder[0] == null) {
                    return null;
                }
                return callback.convert(callback.toInterface(binder[0]));
            } finally {
                // Unbinds after every successful bind, whether convert returned, the wait timed
                // out, or convert threw.
                context.unbindService(conn);
            }
        } catch (Exception e) {
            // Any exception, from binding or from convert, becomes null.
            return null;
        }
    }
}
