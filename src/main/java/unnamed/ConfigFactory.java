/*
 * Turns config text into an AppConfig holding the parsed JSON, a sampling rate and a rule list.
 * Bad or empty text parses as an empty object, so bad input never makes creation fail. readRules
 * maps each rule object to a throttle, keyed throttle or sample filter by its type.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the event sampling config: {"sampling_rate": n, "rules": [{"type": "sample" | "throttle" |
 * "keyed_throttle", "mode": m, "events": [names], "limit": n}]}. Rules of the sample type drop
 * limit/10000 of their events, throttle types let limit events through per 10 s window.
 */
public final class ConfigFactory {
    private ConfigFactory() {
    }

    public static AppConfig create(Context context, String data) {
        JSONObject json = parse(data);
        // Without a parent, a missing rate is 0 and missing rules give an empty list.
        return new AppConfig(json, json.optInt("sampling_rate", 0), readRules(json.optJSONArray("rules")));
    }

    /**
     * The given data wins; a config without rules takes those of the file JSON, and failing that
     * the parent's; the sampling rate falls back the same way.
     */
    public static AppConfig create(Context context, String data, JSONObject fileJson, AppConfig parent) {
        JSONObject json = parse(data);
        JSONObject file = fileJson == null ? new JSONObject() : fileJson;
        // A "rules" key in the data wins even when its value isn't an array, which gives an empty
        // list; for example data {} next to file rules takes the file's rules.
        List<SamplingRule> rules = readRules(json.has("rules") ? json.optJSONArray("rules") : file.optJSONArray("rules"));
        // The parent's rules are reused only when neither source has a "rules" key.
        if (!json.has("rules") && !file.has("rules")) {
            rules = parent.getRules();
        }
        // The parent's rate is read even when unused, so parent must be non-null; data
        // {"sampling_rate":5} over a file rate of 10 gives 5.
        int rate = json.optInt("sampling_rate", file.optInt("sampling_rate", parent.getSamplingRate()));
        return new AppConfig(json, rate, rules);
    }

    private static JSONObject parse(String data) {
        try {
            return TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static List<SamplingRule> readRules(JSONArray array) {
        List<SamplingRule> rules = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Set<String> events = new HashSet<>();
            JSONArray names = item.optJSONArray("events");
            for (int j = 0; names != null && j < names.length(); j++) {
                events.add(names.optString(j));
            }
            int mode = item.optInt("mode", 0);
            // A missing or unknown type becomes a sample filter, and mode and limit default to 0.
            String type = item.optString("type", "sample");
            SamplingRule rule = "throttle".equals(type) ? new ThrottleFilter(mode, events, null, null)
                    : "keyed_throttle".equals(type) ? new KeyedThrottleFilter(mode, events, null, null)
                    : new SampleFilter(mode, events, null, null);
            rule.setLimit(item.optInt("limit", 0));
            rules.add(rule);
        }
        return rules;
    }
}
