/*
 * Parses a JSON string from a bridge call into its callback id, function name, parameter object
 * and SDK fields.
 */
package unnamed;

import org.json.JSONObject;

public final class BridgeMessage {
    public String callbackId;
    public String funcName;
    public JSONObject params;
    public String jsSdk;

    private BridgeMessage() {
    }

    /**
     * Missing keys give empty strings and a null params. Malformed JSON prints the error and
     * returns null, so callers must check for null.
     */
    public static BridgeMessage parse(String jsonString) {
        try {
            BridgeMessage bridgeMessage = new BridgeMessage();
            JSONObject jsonObject = new JSONObject(jsonString);
            bridgeMessage.callbackId = jsonObject.optString("__callback_id");
            bridgeMessage.funcName = jsonObject.optString("func");
            bridgeMessage.params = jsonObject.optJSONObject("__params");
            bridgeMessage.jsSdk = jsonObject.optString("JSSDK");
            return bridgeMessage;

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }
}
