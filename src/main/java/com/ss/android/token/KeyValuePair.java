/*
 * Immutable holder of two strings compared by value, so pairs can serve as map keys or set
 * elements; either string may be null, and nulls are handled in equals, hashCode and toString.
 */
package com.ss.android.token;

public final class KeyValuePair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            KeyValuePair kvPair = (KeyValuePair) o;
            // Null-safe comparison: two null keys match, but a null key never matches a non-null
            // one; values are checked the same way.
            if (this.key != null) {
                if (!this.key.equals(kvPair.key)) {
                    return false;
                }
            } else if (kvPair.key != null) {
                return false;
            }

            if (this.value != null) {
                if (!this.value.equals(kvPair.value)) {
                    return false;
                }
            } else if (kvPair.value != null) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.key != null ? this.key.hashCode() : 0;
        // Combines both hashes with the usual 31 multiplier, null counting as 0, so equal pairs
        // always hash alike.
        result = 31 * result + (this.value != null ? this.value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null side prints as empty, so key "a" with a null value gives "a: ".
        sb.append(this.key == null ? "" : this.key).append(": ").append(this.value == null ? "" : this.value);
        return sb.toString();
    }
}
