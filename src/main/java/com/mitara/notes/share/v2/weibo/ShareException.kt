package com.mitara.notes.share.v2.weibo

/**
 * The msg argument is not passed to Exception, so message stays null.
 */
class ShareException(msg: String) : Exception() {
}
