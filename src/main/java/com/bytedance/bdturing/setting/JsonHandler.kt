/*
 * Declares a single hook that turns an event name and a JSON payload into a JSON object.
 */
package com.bytedance.bdturing.setting

import org.json.JSONObject

interface JsonHandler {

  fun sendJson(event: String, data: JSONObject): JSONObject
}
