/*
 * Plain holder for a url string and an object_id string, both null until set, with accessors only.
 */
package com.mitara.notes.share.weibo.model;

public class LongWeiboCreateDataBean {
    private String url;
    private String object_id;

    public String getObject_id() {
        return object_id;
    }

    public String getUrl() {
        return url;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
