/*
 * Holds the host app's feedback identifiers and server URL, filled once through the nested Builder
 * and then read by the upload code. The getters map to fields as follows: getAppKey returns the
 * platform value, getInstallId the app key, getAuthToken the app secret, and getChannel the
 * product. The device id is the only field set outside the builder.
 */
package com.bytedance.os.feedback.upload;

/**
 * The host app's feedback settings: ids sent with each report and the feedback server's base URL.
 */
public class FeedbackConfig {
    private String appId;
    private String appKey;
    private String appSecret;
    private String appName;
    private String platform;
    private String product;
    private String feedbackUrl;
    private boolean useDefaults;
    /**
     * Package-private so FeedbackSettings.init can fill it after the config is built; it stays
     * null until then.
     */
    String deviceId;

    public String getAid() {
        return appId;
    }

    public String getDeviceId() {
        // Falls back to the app key until init supplies a device id.
        return deviceId != null ? deviceId : appKey;
    }

    public String getInstallId() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppKey() {
        return platform;
    }

    /** Sent as the Authorization header of the upload calls. */
    public String getAuthToken() {
        return appSecret;
    }

    public String getChannel() {
        return product;
    }

    public String getBaseUrl() {
        return feedbackUrl;
    }

    public boolean isUseDefaults() {
        return useDefaults;
    }

    public static class Builder {
        /**
         * The builder fills this one instance directly, so build returns the same object every
         * time, and setters called after build still change it.
         */
        private final FeedbackConfig c = new FeedbackConfig();

        public Builder setAppId(String v) {
            c.appId = v;
            return this;
        }

        public Builder setAppKey(String v) {
            c.appKey = v;
            return this;
        }

        public Builder setAppSecret(String v) {
            c.appSecret = v;
            return this;
        }

        public Builder setAppName(String v) {
            c.appName = v;
            return this;
        }

        public Builder setPlatform(String v) {
            c.platform = v;
            return this;
        }

        public Builder setProduct(String v) {
            c.product = v;
            return this;
        }

        public Builder setFeedbackUrl(String v) {
            c.feedbackUrl = v;
            return this;
        }

        public Builder setUseDefaults(boolean v) {
            c.useDefaults = v;
            return this;
        }

        public FeedbackConfig build() {
            return c;
        }
    }
}
