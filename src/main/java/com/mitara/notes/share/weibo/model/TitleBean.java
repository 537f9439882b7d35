/*
 * Holds one display_name string, which starts as an empty string rather than null.
 */
package com.mitara.notes.share.weibo.model;

public class TitleBean {
    private String display_name = "";

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }
}
