/*
 * Immutable name and value pair whose equality, hash and text form all treat null parts safely.
 * Two pairs are equal only when both key and value match, with null equal to null.
 */
package com.ss.android;

/**
 * Name-Value Pair
 */
public final class NameValuePair {
    private final String key;
    private final String value;

    public NameValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NameValuePair that = (NameValuePair) o;

        return !(key != null ? !key.equals(that.key) : that.key != null) &&
            !(value != null ? !value.equals(that.value) : that.value != null);

    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        // Same 31-multiplier scheme as the usual Java pattern, so equal pairs always hash alike.
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Null parts print as empty text, for example key "a" with a null value gives "a: ".
        builder.append(key != null ? key : "").append(": ").append(value != null ? value : "");
        return builder.toString();
    }
}
