/*
 * Collects the token SDK's settings through chained setters, and the SDK reads them back through
 * package-private getters. checkConfig should run before use: it rejects a non-positive interval
 * and pushes the test-mode flag into TokenManager. Hosts are kept lowercased in a set, so a lookup
 * needs a lowercased host.
 */
package com.ss.android.token;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Token SDK settings: beat interval, test mode, the hosts whose requests carry the token, and the beat
 * host (by default the passport host of the token service).
 */
public class TokenConfig {
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private long updateInterval = 10 * 60 * 1000L;
    private TestModeProvider testModeProvider;
    private final Set<String> hosts = new HashSet<>();
    private String beatHost;
    private String prefsName;
    private UrlFilter urlFilter;

    public interface TestModeProvider {
        boolean isTestMode();
    }

    /** URLs whose token headers are left alone. */
    public interface UrlFilter {
        boolean matches(String url);
    }

    public TokenConfig setUpdateInterval(long millis) {
        updateInterval = millis;
        return this;
    }

    public TokenConfig setTestModeProvider(TestModeProvider provider) {
        testModeProvider = provider;
        return this;
    }

    /**
     * A null list is ignored and null or empty entries are skipped; each call adds to the set
     * rather than replacing it, so "A.com" and "a.com" end as one entry.
     */
    public TokenConfig setHostList(Collection<String> hostList) {
        if (hostList != null) {
            for (String h : hostList) {
                if (!TextUtils.isEmpty(h)) {
                    hosts.add(h.toLowerCase());
                }
            }
        }
        return this;
    }

    public TokenConfig setBeatHost(String host) {
        beatHost = host;
        return this;
    }

    /** Applies the test mode and checks the interval. */
    void checkConfig() {
        if (updateInterval <= 0) {
            throw new IllegalArgumentException("token update interval must be positive");
        }
        // Without a provider the TokenManager test mode stays as it was.
        if (testModeProvider != null) {
            TokenManager.setTestMode(testModeProvider.isTestMode());
        }
    }

    /** "https://" + the token service's passport host unless set. */
    String getBeatHost() {
        // The default needs TokenManager's context; without it, the stored beatHost is returned as
        // is, possibly null.
        if (TextUtils.isEmpty(beatHost) && TokenManager.getContext() != null) {
            return "https://" + TokenManager.getHost();
        }
        return beatHost;
    }

    String getPrefsName() {
        return prefsName;
    }

    boolean isHostListAdded() {
        return !hosts.isEmpty();
    }

    /**
     * The beat interval doubles as the longest retry delay.
     */
    long getMaxRetryDelay() {
        return updateInterval;
    }

    Set<String> getDomainSet() {
        return hosts;
    }

    UrlFilter getUrlFilter() {
        return urlFilter;
    }
}
