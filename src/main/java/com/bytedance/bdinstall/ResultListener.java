/*
 * Callback that receives an InstallResult.
 */
package com.bytedance.bdinstall;

public interface ResultListener {

    void onResult(InstallResult result);
}
