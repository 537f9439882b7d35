/*
 * A minimal user-agent accessor pair that a web view or its wrapper can implement.
 */
package com.bytedance.sdk.bridge.js.webview

/**
 * A get/set pair for one string value; a null return means no value is available.
 */
public interface CustomUserAgent {

    public fun setUserAgent(value: String)

    public fun getUserAgent(): String?

}
