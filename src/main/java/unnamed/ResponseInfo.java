/*
 * Plain holder for response fields, all public and mutable, with no behavior or validation.
 */
package unnamed;

import org.json.JSONObject;

public class ResponseInfo {
    public JSONObject extra;
    public ResultCallback3 data;
    public int status;
    public String title;
    public String message;
    public String description;
    public String token;
    public String url;
    public int code;
}
