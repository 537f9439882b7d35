/*
 * Login-flow event that times an operation between markStart and markEnd and records a retry
 * count, flags, a mode, a scene and a result. TrackEvent.track builds the JSON from these values,
 * sends it and calls reset. Because markStart and markEnd each record only once per cycle, reset
 * must run before a new measurement can start.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UcLoginDetailEvent extends TrackEvent {
    private boolean didChange = false;
    private long endTime = 0;
    private boolean isFirst = false;
    private boolean result = false;
    private int newUserMode = 0;
    private int retryCount = 0;
    private int scene = 0;
    private long startTime = 0;

    public void markStart() {
        // Keeps only the first start time since the last reset; later calls are ignored while
        // startTime is positive.
        if (this.startTime <= 0) {
            this.startTime = System.currentTimeMillis();
        }
    }

    public void markEnd() {
        // Same first-call-wins rule as markStart, applied to the end time.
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
            jSONObject.put("did_change", isDidChange());
            jSONObject.put("is_new_user_mode", getNewUserMode());
            jSONObject.put("scene", getScene());
            jSONObject.put("result", isResult());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setNewUserMode(int newUserMode) {
        this.newUserMode = newUserMode;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * Computed, not stored: a start of 1000 and an end of 1500 give 500, and if markEnd was never
     * called the end is 0, so the result is minus the start time.
     */
    public long getDuration() {
        return this.endTime - this.startTime;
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

    public long getRetryCount() {
        return this.retryCount;
    }

    public boolean isDidChange() {
        return this.didChange;
    }

    @Override
    protected void reset() {
        this.startTime = 0;
        this.endTime = 0;
        this.retryCount = 0;
        this.didChange = false;
        this.isFirst = false;
        this.result = false;
    }
}
