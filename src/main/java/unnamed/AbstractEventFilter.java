/*
 * Builds, saves and applies event filters for the monitor. buildAndSave turns an "event_list"
 * config into a filter and writes its rules to a named SharedPreferences file, and loadFromPrefs
 * rebuilds a filter from that file. Both pick SetContainsFilter when is_block is above zero and
 * AllowEventFilter otherwise, and both return null on any failure. At run time, filter looks only
 * at event_v3 entries and asks shouldFilter, which uses the subclass hooks for the actual
 * matching.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbstractEventFilter implements MonitorFilter {
    protected final com.bytedance.applog.AppLogInstance appLog;
    /**
     * Event names from the config's "events" array; when this is null or empty, shouldFilter
     * returns true for every non-empty name, so filter reports false.
     */
    protected final HashSet<String> eventSet;
    /**
     * Maps an event name to its parameter names from "params"; the factories only add entries with
     * at least one non-empty name.
     */
    protected final HashMap<String, HashSet<String>> paramRules;

    /**
     * Keeps the given collections without copying them, so later changes to them change this
     * filter.
     */
    protected AbstractEventFilter(final com.bytedance.applog.AppLogInstance appLog,
                                  HashSet<String> eventSet,
                                  HashMap<String, HashSet<String>> paramRules) {
        this.appLog = appLog;
        this.eventSet = eventSet;
        this.paramRules = paramRules;
    }

    @Override
    public boolean filter(com.bytedance.applog.monitor.MonitorKey type, String event, String eventInfo) {
        // Every key other than event_v3 returns false before any rule or monitor call is made.
        if (!com.bytedance.applog.monitor.MonitorKey.event_v3.equals(type)) {
            return false;
        }

        // shouldFilter returns false only on a match, so isPass is true only for an empty event
        // name or a name that matchesEvent accepts. For example, with no rules, "click" makes
        // shouldFilter return true and filter return false.
        boolean isPass = !shouldFilter(event, eventInfo);
        if (isPass) {
            // Each match writes two monitor records: a filter state against event_v3, then the
            // event name under filtered_event.
            appLog.getMonitor().record(type, com.bytedance.applog.monitor.MonitorState.f_filter);
            appLog.getMonitor().record(com.bytedance.applog.monitor.MonitorKey.filtered_event, event);
        }
        return isPass;
    }

    /**
     * Returns false only for an empty name or a matchesEvent hit; every other branch, including
     * the parameter pass, returns true.
     */
    boolean shouldFilter(String eventName, String eventInfo) {
        if (TextUtils.isEmpty(eventName)) { //无效事件名称
            return false;
        }

        //若无规则，无需过滤
        if (eventSet == null || eventSet.isEmpty()) {
            return true;
        }

        // 若是允许事件规则
        if (matchesEvent(eventName)) {
            return false;
        }

        //无event_info
        if (TextUtils.isEmpty(eventInfo)) { //无event_info
            return true;
        }

        //若无param规则，无需过滤
        if (paramRules == null || paramRules.isEmpty() || !paramRules.containsKey(eventName)) {
            return true;
        }

        HashSet<String> paramRules = this.paramRules.get(eventName);
        if (paramRules == null || paramRules.isEmpty()) {
            return true;
        }

        JSONObject eventInfoJson = null;
        // A malformed eventInfo leaves this null, and the method then ends with true.
        try {
            eventInfoJson = new JSONObject(eventInfo);
        } catch (Throwable ignore) {}

        if (eventInfoJson == null) {
            return true;
        }

        // Removes, through the iterator, each key that matchesParam accepts against this event's
        // parameter set; a failing remove is ignored and the loop goes on.
        Iterator<String> iterator = eventInfoJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (matchesParam(paramRules, key)) {
                try {
                    iterator.remove();
                } catch (Throwable ignore) {}
            }
        }
        return true;
    }

    /**
     * Subclass hooks: a true result here marks the event name as a match, which makes filter
     * return true.
     */
    protected abstract boolean matchesEvent(String eventName);

    protected abstract boolean matchesParam(HashSet<String> paramRules, String key);

    /**
     * Expects configInfo shaped like
     * {"event_list":{"is_block":1,"events":[...],"params":{"name":[...]}}}.
     */
    public static AbstractEventFilter buildAndSave(com.bytedance.applog.AppLogInstance appLog, String filterName, JSONObject configInfo) {
        try {
            SharedPreferences filterPrefs = appLog.getContext().getSharedPreferences(filterName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = filterPrefs.edit();
            // Clears the old rules first, so a null config or one without an event_list object
            // returns null and leaves the file empty, which loadFromPrefs also maps to null.
            editor.clear().apply();
            if (configInfo == null || !configInfo.has("event_list")) {
                return null;
            }
            JSONObject eventList = configInfo.optJSONObject("event_list");
            if (eventList == null) {
                return null;
            }

            // This key is saved even when no events or params follow. For example,
            // {"event_list":{}} saves is_block 0 and reloads as AllowEventFilter with empty rules.
            int block = eventList.optInt("is_block", 0);
            editor.putInt("is_block", block);

            //构造事件set
            HashSet<String> eventSet = new HashSet<>();
            JSONArray eventArray = eventList.optJSONArray("events");
            if (eventArray != null && eventArray.length() > 0) {
                for (int i = 0; i < eventArray.length(); i++) {
                    String event = eventArray.optString(i);
                    if (!TextUtils.isEmpty(event)) {
                        eventSet.add(event);
                    }
                }
            }
            if (eventSet.size() > 0) {
                editor.putStringSet("events", eventSet);
            }

            //构造参数Map
            HashMap<String, HashSet<String>> paramRules = new HashMap<>();
            JSONObject params = eventList.optJSONObject("params");
            if (params != null) {
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext()) {
                    // Each key of params is an event name and becomes its own preference key, next
                    // to is_block and events.
                    String eventName = iterator.next();
                    if (TextUtils.isEmpty(eventName)) {
                        continue;
                    }

                    HashSet<String> paramSet = new HashSet<>();
                    JSONArray paramArray = params.optJSONArray(eventName);
                    if (paramArray != null && paramArray.length() > 0) {
                        for (int i = 0; i < paramArray.length(); i++) {
                            String param = paramArray.optString(i);
                            if (!TextUtils.isEmpty(param)) {
                                paramSet.add(param);
                            }
                        }
                    }

                    // An event whose array is missing or has no non-empty names gets no rule at
                    // all.
                    if (paramSet.size() > 0) {
                        paramRules.put(eventName, paramSet);
                    }
                }
            }
            if (paramRules.size() > 0) {
                Set<Map.Entry<String, HashSet<String>>> entrySet = paramRules.entrySet();
                for (Map.Entry<String, HashSet<String>> e : entrySet) {
                    editor.putStringSet(e.getKey(), e.getValue());
                }
            }


            editor.commit();
            // Any is_block above zero selects SetContainsFilter; zero, negatives and a missing
            // value select AllowEventFilter.
            if (block > 0) {
                return new SetContainsFilter(appLog, eventSet, paramRules);
            } else {
                return new AllowEventFilter(appLog, eventSet, paramRules);
            }
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static AbstractEventFilter loadFromPrefs(com.bytedance.applog.AppLogInstance appLog, String fileFullName) {
        try {
            SharedPreferences filterPrefs = appLog.getContext().getSharedPreferences(fileFullName, Context.MODE_PRIVATE);

            HashSet<String> eventSet = new HashSet<>();
            HashMap<String, HashSet<String>> paramMap = new HashMap<>();
            HashSet<String> paramSet;

            Map<String, ?> allItems = null;
            try {
                allItems = filterPrefs.getAll();
            } catch (Throwable ignored) {}

            // 无保存的规则时不构造过滤器
            if (allItems == null || allItems.size() <= 0) {
                return null;
            }

            int block = 0;
            Set<? extends Map.Entry<String, ?>> entrySet = allItems.entrySet();
            for (Map.Entry<String, ?> e : entrySet) {
                if (e == null) {
                    continue;
                }

                String key = e.getKey();
                if ("is_block".equals(key)) {
                    block = filterPrefs.getInt(key, 0);
                } else if ("events".equals(key)) {
                    Set<String> items = null;
                    try {
                        // A value that is not a Set fails this cast and is skipped.
                        items = (Set<String>) e.getValue();
                    } catch (Throwable ignored) {}
                    if (items != null && items.size() > 0) {
                        eventSet.addAll(items);
                    }
                } else {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    paramSet = new HashSet<>();
                    Set<String> items = null;
                    try {
                        items = (Set<String>) e.getValue();
                    } catch (Throwable ignored) {}
                    if (items != null && items.size() > 0) {
                        paramSet.addAll(items);
                    }
                    if (paramSet.size() > 0) {
                        paramMap.put(key, paramSet);
                    }
                }
            }
            if (block > 0) {
                return new SetContainsFilter(appLog, eventSet, paramMap);
            } else {
                return new AllowEventFilter(appLog, eventSet, paramMap);
            }
        } catch (Throwable ignored) {
            return null;
        }
    }
}
