/*
 * Callback receiving a token together with its server configuration.
 */
package com.bytedance.bdinstall;

public interface TokenCallback {
    void onToken(String token, ServerConfig config);
}
