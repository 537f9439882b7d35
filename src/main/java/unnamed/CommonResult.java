/*
 * Extends BaseResult with a description, the user session, the full response JSON and its data
 * part; all stay null until assigned.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Result of a plain passport call: the whole response, its data and the user it names.
 */
public class CommonResult extends BaseResult {
    public String description;
    public AccountSession userInfo;
    public JSONObject resultJson;
    public JSONObject dataJson;

    public CommonResult(boolean success, int code) {
        super(success, code);
    }
}
