/*
 * Callbacks that ArticlePublisher invokes on the main thread, exactly one per publish.
 */
package com.mitara.notes.share.v2.weibo

interface ShareListener {
    /** 发布成功，回调响应内容 */
    fun onSuccess(shareId: String)
    /** 发布失败，回调异常对象 */
    fun onFailure(e: ShareException)
}
