/*
 * Hands a BridgeMessage from the JS bridge to a native handler.
 */
package com.bytedance.feelgood;

import unnamed.BridgeMessage;

public interface BridgeCallback {
    void onBridgeMessage(BridgeMessage msg);
}
