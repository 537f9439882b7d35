/*
 * An immutable holder for the app id, version and device id, built through the nested Builder.
 * Each setter stores one value and returns the builder for chaining. build copies the current
 * values into a new config, so later setter calls never change a config already built.
 */
package com.bytedance.sdk.bridge;

/**
 * The app's ids the bridge may hand to pages: app id, version and device id.
 */
public class BridgeLazyConfig {
    private final int aid;
    private final String version;
    private final String did;

    private BridgeLazyConfig(int aid, String version, String did) {
        this.aid = aid;
        this.version = version;
        this.did = did;
    }

    public static class Builder {
        /**
         * Unset values keep their defaults: 0 for aid and null for version and did.
         */
        private int aid;
        private String version;
        private String did;

        public Builder setAid(int aid) {
            this.aid = aid;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setDid(String did) {
            this.did = did;
            return this;
        }

        public BridgeLazyConfig build() {
            return new BridgeLazyConfig(aid, version, did);
        }
    }
}
