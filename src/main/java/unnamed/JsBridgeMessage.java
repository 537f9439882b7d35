/*
 * Parses a JSON message from a web bridge into its function name, params, message type and
 * callback id, and builds reply JSON that echoes the function and callback id back through a
 * BridgeCallback. Replies nest code, func, __msg_type and data under __params, with __callback_id
 * at the top level.
 */
package unnamed;

import com.bytedance.bdturing.TuringLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeMessage {
    String func = null;
    String params = null;
    String msgType = null;
    String callbackId = null;
    int version;
    BridgeCallback handler;

    /**
     * A malformed message is logged rather than thrown, so the object is still built.
     */
    JsBridgeMessage(BridgeCallback handler, String message) {
        this.handler = handler;
        try {
            parse(message);
        } catch (JSONException e) {
            TuringLog.logException(e);
        }
    }

    public static String toJsonString(int code, String func, String msgType, JSONObject data, String callbackId) {
        String result = null;
        try {
            JSONObject params = new JSONObject();
            params.put("code", code);
            params.put("func", func);
            params.put("__msg_type", msgType);
            params.put("data", data);
            JSONObject root = new JSONObject();
            root.put("__params", params);
            root.put("__callback_id", callbackId);
            result = root.toString();
        } catch (JSONException e) {
            TuringLog.logException(e);
        }
        // Null when the JSON could not be built.
        return result;
    }

    public static JSONObject buildResponse(int code, String msgType, JSONObject data, JsBridgeMessage request) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("code", code);
        params.put("func", request.func);
        params.put("__msg_type", msgType);
        // A null data becomes the string "{}", not an empty JSON object.
        params.put("data", data == null ? "{}" : data);
        JSONObject root = new JSONObject();
        root.put("__params", params);
        root.put("__callback_id", request.callbackId);
        return root;
    }

    /**
     * Every key is required; getInt and getString throw on a missing or mistyped key, and keys are
     * read in order, so fields read before the failure keep their values.
     */
    private void parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        version = json.getInt("JSSDK");
        func = json.getString("func");
        params = json.getString("params");
        msgType = json.getString("__msg_type");
        callbackId = json.getString("__callback_id");
    }

    public void sendCallback(int code, JSONObject jsonObject) {
        // Without a handler there is nowhere to send the reply, so nothing is built.
        if (handler == null) return;
        try {
            handler.send(buildResponse(code, "callback", jsonObject, this).toString());
        } catch (JSONException e) {
        }
    }
}
