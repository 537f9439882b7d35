package com.bytedance.sdk.bridge.api;

import unnamed.ResultCallback3;
import unnamed.ResponseInfo;

/**
 * Receives bridge traffic: handle gets a ResponseInfo, and handleCall gets a ResultCallback3, a
 * path and a params string.
 */
public interface BridgeHandler {

    void handle(ResponseInfo info);


    void handleCall(ResultCallback3 bridgeCallback, String path, String params);
}
