package com.ss.android.socialbase.downloader.exception;

/**
 * Stand-in for the vendor downloader's (socialbase, no public artifact) error: a code and a message.
 */
public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public BaseException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
