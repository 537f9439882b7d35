/*
 * Factory for Label values; named wraps a string so that name() returns it unchanged, including
 * null.
 */
package com.bytedance.retrofit2;

public final class Labels {
    public static Label named(String name) {
        return new LabelImpl(name, "default");
    }

    private static class LabelImpl implements Label {
        private final String value;
        private final String fallback;

        LabelImpl(String value, String fallback) {
            this.value = value;
            this.fallback = fallback;
        }

        @Override
        public String name() {
            return value;
        }
    }
}
