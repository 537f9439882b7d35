/*
 * Marker interface with no methods, passed alongside the config to VerifyStarter.start.
 */
package com.bytedance.bdturing.identityverify;

public interface VerifyListener {
}
