/*
 * Reports success or failure, each with a status and JSON response.
 */
package com.bytedance.bdturing;

import org.json.JSONObject;

public interface JsonResultListener {
    void onSuccess(int status, JSONObject response);
    void onFailure(int status, JSONObject response);
}
