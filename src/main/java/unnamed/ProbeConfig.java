/*
 * Holds the probe module's settings as public, mutable fields with defaults, plus two
 * update-tracking fields, and renders the settings as one line of text.
 */
package unnamed;

import java.util.Map;

/**
 * 包含探测模块的可配置项目
 */
public class ProbeConfig {
    public boolean localEnable = false;
    public boolean probeEnable = true;
    public Map<String, Integer> hostFilter = null;
    public int reqToConnect = 10;
    public int reqToRead = 3;
    public int reqToWrite = 3;
    public int reqErrLimit = 10;
    public int reqErrWindow = 3;
    public int reqErrBurst = 3;
    /**
     * Defaults are written as products, so 60 * 15 gives 900 and 60 * 2 gives 120.
     */
    public int updateInterval = 60 * 15;
    public int updateRandom = 60 * 2;
    public String httpBlack = null;

    /**
     * These two fields are left out of toString.
     */
    public int updateCounter = 0;
    public long lastUpdateTime = 0;

    @Override
    public String toString() {
        // hostFilter prints only its size, or 0 when null; each triple joins with #, so the
        // defaults print reqTo: 10#3#3.
        return " localEnable: " + localEnable +
                " probeEnable: " + probeEnable +
                " hostFilter: " + (hostFilter != null ? hostFilter.size() : 0) +
                " reqTo: " + reqToConnect + "#" + reqToRead + "#" + reqToWrite +
                " reqErr: " + reqErrLimit + "#" + reqErrWindow + "#" + reqErrBurst +
                " updateInterval: " + updateInterval +
                " updateRandom: " + updateRandom +
                " httpBlack: " + httpBlack;
    }
}
