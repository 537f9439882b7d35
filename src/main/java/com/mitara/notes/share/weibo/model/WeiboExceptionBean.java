/*
 * Holds a Weibo API error in fields named after its JSON keys; error and error_code can be set in
 * code, while request can only be read.
 */
package com.mitara.notes.share.weibo.model;

/** Error body of the Weibo API: {"error": ..., "error_code": ..., "request": ...}. */
public class WeiboExceptionBean {
    private String error;
    private int error_code;
    private String request;

    public String getError() {
        return error;
    }

    public int getError_code() {
        return error_code;
    }

    public String getRequest() {
        return request;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}
