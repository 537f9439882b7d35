/*
 * Receives a JSON object labelled with a string tag.
 */
package com.bytedance.bdinstall;

import org.json.JSONObject;

public interface JsonCallback2 {

    void onJsonResult(String tag, JSONObject json);
}
