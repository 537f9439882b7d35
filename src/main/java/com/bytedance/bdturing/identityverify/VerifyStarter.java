/*
 * Single-method contract that starts verification from an IdentityVerifyConfig and a
 * VerifyListener.
 */
package com.bytedance.bdturing.identityverify;

public interface VerifyStarter {
    void start(IdentityVerifyConfig config, VerifyListener listener);
}
