/*
 * Event holding a duration and three integer codes that the caller sets. buildParams puts them
 * into a JSON object under a fixed "params_for_special" tag, and reset returns every field to
 * zero.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TypedEvent extends TrackEvent {
    private long duration = 0;
    private int flag = 0;
    private int state = 0;
    private int type = 0;

    @Override
    public JSONObject buildParams() {
        JSONObject jSONObject = new JSONObject();
        // If a put fails, the exception is printed and the partly filled object is still returned.
        try {
            jSONObject.put("params_for_special", "uc_login");
            jSONObject.put("duration", getDuration());
            jSONObject.put("type", getType());
            jSONObject.put("state", getState());
            jSONObject.put("flag", getFlag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getType() {
        return this.type;
    }

    public int getFlag() {
        return this.flag;
    }

    public int getState() {
        return this.state;
    }

    @Override
    protected void reset() {
        this.type = 0;
        this.state = 0;
        this.flag = 0;
        this.duration = 0;
    }
}
