/*
 * Plain holder with public fields: success starts false and every other field starts null until
 * set.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One settings reply: the settings, the experiment ids (vid_info) and the context infos.
 */
public class SettingsResult {
    public boolean success;
    public SettingsData data;
    public JSONObject vidInfo;
    public String ctxInfo;
    public String extraInfo;
}
