/*
 * Runs one header-filling step with its bookkeeping: collect calls fill, records whether it
 * worked, and decides whether the header can still be used.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One piece of the device register header: fill writes its keys into the header, clear takes
 * them out again. A "once" collector fills a single time (its values don't change while the app
 * runs); a failing "required" collector makes the whole header unusable.
 */
public abstract class ParamCollector {
    private final boolean once;
    private final boolean required;
    private boolean filled;

    protected ParamCollector(boolean once, boolean required) {
        this.once = once;
        this.required = required;
    }

    protected abstract boolean fill(JSONObject header) throws JSONException, SecurityException;

    public void clear(JSONObject header) {
        // Only resets the filled mark, so a once collector fills again on its next collect.
        filled = false;
    }

    /** Fills the header (unless a once collector already did); false when a required one failed. */
    public final boolean collect(JSONObject header) {
        if (once && filled) {
            return true;
        }
        try {
            filled = fill(header);
        } catch (JSONException | SecurityException e) {
            // A thrown JSON or security error counts the same as fill returning false.
            filled = false;
        }
        // An optional collector never fails the header; e.g. fill returning false gives false when
        // required and true when not.
        return filled || !required;
    }
}
