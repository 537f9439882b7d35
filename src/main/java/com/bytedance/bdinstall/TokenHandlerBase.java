/*
 * Adapts TokenCallback by forwarding every onToken call unchanged to onTokenChanged, which
 * subclasses implement; repeated tokens are not filtered here.
 */
package com.bytedance.bdinstall;

/**
 * A TokenCallback that handles each new device token in onTokenChanged.
 */
abstract class TokenHandlerBase implements TokenCallback {
    @Override
    public void onToken(String token, ServerConfig config) {
        onTokenChanged(token, config);
    }

    public abstract void onTokenChanged(String token, ServerConfig config);
}
