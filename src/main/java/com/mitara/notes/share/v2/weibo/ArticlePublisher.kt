/*
 * Posts the given parameters to the article-publish path on a single background thread and reports
 * the outcome to the listener on the main thread. If the call throws, the task ends with onFailure
 * carrying the exception message. Otherwise a String body goes to onSuccess, and anything else
 * goes to onFailure with the error body's text, or an empty message if that can't be read.
 */
package com.mitara.notes.share.v2.weibo

import android.os.Handler
import android.os.Looper
import com.bytedance.ttnet.INetworkApi
import java.util.concurrent.Executors
import unnamed.ApiFactory

/** 在后台线程发布文章，并在主线程回调响应内容 */
class ArticlePublisher(
    private val params: Map<String, String>,
    private val listener: ShareListener,
) {
    /**
     * One worker thread per publisher, so repeated publish calls run one after another in call
     * order.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun publish() {
        executor.execute {
            val api = ApiFactory.createService("https://api.weibo.com/", INetworkApi::class.java)
            val response = try {
                api.doPost(
                        -1, "proxy/article/publish.json",
                        null, params, null, null
                ).execute()
            } catch (e: Exception) {
                mainHandler.post { listener.onFailure(ShareException(e.message ?: "")) }
                return@execute
            }
            val body = response.body() as? String
            // Without a body the server's error answer is passed on.
            val answer = runCatching { response.errorBody()?.byteStream()?.reader()?.use { it.readText() } }.getOrNull()
            mainHandler.post {
                if (body != null) listener.onSuccess(body) else listener.onFailure(ShareException(answer ?: ""))
            }
        }
    }
}
