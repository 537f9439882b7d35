/*
 * Adds the created article's data to the code and message it inherits; it has a getter only, no
 * setter.
 */
package com.mitara.notes.share.weibo.model;

/** Successful answer of the long-Weibo article API, with the created article. */
public class LongWeiboCreateResultBean extends LongWeiboCreateResultBeanWithoutData {
    private LongWeiboCreateDataBean data;

    public LongWeiboCreateDataBean getData() {
        return data;
    }
}
