/*
 * Builds provider addresses under an authority made of the package name plus
 * ".wschannel.provider"; key and type are appended unencoded, so a "/" in either adds a path
 * segment.
 */
package com.bytedance.common.wschannel;

import android.content.Context;
import android.net.Uri;

/**
 * Addresses of the websocket channel's settings shared between the app's processes.
 */
public class WsChannelMultiProcessSharedProvider {
    /** content://<package>.wschannel.provider/<key>/<type> */
    public static Uri getContentUri(Context context, String key, String type) {
        return Uri.parse("content://" + context.getPackageName() + ".wschannel.provider/" + key + "/" + type);
    }
}
