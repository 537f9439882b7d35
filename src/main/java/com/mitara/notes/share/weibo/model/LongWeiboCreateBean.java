/*
 * Mutable holder for the values of a long-post creation: a numeric uid, a uniq_id string, a title,
 * content, a numeric source, a biz_id and an untyped object slot, with plain getters and setters
 * and no validation.
 */
package com.mitara.notes.share.weibo.model;

public class LongWeiboCreateBean {
    private long uid;
    private String uniq_id;
    private String title;
    private String content;
    private long source;
    private int biz_id;

    /**
     * Declared as Object, so callers must cast what getObject returns back to whatever type they
     * stored.
     */
    private Object object;

    public int getBiz_id() {
        return biz_id;
    }

    public String getContent() {
        return content;
    }

    public Object getObject() {
        return object;
    }

    public long getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public long getUid() {
        return uid;
    }

    public String getUniq_id() {
        return uniq_id;
    }

    public void setBiz_id(int biz_id) {
        this.biz_id = biz_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setSource(long source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUniq_id(String uniq_id) {
        this.uniq_id = uniq_id;
    }
}
