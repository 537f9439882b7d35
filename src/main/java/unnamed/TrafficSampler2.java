/*
 * Measures received network traffic on a background handler thread and feeds it to
 * ConnectionClassManager as bandwidth samples. startSampling and stopSampling are reference
 * counted. The first start schedules a message that samples once a second and reschedules itself;
 * the last stop cancels it and takes a final sample. Each sample passes the received-byte delta
 * from TrafficStats and the milliseconds since the previous sample. If thread setup fails, both
 * calls do nothing.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bytedance.common.utility.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class TrafficSampler2 {
    /**
     * Static baseline of total received bytes. -1 means there is none, so the next sample only
     * records a baseline.
     */
    private static long lastTotalRxBytes = -1;
    private final ConnectionClassManager connectionClassManager;
    private AtomicInteger activeCount;
    private HandlerThread parseThread;
    private SampleHandler sampleHandler;
    private boolean initFailed = false;
    private long lastSampleTime;

    protected TrafficSampler2(ConnectionClassManager connectionClassManager) {
        this.connectionClassManager = connectionClassManager;
        try {
            activeCount = new AtomicInteger();
            parseThread = HandlerThreadManager.getThread("ParseThread");
            parseThread.start();
            sampleHandler = new SampleHandler(parseThread.getLooper());
        } catch (Throwable e) {
            initFailed = true;
        }
    }

    public static TrafficSampler2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void startSampling() {
        try {
            if (!initFailed) {
                // Only the step from zero active callers starts the loop. Nested starts only raise
                // the count, and each needs a matching stopSampling.
                if (activeCount.getAndIncrement() == 0) {
                    if (Logger.debug()) {
                        Logger.d("ConnectionClassManager", "startSampling");
                    }
                    sampleHandler.scheduleSample();
                    // Start of the first measured interval; sample measures the time since this
                    // point.
                    lastSampleTime = SystemClock.elapsedRealtime();
                }
            }
        } catch (Throwable th) {
        }
    }

    protected void sample() {
        try {
            long totalRxBytes = TrafficStats.getTotalRxBytes();
            long rxBytes = totalRxBytes - lastTotalRxBytes;
            // The delta is reported only once a baseline exists; the first reading after start or
            // reset just sets it.
            if (lastTotalRxBytes >= 0) {
                // sample runs both on the handler thread and through stopSampling on the caller's
                // thread, so the lock keeps each interval's start and end paired.
                synchronized (this) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    connectionClassManager.addSample(rxBytes, elapsedRealtime - lastSampleTime);
                    lastSampleTime = elapsedRealtime;
                }
            }
            lastTotalRxBytes = totalRxBytes;
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void stopSampling() {
        try {
            if (!initFailed) {
                // The loop is cancelled only when the count returns to zero. reset then reports
                // the traffic since the last tick and clears the baseline.
                if (activeCount.decrementAndGet() == 0) {
                    if (Logger.debug()) {
                        Logger.d("ConnectionClassManager", "stopSampling");
                    }
                    sampleHandler.cancelSample();
                    reset();
                }
            }
        } catch (Throwable th) {
        }
    }

    protected void reset() {
        sample();
        lastTotalRxBytes = -1;
    }

    /**
     * Bound to the sampler thread's looper, so the periodic samples run on that thread.
     */
    private class SampleHandler extends Handler {
        public SampleHandler(Looper looper) {
            super(looper);
        }

        public void scheduleSample() {
            sendEmptyMessage(1);
        }

        public void cancelSample() {
            removeMessages(1);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (message.what == 1) {
                    sample();
                    // Reschedules itself 1000 ms after each sample until cancelSample removes the
                    // pending message.
                    sendEmptyMessageDelayed(1, 1000L);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private static class SingletonHolder {
        public static final TrafficSampler2 INSTANCE = new TrafficSampler2(ConnectionClassManager.getInstance());
    }
}
