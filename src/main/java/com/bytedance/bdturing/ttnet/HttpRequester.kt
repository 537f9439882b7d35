/*
 * Declares GET and POST calls taking headers and returning nullable response bytes.
 */
package com.bytedance.bdturing.ttnet

/**
 * description : 网络请求接口
 */

interface HttpRequester {
    fun get(url: String, header: Map<String, String>): ByteArray?
    fun post(url: String, header: Map<String, String>, body: ByteArray?): ByteArray?
}
