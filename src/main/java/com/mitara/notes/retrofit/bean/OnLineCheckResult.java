/*
 * Read-only verdict of the online sensitive-word check: whether checking is on, whether the text
 * passed, the word-list version and a message.
 */
package com.mitara.notes.retrofit.bean;

/** The online sensitive-word verdict, as OnLineCheckManager's interceptor flattens it. */
public class OnLineCheckResult {
    private boolean enable;
    private boolean pass;
    private int version;
    private String message;

    public boolean isEnable() {
        return enable;
    }

    public boolean isPass() {
        return pass;
    }

    public int getVersion() {
        return version;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Leaves the message out.
        return "enable=" + enable + ", pass=" + pass + ", version=" + version;
    }
}
