/*
 * Immutable single-value config built through its Builder; setUpdateVersionCode returns the
 * builder for chaining, and build takes whatever value is set at that moment.
 */
package com.bytedance.news.common.settings;

/** Settings config read later than the main config: the app's update version code. */
public class LazyConfig {
    private final String updateVersionCode;

    private LazyConfig(String updateVersionCode) {
        this.updateVersionCode = updateVersionCode;
    }

    public String getUpdateVersionCode() {
        return updateVersionCode;
    }

    public static class Builder {
        private String updateVersionCode;

        public Builder setUpdateVersionCode(String code) {
            updateVersionCode = code;
            return this;
        }

        public LazyConfig build() {
            // An unset builder yields a null version code.
            return new LazyConfig(updateVersionCode);
        }
    }
}
