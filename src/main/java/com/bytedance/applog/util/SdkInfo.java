/*
 * Names the regional build variant as a compile-time constant.
 */
package com.bytedance.applog.util;

/** Which build of the event SDK this is. */
public final class SdkInfo {
    public static final String VARIANT = "china";

    private SdkInfo() {
    }
}
