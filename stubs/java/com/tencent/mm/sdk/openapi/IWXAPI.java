/* Stand-in for the old WeChat SDK package com.tencent.mm.sdk.openapi (libammsdk), which no registry serves: called members only. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();
}
