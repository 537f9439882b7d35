/*
 * Process-wide holder of the current network type, kept fresh by a connectivity broadcast
 * receiver. The first getInstance call creates the instance, reads the type once and registers the
 * receiver with that context. Later calls return the same instance and ignore the context they
 * pass. getNetworkType returns the latest value read, which starts as MOBILE.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bytedance.bdinstall.Logger2;

import java.util.concurrent.atomic.AtomicInteger;

public class NetworkStatusProvider {

    private static volatile NetworkStatusProvider instance;
    private static volatile BroadcastReceiver receiver;
    private static volatile com.bytedance.common.utility.NetworkUtils.NetworkType networkType = com.bytedance.common.utility.NetworkUtils.NetworkType.MOBILE;

    private Context context;
    /**
     * Static counter that acquire increments, shared across all callers.
     */
    private static final AtomicInteger refCount = new AtomicInteger(0);

    /**
     * Double-checked locking on the class with a volatile field, so concurrent first calls still
     * create a single instance.
     */
    public static NetworkStatusProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkStatusProvider.class) {
                if (instance == null) {
                    instance = new NetworkStatusProvider(context);
                }
            }
        }
        return instance;
    }

    private NetworkStatusProvider(Context context) {
        this.context = context;
        registerNetworkReceiver();
    }

    /**
     * SDK引用计数器+1
     */
    public static void acquire() {
        refCount.incrementAndGet();
        Logger2.verbose("NetworkStatusProvider increment reference count");
    }


    private void registerNetworkReceiver() {
        Logger2.verbose("NetworkStatusProvider init monitor...");
        // Read immediately so the value is current before the first broadcast arrives.
        networkType = com.bytedance.common.utility.NetworkUtils.getNetworkType(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-reads the type through the stored context, not the broadcast's own context
                // parameter; the static volatile field makes the new value visible to other
                // threads.
                networkType = com.bytedance.common.utility.NetworkUtils.getNetworkType(NetworkStatusProvider.this.context);
                Logger2.verbose("NetworkStatusProvider init broadcast receive that network type is " + networkType.name());
            }
        };
        context.registerReceiver(receiver, intentFilter);
    }

    public com.bytedance.common.utility.NetworkUtils.NetworkType getNetworkType() {
        return networkType;
    }

}
