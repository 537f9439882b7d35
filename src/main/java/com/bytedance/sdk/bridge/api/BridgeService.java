/*
 * The contract the app implements so the bridge can pull its lazy ids and options, trigger module
 * setup, and push error reports back.
 */
package com.bytedance.sdk.bridge.api;

import com.bytedance.sdk.bridge.BridgeLazyConfig;
import com.bytedance.sdk.bridge.BridgeOptions;

/**
 * What the app gives the bridge SDK (found through ServiceManager; the app's implementation is
 * com.draberen.task.BridgeInitTask).
 */
public interface BridgeService {
    BridgeLazyConfig initBridgeLazyConfig();

    /** Registers the app's bridge modules and auth rules; called before the first page gets the bridge. */
    void initBridgeSDK();

    void reportErrorInfo(String tag, String message);

    BridgeOptions initBridgeConfig();
}
