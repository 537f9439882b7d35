/*
 * Turns byte-count and duration samples into a bandwidth estimate in kilobits per second, smooths
 * it with MovingAverage and maps it to a ConnectionQuality. addSample feeds the average under the
 * object's lock. A new quality is published only after it has held across several samples and the
 * average has moved well past the current band, so the class does not flicker near a boundary.
 * Listeners are called with the new quality after each published change. The instance is a lazily
 * created singleton.
 */
package unnamed;

import com.bytedance.common.utility.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ConnectionClassManager {

    private static final double DEFAULT_EWMA_WEIGHT = 0.05;
    private static final int BYTES_TO_KBITS = 8;
    private MovingAverage movingAverage;
    private int switchCount;
    private AtomicReference<ConnectionQuality> pendingQuality;
    private volatile boolean changing = false;
    private AtomicReference<ConnectionQuality> currentQuality = new AtomicReference<>(ConnectionQuality.UNKNOWN);
    private ArrayList<ConnectionClassStateListener> listeners = new ArrayList<>();

    protected ConnectionClassManager() {
        movingAverage = new MovingAverage(DEFAULT_EWMA_WEIGHT);
    }

    public static ConnectionClassManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Bands in kbit/s: below 28 is POOR, below 112 MODERATE, below 560 GOOD, otherwise EXCELLENT.
     * A negative value, such as the average's -1 before any sample, gives UNKNOWN.
     */
    private ConnectionQuality qualityFor(double d) {
        return d < 0.0d ? ConnectionQuality.UNKNOWN : d < 28.0d ? ConnectionQuality.POOR : d < 112.0d ? ConnectionQuality.MODERATE : d < 560.0d ? ConnectionQuality.GOOD : ConnectionQuality.EXCELLENT;
    }

    private void notifyListeners() {
        try {
            int size = this.listeners.size();
            for (int i = 0; i < size; i++) {
                this.listeners.get(i).onBandwidthStateChange(this.currentQuality.get());
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Returns true at once when the current class is UNKNOWN. Otherwise it returns true only when
     * the average leaves the current band by more than 25% above its upper bound or 20% below its
     * lower bound. Example: current MODERATE (28 to 112): 130 is under 140, so no change; 150 is
     * over 140, and 20 is under 22.4, so both change.
     */
    private boolean shouldChangeQuality() {
        if (this.movingAverage == null) {
            return false;
        }
        try {
            // Lower and upper bound of the current quality; a change needs a margin beyond them
            double d = 112.0d;
            double d2 = 560.0d;
            ConnectionQuality current = this.currentQuality.get();
            if (ConnectionQuality.POOR == current) {
                d = 0.0d;
                d2 = 28.0d;
            } else if (ConnectionQuality.MODERATE == current) {
                d = 28.0d;
                d2 = 112.0d;
            } else if (ConnectionQuality.GOOD != current) {
                if (ConnectionQuality.EXCELLENT != current) {
                    return true;
                }
                d = 560.0d;
                // EXCELLENT has no real upper bound, so only a drop below 448 (560 * 0.8) can
                // trigger a change.
                d2 = Float.MAX_VALUE;
            }
            double average = movingAverage.getAverage();
            if (average > d2) {
                return average > d2 * 1.25d;
            }
            return average < d * 0.8d;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the current class so a new listener starts from the present state. A null listener
     * is ignored, and adding the same listener twice registers it twice.
     */
    public ConnectionQuality addListener(ConnectionClassStateListener connectionClassStateListener) {
        if (connectionClassStateListener != null) {
            this.listeners.add(connectionClassStateListener);
        }
        return this.currentQuality.get();
    }

    /**
     * Bytes per millisecond times 8 gives kilobits per second; 50,000 bytes in 1,000 ms is 400
     * kbit/s. Zero durations and rates under 3 kbit/s are dropped, and any exception is swallowed.
     */
    public void addSample(long bytes, long timeInMs) {
        synchronized (this) {
            try {
                double d;
                double d2 = (((double) bytes) * 1.0d) / ((double) timeInMs);
                if (timeInMs != 0) {
                    d = d2 * BYTES_TO_KBITS;
                    if (d >= 3) {
                        if (Logger.debug()) {
                            Logger.d("ConnectionClassManager", "bytes = " + bytes + " timeInMs = " + timeInMs + " bandwidth = " + d);
                        }
                        this.movingAverage.addValue(d);
                        // Not yet changing: if the new average maps to a different class, a
                        // candidate change starts and is stored in pendingQuality.
                        if (!this.changing) {
                            if (this.currentQuality.get() != getCurrentQuality()) {
                                this.changing = true;
                                this.pendingQuality = new AtomicReference<>(getCurrentQuality());
                            }
                        } else {
                            // Changing: each sample adds to switchCount. If the average now maps
                            // to another class, the candidate is dropped and the count restarts at
                            // 1. Once the count reaches 5 and shouldChangeQuality agrees, the
                            // candidate becomes current and listeners are told. The first switch
                            // needs five counted samples; later ones start from 1.
                            this.switchCount++;
                            if (getCurrentQuality() != this.pendingQuality.get()) {
                                this.changing = false;
                                this.switchCount = 1;
                            }
                            if (((double) this.switchCount) >= 5 && shouldChangeQuality()) {
                                this.changing = false;
                                this.switchCount = 1;
                                this.currentQuality.set(this.pendingQuality.get());
                                notifyListeners();
                            }
                        }
                    }
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Maps the present average to a class without touching currentQuality. Returns UNKNOWN if the
     * average is missing or reading it fails.
     */
    public synchronized ConnectionQuality getCurrentQuality() {
        if (movingAverage == null) {
            return ConnectionQuality.UNKNOWN;
        }
        try {
            return qualityFor(movingAverage.getAverage());
        } catch (Throwable th) {
            th.printStackTrace();
            return ConnectionQuality.UNKNOWN;
        }
    }

    public interface ConnectionClassStateListener {
        void onBandwidthStateChange(ConnectionQuality connectionQuality);
    }

    /**
     * JVM class initialization creates the instance once, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final ConnectionClassManager INSTANCE = new ConnectionClassManager();
    }
}
