/*
 * Callback interface receiving an install result and a separate completion signal.
 */
package com.bytedance.bdinstall;

public interface InstallCallback {
    void onResult(InstallResult result);
    void onFinish();
}
