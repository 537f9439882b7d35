package com.mitara.notes.share.weibo.model;

/** Failed answer of the long-Weibo article API: {"code": ..., "msg": ...}. */
public class LongWeiboException extends LongWeiboCreateResultBeanWithoutData {
}
