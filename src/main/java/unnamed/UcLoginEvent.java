/*
 * Login-flow event like UcLoginDetailEvent but without the did-change flag. markStart and markEnd
 * timestamp the operation once per cycle, setters record the retry count, first-time flag, mode,
 * scene and result, and buildParams packs them into JSON for TrackEvent.track.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UcLoginEvent extends TrackEvent {
    private long endTime = 0;
    private boolean isFirst = false;
    private boolean result = false;
    private int newUserMode = 0;
    private long retryCount = 0;
    private int scene = 0;
    private long startTime = 0;

    public void markStart() {
        // A positive startTime blocks later calls, so only the first start after a reset counts;
        // markEnd follows the same rule.
        if (this.startTime <= 0) {
            this.startTime = System.currentTimeMillis();
        }
    }

    public void markEnd() {
        if (this.endTime <= 0) {
            this.endTime = System.currentTimeMillis();
        }
    }

    @Override
    public JSONObject buildParams() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("params_for_special", "uc_login");
            jSONObject.put("duration", getDuration());
            jSONObject.put("retry_count", getRetryCount());
            jSONObject.put("is_first", isFirst());
            jSONObject.put("is_new_user_mode", getNewUserMode());
            jSONObject.put("scene", getScene());
            jSONObject.put("result", isResult());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    public void setRetryCount(long retryCount) {
        this.retryCount = retryCount;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setNewUserMode(int newUserMode) {
        this.newUserMode = newUserMode;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public long getDuration() {
        // Duration is end minus start, so 1500 - 1000 gives 500 ms; an unset end gives a negative
        // value.
        return this.endTime - this.startTime;
    }

    public long getRetryCount() {
        return this.retryCount;
    }

    public boolean isFirst() {
        return this.isFirst;
    }

    public int getNewUserMode() {
        return this.newUserMode;
    }

    public int getScene() {
        return this.scene;
    }

    public boolean isResult() {
        return this.result;
    }

    @Override
    protected void reset() {
        // Leaves newUserMode and scene untouched, so they persist across reports; the other fields
        // return to their initial values.
        this.startTime = 0;
        this.endTime = 0;
        this.retryCount = 0;
        this.isFirst = false;
        this.result = false;
    }
}
