/*
 * Removes query parameters from requests whose URL the rule matches. parseConfig reads the URL
 * groups through the base class, then a keep list and a remove list. filterParams then either
 * narrows the parameter map to the kept keys or deletes the listed keys, changing the caller's map
 * in place.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParamFilterRule extends UrlRule {
    private static final String TAG = "ld";
    private List<String> keepList = new ArrayList();
    private List<String> removeList = new ArrayList();
    private boolean disabled = false;

    public ParamFilterRule(int level) {
        super(level);
    }

    /**
     * Appends each non-empty string of the array to out; a JSONException stops the loop but keeps
     * the items already added.
     */
    private void parseList(JSONArray json, List<String> out) {
        if(json==null||out==null) {
            return;
        }

        try {
            for(int i=0; i<json.length(); ++i) {
                String item = json.getString(i);
                if(!TextUtils.isEmpty(item)) {
                    out.add(item);
                }
            }
        } catch (JSONException e) {

        }
    }

    @Override
    protected void parseConfig(JSONObject json) {
        parseGroups(json);
        parseList(json.optJSONArray("keep_list"), keepList);
        parseList(json.optJSONArray("remove_list"), removeList);
        // A rule with both a keep list and a remove list is never applied
        if(!keepList.isEmpty()) {
            if(!removeList.isEmpty()) {
                disabled = true;
            }
        }
    }

    @Override
    protected boolean filterParams(Request2 request, Map<String, List<String>> params) {
        if(disabled) {
            return false;
        }
        if(matchesUrl(request)) {
            if(!keepList.isEmpty()) {
                // Rebuilds the map in keep-list order, so params {a,b,c} with keep list [c,a]
                // become {c,a}. Keys in the keep list that are absent from params are skipped, not
                // added as null.
                Map<String, List<String>> kept = new LinkedHashMap();
                for(String s : keepList) {
                    if(params.containsKey(s)) {
                        kept.put(s, params.get(s));
                    }
                }
                params.clear();
                params.putAll(kept);
            } else if(!removeList.isEmpty()) {
                for(String key : removeList) {
                    if(params.containsKey(key)) {
                        params.remove(key);
                    }
                }
            }
            // Returns true whenever the URL matched, even if no listed key was present to change.
            return true;
        }

        return false;
    }
}
