/*
 * Receives notice of success, and a result carrying an install-options builder.
 */
package com.bytedance.applog;

import com.bytedance.bdinstall.InstallOptionsBuilder;

public interface Callback {
    void onSuccess();
    void onResult(InstallOptionsBuilder installOptionBuilder) ;
}
