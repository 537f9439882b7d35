package com.ss.android.socialbase.downloader.exception;

/**
 * Stand-in for the vendor downloader SDK's (socialbase appdownloader, no public artifact) error:
 * an error code with a message.
 */
public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
