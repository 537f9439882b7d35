package com.bytedance.sdk.bridge.api;

import unnamed.BridgeCallback;
import unnamed.ResponseInfo;

/**
 * Entry points the bridge calls with results and with incoming calls.
 */
public interface BridgeHandler {

    void handle(ResponseInfo info);


    void handleCall(BridgeCallback bridgeCallback, String path, String params);
}
