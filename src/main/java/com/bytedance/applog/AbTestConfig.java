/*
 * No code here assigns abSdkVersion, so getAbSdkVersion returns null.
 */
package com.bytedance.applog;

/**
 * The A/B test versions the events of an instance carry (ab_sdk_version).
 */
public class AbTestConfig {
    private String abSdkVersion;

    public String getAbSdkVersion() {
        return abSdkVersion;
    }
}
