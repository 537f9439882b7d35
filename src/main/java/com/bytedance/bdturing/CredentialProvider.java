/*
 * Lets the host app supply credentials on demand; accessKey and secretKey are required,
 * deviceToken defaults to empty.
 */
package com.bytedance.bdturing;

public abstract class CredentialProvider {
    /**
     * 由外部app来提供secretKey
     */
    public abstract String getSecretKey();

    /**
     * 由外部app来提供accessKey
     */
    public abstract String getAccessKey();

    /**
     * 由外部app提供deviceToken
     */
    public String getDeviceToken() {
        return "";
    }
}
