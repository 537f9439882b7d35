/*
 * Relays launch notifications to every registered launch observer, reporting failures through the
 * log of the instance given to the constructor.
 */
package unnamed;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArraySet;

import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.LaunchObserver;

/**
 * Forwards launch callbacks to all registered observers, logging any failure.
 */
public class LaunchObserverHolder implements LaunchObserver {
    private final CopyOnWriteArraySet<LaunchObserver> listeners = new CopyOnWriteArraySet<>();
    private final AppLogInstance logger;

    public LaunchObserverHolder(AppLogInstance logger) {
        this.logger = logger;
    }

    @Override
    public void onLaunch(String event, long localTime, boolean coldFirst) {
        for(LaunchObserver listener : listeners) {
            // Each call is wrapped separately, so one observer throwing, even an Error, is logged
            // and the remaining observers still get the launch.
            try {
                listener.onLaunch(event, localTime, coldFirst);
            } catch (Throwable e) {
                // The singleton list tags the log entry with this class's name.
                logger.getLogger().error(Collections.singletonList("LaunchObserverHolder"), "invoke onLaunch callback failed", e);
            }
        }
    }
}
