/*
 * Mutable holder for the texts, cancelable flag, host Activity and style of an identity
 * verification prompt, filled only through setters; VerifyStarter.start receives it.
 */
package com.bytedance.bdturing.identityverify;

import android.app.Activity;

import unnamed.IdentityVerifyExtra;

public class IdentityVerifyConfig {
    private String title;
    private String content;
    private String cancelText;
    private String confirmText;
    private String hint;
    private String tip;
    /**
     * Stays false until setCancelable is called, since Java zero-initialises boolean fields.
     */
    private boolean cancelable;
    /**
     * Holds a strong reference to the Activity for as long as this config is kept.
     */
    private Activity activity;
    private IdentityVerifyExtra style;

    public void setTitle(String s) {
        this.title = s;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setStyle(IdentityVerifyExtra style) {
        this.style = style;
    }

}
