/*
 * Wraps a single settings key string built through a Builder; build copies the current key into a
 * fresh KeyData, so later setKey calls leave keys already built unchanged.
 */
package com.bytedance.news.common.settings;

public class SettingsKey {
    private KeyData data;

    private SettingsKey(KeyData data) {
        this.data = data;
    }

    public static class Builder {
        private String key;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public SettingsKey build() {
            KeyData keyData = new KeyData();
            keyData.key = this.key;
            return new SettingsKey(keyData);
        }
    }

    private static class KeyData {
        public String key;
    }
}
