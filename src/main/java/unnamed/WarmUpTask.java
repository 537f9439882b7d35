/*
 * Callable that runs Ipv6Detector.detect() and returns null, so an executor can run it.
 */
package unnamed;

import java.util.concurrent.Callable;

public class WarmUpTask implements Callable {
    public Void runWarmUp() {
        Ipv6Detector.detect();
        return null;
    }

    @Override
    public Object call() throws Exception {
        return runWarmUp();
    }
}
