/*
 * Singleton that turns traffic samples into a network quality level with hysteresis. Each sample
 * of bytes and milliseconds becomes kbps, is smoothed by an EwmaFilter with alpha 0.05 and is
 * classified into a band. A level different from the current one first becomes pending; it is
 * committed only after several further samples and only when shouldSwitch finds the smoothed speed
 * clearly outside the current band. Listeners are then told the new level. Sample handling and
 * listener changes all synchronize on the instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkQualityMonitor {
  private static final String TAG = "agq";

  private static class InstanceHolder {
    public final static NetworkQualityMonitor INSTANCE = new NetworkQualityMonitor();
  }
  public static NetworkQualityMonitor getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private final EwmaFilter speedFilter = new EwmaFilter(0.05);
  private NetworkQualityMonitor() {
  }


  public interface QualityListener {
    void onLevelChanged(NetworkQuality level);
  }

  /**
   * Starts at UNKNOWN, for which shouldSwitch always agrees, so the first pending level can commit
   * without hysteresis.
   */
  private final AtomicReference<NetworkQuality> currentLevel = new AtomicReference<>(NetworkQuality.UNKNOWN);
  /**
   * Pending state: switchPending marks a candidate, pendingLevel holds it and pendingCount counts
   * the samples seen since.
   */
  private volatile boolean switchPending = false;
  private int pendingCount;
  private AtomicReference<NetworkQuality> pendingLevel;
  private final ArrayList<QualityListener> listeners = new ArrayList<>();

  /**
   * Null and duplicate listeners are ignored.
   */
  public synchronized void addListener(QualityListener listener) {
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void removeListener(QualityListener listener) {
    listeners.remove(listener);
  }

  /**
   * @param byteCount The number of received bytes
   * @param timeDiff The duration in milliseconds
   */
  public void onTrafficSample(long byteCount, long timeDiff) {
    synchronized (this) {
      try {
        // Bytes per millisecond times 8 gives kilobits per second: 125000 bytes in 1000 ms is 125
        // × 8 = 1000 kbps.
        double speedKbps = (byteCount * 1.0 / timeDiff * 8.0);

        // Zero-length intervals and speeds under 3 kbps are dropped before reaching the filter.
        if (timeDiff == 0 || speedKbps < 3) {
          return;
        }

        speedFilter.update(speedKbps);
        NetworkQuality level = getNetworkQuality();
        // Starting a pending switch leaves pendingCount as it is: from 0 it takes five more
        // samples to reach 5, and from the 1 left by a reset it takes four.
        if (!switchPending) {
          if (currentLevel.get() != level) {
            switchPending = true;
            pendingLevel = new AtomicReference<>(level);
          }
        } else {
          ++pendingCount;
          // A sample at another level cancels the pending switch; the count check below then sees
          // 1 and does nothing.
          if (level != pendingLevel.get()) {
            switchPending = false;
            pendingCount = 1;
          }
          // After the count is reached, each further sample retries until shouldSwitch agrees.
          if (pendingCount >= 5.0) {
            if (shouldSwitch()) {
              switchPending = false;
              pendingCount = 1;
              currentLevel.set(pendingLevel.get());
              notifyListeners();
            }
          }
        }
      } catch (Throwable ignore) {
      }
    }
  }

  /**
   * Hysteresis around the current band: a switch needs the speed over 125% of the upper bound or
   * under 80% of the lower. For GOOD (550–2000) that means over 2500 or under 440 kbps; POOR, with
   * lower 0, can only move upward, above 187.5.
   */
  private boolean shouldSwitch() {
    if (speedFilter == null) {
      return false;
    }
    try {
      NetworkQuality level = currentLevel.get();
      //Upgrade threshold
      double upper = 2000.0, lower = 550.0;
      switch (level) {
        case POOR:
          lower = 0;
          upper = 150.0;
          break;
        case MODERATE:
          lower = 150.0;
          upper = 550.0;
          break;
        case GOOD:
          lower = 550.0;
          upper = 2000.0;
          break;
        case EXCELLENT:
          lower = 2000.0;
          // No upper limit, so EXCELLENT only ever switches downward.
          upper = Float.MAX_VALUE;
          break;
        case UNKNOWN:
        default:
          return true;
      }

      double speed = speedFilter.getValue();
      if (speed > upper) {
        if (speed > upper * 1.25) {
          return true;
        }
      } else if (speed < lower * 0.8) {
        return true;
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return false;
  }

  /**
   * @return The quality level of the smoothed speed
   */
  public synchronized NetworkQuality getNetworkQuality() {
    if (speedFilter == null) {
      return NetworkQuality.UNKNOWN;
    }
    try {
      // Before any sample the filter holds -1, which classify maps to UNKNOWN.
      return classify(speedFilter.getValue());
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return NetworkQuality.UNKNOWN;
  }

  /**
   * @param speed kilobits / second
   * @return The quality level for the speed
   */
  private NetworkQuality classify(double speed) {
    if (speed < 0) {
      return NetworkQuality.UNKNOWN;
    } else if (speed < 150.0) {
      return NetworkQuality.POOR;
    } else if (speed < 550.0) {
      return NetworkQuality.MODERATE;
    } else if (speed < 2000.0) {
      return NetworkQuality.GOOD;
    } else {
      return NetworkQuality.EXCELLENT;
    }
  }

  /**
   * Runs under the instance lock from onTrafficSample; an exception from one listener stops the
   * rest from being called.
   */
  private void notifyListeners() {
    try {
      int size = listeners.size();
      for (int i = 0; i < size; i++) {
        listeners.get(i).onLevelChanged(currentLevel.get());
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }
}
