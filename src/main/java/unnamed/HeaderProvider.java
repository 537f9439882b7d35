/*
 * Adapts ParamCollector for header fields. fill is final and always goes through fillHeader, which
 * by default calls fillJson, so a subclass overrides one of the two. The default fillJson writes
 * nothing and returns true.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device-info collector of the register header; subclasses write their keys in fillJson or
 * fillHeader and remove them in clearHeader.
 */
public abstract class HeaderProvider extends ParamCollector {
    protected HeaderProvider(boolean once, boolean required) {
        super(once, required);
    }

    protected boolean fillJson(JSONObject header) throws JSONException {
        return true;
    }

    protected boolean fillHeader(JSONObject header) throws JSONException, SecurityException {
        return fillJson(header);
    }

    @Override
    protected final boolean fill(JSONObject header) throws JSONException, SecurityException {
        return fillHeader(header);
    }

    public void clearHeader(JSONObject header) {
        clear(header);
    }
}
