/*
 * Holds the code and message that success and failure answers share; both subclasses inherit them
 * read-only.
 */
package com.mitara.notes.share.weibo.model;

/** Answer of the long-Weibo article API; code 100000 means success. */
public class LongWeiboCreateResultBeanWithoutData {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
