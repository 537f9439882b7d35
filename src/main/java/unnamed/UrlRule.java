/*
 * Base for rules that act on a request's parameters when its host and path match configured
 * groups. createRule builds a rule from its JSON config, and parseGroups fills the host, exact,
 * prefix and regex groups. matchTimed is the entry point: it skips a rule whose level is below the
 * request's retry count and otherwise lets the subclass filter. On a match it overwrites the retry
 * count with the applied level, and it times each attempt.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UrlRule {
    private static final String TAG = "lb";
    private Set<String> hostGroup = new HashSet<String>();
    private Set<String> equalGroup = new HashSet<String>();
    private Set<String> prefixGroup = new HashSet<String>();
    private Set<Pattern> patternGroup = new HashSet<Pattern>();
    private int level;
    /**
     * Value written into the request's retry count after a match; it equals level unless
     * createRule overrides it.
     */
    private int appliedLevel;

    public UrlRule(int level) {
        this.level = level;
        this.appliedLevel = level;
    }

    /**
     * Only the name "rm" yields a rule, a ParamFilterRule; any other name gives null, and a null
     * name throws. The applied level is set after parseConfig.
     */
    protected static UrlRule createRule(String ruleName, int ruleON, int overrideON, JSONObject ruleJSON) {
        if (ruleName.equals("rm")) {
            UrlRule rule = new ParamFilterRule(ruleON);
            rule.parseConfig(ruleJSON);
            rule.setAppliedLevel(overrideON);
            return rule;
        }
        return null;
    }

    private void setAppliedLevel(int level) {
        this.appliedLevel = level;
    }

    /**
     * Regexes compile case-insensitively. One that fails to compile is skipped, while a
     * JSONException ends the loop.
     */
    private static void parsePatterns(JSONArray array, Set<Pattern> patterns) {
        if (array != null && patterns != null) {
            int i = 0;
            try {
                for (; i < array.length(); ++i) {
                    String regex = array.getString(i);
                    if (!TextUtils.isEmpty(regex)) {
                        try {
                            // 2 = Pattern.CASE_INSENSITIVE
                            patterns.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE));
                        } catch (Throwable e) {
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    private static boolean isNullOrEmpty(Set<?> set) {
        return set == null || set.isEmpty() ? true : false;
    }

    private void parseStrings(JSONArray array, Set<String> out) {
        if(array==null || out==null) {
            return;
        }

        try {
            for(int i=0; i<array.length(); ++i) {
                String item = array.getString(i);
                if(!TextUtils.isEmpty(item)) {
                    out.add(item);
                }
            }
        }catch (JSONException e) {

        }

    }

    /**
     * A request with retry count 2 fails a rule of level 1 but passes a rule of level 2.
     */
    private boolean isWithinLevel(Request2 request) {
        return request.getRetryCount() <= level;
    }

    private boolean matchesAtLevel(Request2 request, Map<String, List<String>> params) {
        if(!isWithinLevel(request)) {
            return false;
        }

        return filterParams(request, params);
    }

    public int getLevel() {
        return level;
    }

    protected abstract void parseConfig(JSONObject json);

    /**
     * Hosts are checked first, then the path with one trailing slash dropped, so "/a/b/" is
     * compared as "/a/b" while "/" stays as is. The path then matches an exact entry, a prefix, or
     * a pattern covering the whole path.
     */
    protected boolean matchesUrl(Request2 r) {
        // An empty host group matches every host
        boolean matched = true;
        if(!isNullOrEmpty(hostGroup)) {
            matched = false;

            for(String host : hostGroup) {
                if(UrlParser.matchesHost(r.getHost(), host)) {
                    matched = true;
                    break;
                }
            }
        }

        if(!matched) {
            Logger.d(TAG, "Domain not match: "+r.getHost());
            return false;
        }

        String path = r.getPath();
        // An empty path never matches, whatever the groups hold.
        if(TextUtils.isEmpty(path)) {
            Logger.d(TAG, "Path is empty: "+path);
            return false;
        }

        int len = path.length();
        if(len > 1 && path.substring(len-1).equals("/")) {
            path = path.substring(0, len-1);
        }

        if(!isNullOrEmpty(equalGroup) && equalGroup.contains(path)) {
            return true;
        }

        if(!isNullOrEmpty(prefixGroup)) {
            for(String prefix : prefixGroup) {
                if(path.startsWith(prefix)) {
                    return true;
                }
            }
        }

        if(!isNullOrEmpty(patternGroup)) {
            for(Pattern pattern : patternGroup) {
                if(pattern != null && pattern.matcher(path).matches()) {
                    return true;
                }
            }
        }

        return false;
    }

    protected abstract boolean filterParams(Request2 request, Map<String, List<String>> params);

    /**
     * record must not be null. Because a match rewrites the retry count, later rules see the new
     * value: with applied level 5, a following rule of level 3 is skipped. Times come from
     * uptimeMillis, a monotonic clock, so wall-clock changes do not skew the duration.
     */
    protected boolean matchTimed(Request2 request, Map<String, List<String>> params, List<TimingRecord> record) {
        TimingRecord r = new TimingRecord();
        r.setStartTime(SystemClock.uptimeMillis());
        boolean matched = matchesAtLevel(request, params);
        if(matched) {
            request.setRetryCount(appliedLevel);
        }

        r.setMatched(matched);
        r.setStatusCode(level);
        r.setEndTime(SystemClock.uptimeMillis());
        record.add(r);

        return matched;
    }

    /**
     * Missing keys leave a group empty; when the exact, prefix and pattern groups are all empty,
     * matchesUrl never matches.
     */
    protected void parseGroups(JSONObject json) {
        parseStrings(json.optJSONArray("host_group"), hostGroup);
        parseStrings(json.optJSONArray("equal_group"), equalGroup);
        parseStrings(json.optJSONArray("prefix_group"), prefixGroup);
        parsePatterns(json.optJSONArray("pattern_group"), patternGroup);
    }
}
