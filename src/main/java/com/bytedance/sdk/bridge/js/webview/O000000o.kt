package com.bytedance.sdk.bridge.js.webview

/**
 * A get/set pair for one string value; a null return means no value is available.
 */
public interface O000000o {

    public fun O000000o(value: String)

    public fun O000000o(): String?

}
