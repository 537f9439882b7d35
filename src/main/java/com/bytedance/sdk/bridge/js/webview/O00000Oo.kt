package com.bytedance.sdk.bridge.js.webview

import android.app.Activity

public interface O00000Oo {

    public fun O00000o0(): String?

    public fun O00000Oo(): Activity?

    public fun O000000o(js: String, resultCallback: Any?)

    /**
     * Exposes obj to page scripts under interfaceName.
     */
    public fun O000000o(obj: Any, interfaceName: String)

    public fun O00000Oo(url: String)

}
