/*
 * Checked exception pairing a message or cause with a numeric response code, which is returned
 * unchanged by getResponseCode.
 */
package com.bytedance.bdinstall;

public class ResponseException extends Exception {

    private int mResponseCode;

    public ResponseException(int responseCode, String message) {
        super(message);
        this.mResponseCode = responseCode;
    }

    public ResponseException(int responseCode, Throwable throwable) {
        super(throwable);
        this.mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
