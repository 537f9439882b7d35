/*
 * Lazily created singleton that measures received traffic once a second while at least one
 * startSampling call has no matching stopSampling. Ticks run on a dedicated handler thread: each
 * reads the device receive counters, computes the byte delta since the last tick and passes it
 * with the elapsed milliseconds to NetworkQualityMonitor. A reference count lets overlapping users
 * share one timer. The last stop cancels the timer and takes one final sample.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bytedance.common.utility.Logger;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

import java.util.concurrent.atomic.AtomicInteger;

public class TrafficSampler {
  private static final String TAG = "agj";

  private static volatile TrafficSampler instance;
  /**
   * Singleton instance getter
   */
  public static TrafficSampler getInstance() {
    // Double-checked locking; instance is volatile so another thread never sees a partly built
    // object.
    if (instance == null) {
      synchronized (TrafficSampler.class) {
        if (instance == null) {
          instance = new TrafficSampler();
        }
      }
    }
    return instance;
  }

  private final NetworkQualityMonitor qualityMonitor = NetworkQualityMonitor.getInstance();

  private class SamplingHandler extends Handler {
    public SamplingHandler(Looper looper) {
      super(looper);
    }

    @Override public void handleMessage(Message msg) {
      if (msg.what == 1) {
        sampleTraffic();
        // Each tick schedules the next one 1000 ms later, until stopTimer removes the queued
        // message.
        sendEmptyMessageDelayed(1, 1000);
      }
    }

    public void startTimer() {
      sendEmptyMessage(1);
    }
    public void stopTimer() {
      removeMessages(1);
    }
  }

  private final SamplingHandler samplingHandler;
  private TrafficSampler() {
    HandlerThread thread = new HandlerThread("ParseThread");
    thread.start();
    samplingHandler = new SamplingHandler(thread.getLooper());
  }

  private final AtomicInteger refCount = new AtomicInteger();
  private long lastSampleTime;
  public void startSampling()
  {
    try {
      //To support multiple calling concurrently
      if (refCount.getAndIncrement() == 0) {
        if (Logger.isDebug()) {
          Logger.d(TAG, "startSampling");
        }
        samplingHandler.startTimer();
        // The first tick only records a byte baseline, so the first real sample spans from this
        // time to the second tick.
        lastSampleTime = SystemClock.uptimeMillis();
      }
    } catch (Throwable ignore) {}
  }

  public void stopSampling()
  {
    try {
      // Only the call that brings the count back to 0 stops sampling.
      if (refCount.decrementAndGet() == 0) {
        if (Logger.isDebug()) {
          Logger.d(TAG, "stopSampling");
        }
        samplingHandler.stopTimer();
        finishSampling();
      }
    } catch (Throwable ignore) {}
  }


  /**
   * -1 means no baseline yet; it is static and shared by all callers.
   */
  private static long lastTotalRxBytes = -1;
  public static long getWifiRxBytes(){
    // Wi-Fi bytes are estimated as total received minus mobile received.
    return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
  }

  protected void sampleTraffic() {
    try {
      long receivedBytes;
      if (IoUtils2.isWifi(DownloadComponentManager.getAppContext())) {
        receivedBytes = getWifiRxBytes();
      }else{
        receivedBytes = TrafficStats.getMobileRxBytes();
      }
      // For example a baseline of 10000000 and a reading of 10125000 gives 125000 bytes, which
      // over 1000 ms the monitor turns into 1000 kbps.
      long byteDif = receivedBytes - lastTotalRxBytes;
      if (lastTotalRxBytes >= 0) {
        //Synchronize when updating qualityMonitor and lastSampleTime
        synchronized (this) {
          long curTime = SystemClock.uptimeMillis();
          qualityMonitor.onTrafficSample(byteDif, curTime - lastSampleTime);
          lastSampleTime = curTime;
        }
      }
      lastTotalRxBytes = receivedBytes;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  protected void finishSampling() {
    sampleTraffic();
    // Clearing the baseline makes the next start's first tick record a fresh baseline instead of a
    // delta across the idle gap.
    lastTotalRxBytes = -1;
  }
}
