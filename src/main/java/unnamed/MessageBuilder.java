/*
 * Builds the JSON reply for a bridge call from a numeric code, the callback id and a parameter
 * object filled by chained putParam calls.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public final class MessageBuilder {
    public String callbackId;
    public int code = 0;
    public JSONObject params;

    private MessageBuilder() {
    }

    public static MessageBuilder create() {
        return new MessageBuilder();
    }

    public MessageBuilder setCallbackId(String s) {
        this.callbackId = s;
        return this;
    }

    /**
     * Empty keys and null values are skipped. The params object is created on the first accepted
     * pair, and putOpt failures are ignored.
     */
    public MessageBuilder putParam(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (this.params == null) {
                this.params = new JSONObject();
            }
            try {
                this.params.putOpt(key, value);
            } catch (Throwable unused) {
            }
        }
        return this;
    }

    /**
     * org.json drops a key put with null, so a missing callback id or params leaves that key out.
     * Returns null if building fails.
     */
    public String toJson() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("code", this.code);
            jSONObject.put("__callback_id", this.callbackId);
            jSONObject.put("__params", this.params);
            return jSONObject.toString();
        } catch (Throwable unused) {
            return null;
        }
    }
}
