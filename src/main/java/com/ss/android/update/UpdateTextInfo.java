/*
 * Extends UpdateInfo with three public, directly assignable text fields.
 */
package com.ss.android.update;

public class UpdateTextInfo extends UpdateInfo {
    public String contentText;
    public String creakText;
    public String confirmText;
}
