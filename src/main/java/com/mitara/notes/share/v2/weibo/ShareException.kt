package com.mitara.notes.share.v2.weibo

/** A failed share; the message is the server's answer or the cause. */
class ShareException(msg: String) : Exception(msg) {
}
