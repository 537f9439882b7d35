/*
 * Abstract holder of a night-mode flag, read through package-private isNightMode.
 */
package com.ss.android.common.dialog;

public abstract class ThemeConfig {
    private boolean nightMode;

    boolean isNightMode() {
        return nightMode;
    }

}
