/*
 * Callback that receives a JSON object result.
 */
package com.bytedance.bdinstall;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject result);
}
