/*
 * Immutable holder of one push message, built directly or from its JSON form.
 */
package unnamed;

import org.json.JSONObject;

/** One push message: its id (rising per device), its opcode (a MIME type such as "x/sync") and body. */
public class PushMessage {
    private final long mid;
    private final String opcode;
    private final String body;

    public PushMessage(long mid, String opcode, String body) {
        this.mid = mid;
        this.opcode = opcode;
        this.body = body;
    }

    static PushMessage fromJson(JSONObject json) {
        // Missing fields don't throw: mid becomes 0, and opcode and body become empty strings.
        return new PushMessage(json.optLong("mid"), json.optString("opcode"), json.optString("body"));
    }

    public long getMid() {
        return mid;
    }

    public String getOpcode() {
        return opcode;
    }

    public String getBody() {
        return body;
    }

    public void log(String tag) {
        // Only the id and the opcode are logged, never the body.
        CometLogger.log(tag, "message mid=" + mid + " opcode=" + opcode);
    }
}
