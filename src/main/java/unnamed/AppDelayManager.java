/*
 * Decides for each request path whether a network request is held back, and for how long, based on
 * the app's start state: normal, cold, hot, warm or weak network. Configuration JSON comes from
 * updateConfig or is restored from SharedPreferences by loadLocalConfig, and is parsed into one
 * DelayConfig per start state. onAppStart picks the entry for the given state and copies it into
 * the live fields that shouldDelay and getDelayMs read. Each applied config is written to a
 * provider through TTNetInit's depend and announced by broadcast, so processes that registered
 * SubProcessAppDelayManager can sync. configLock guards stateConfigs and onAppStart, and delayLock
 * guards the live delay fields.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.RequestDelayRegistry;
import com.bytedance.ttnet.TTNetInit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDelayManager implements RequestDelayRegistry.DelayHook {

    private static final String TAG = "up";

    //The whole delay manger enable
    private boolean enabled = false;

    //Delay for requests not in the white list
    private int whiteListDelayTime = 100;
    //Paths that are not delayed
    private Set<String> whiteList = new HashSet<>();
    //Time after a cold start before the default state is restored
    private int postDelayMs = 1000;

    //If use black list strategy
    private boolean useBlackList = false;
    //Black list which with their own delay time
    private Map<String, Integer> blackList = new HashMap<>();

    //The dictionary contains uri-delay time map
    private Map<String, Integer> requestCounts = new ConcurrentHashMap<>();
    /**
     * Counts getDelayMs calls that returned a positive delay; it is never reset, unlike
     * requestCounts.
     */
    private AtomicInteger delayedCount = new AtomicInteger(0);

    //The dictionary contains state-config map
    private Map<com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2, DelayConfig> stateConfigs = new HashMap<>();

    /**
     * Static and set by the first getInstance call; notifyConfigChanged uses it to limit the sync
     * broadcast to this package.
     */
    private static String packageName;
    /**
     * Holds the application context taken in getInstance, not the caller's context.
     */
    private final Context context;

    private static AppDelayManager instance;
    /**
     * onAppStart takes this lock and then calls applyConfig, which takes delayLock, so the lock
     * order is configLock before delayLock.
     */
    private static final Object configLock = new Object();
    /**
     * Guards the mode, lists and times written by applyConfig and read by shouldDelay and
     * getDelayMs.
     */
    private static final Object delayLock = new Object();
    /**
     * Decides whether loadLocalConfig applies the restored config at once.
     */
    private final boolean mainProcess;

    /**
     * Raw JSON last given to updateConfig or read back from preferences under "tnc_delay_config".
     */
    private String tncDelayConfig = "";

    private AppDelayManager(Context context, boolean isMainProcess) {
        this.context = context;
        this.mainProcess = isMainProcess;
    }

    /**
     * Lazy singleton built under the class lock; only the first caller's context and process check
     * take effect, and later calls return the same instance.
     */
    public static AppDelayManager getInstance(Context context) {
        synchronized (AppDelayManager.class) {
            if (null == instance) {
                boolean isMainProcess = ProcessUtils.isMainProcess(context);
                instance = new AppDelayManager(context.getApplicationContext(), isMainProcess);
                packageName = context.getPackageName();

                // Only the main process registers this instance with RequestDelayRegistry; other processes
                // register SubProcessAppDelayManager and listen for the sync broadcast sent by
                // notifyConfigChanged.
                if (isMainProcess) {
                    RequestDelayRegistry.register(instance);
                } else {
                    // The receiver lets this non-main process learn about config changes broadcast
                    // by the main process.
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.bytedance.ttnet.config.appconfig.SYNC_APP_DELAY_CONFIG_ACTION");
                    try {
                        // A failed registration is only printed, so the sub-process hook below is
                        // still registered.
                        context.registerReceiver(new SyncConfigReceiver(), intentFilter, null, null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    RequestDelayRegistry.register(SubProcessAppDelayManager.getInstance());
                }
            }
            return instance;
        }
    }

    /**
     * Delay rules for one start state; applyConfig chooses the mode by which collection is
     * non-empty, not by hasRules or isBlackList.
     */
    private class DelayConfig {
        boolean hasRules = false;
        boolean isBlackList = true;
        Map<String, Integer> blackListDelays = new HashMap<>();
        Set<String> whiteList = new HashSet<>();
        int blackListDisableTime = 1000;
        int delayTimeMs = 100;
        int whiteListDisableTime = 1000;
    }

    /**
     * Resets every live field to its default and clears requestCounts, then applies the config. A
     * null config disables delaying. A non-empty white list takes precedence over a non-empty
     * black list. In white-list mode, unlisted paths wait delayTimeMs. In black-list mode, each
     * listed path has its own delay.
     */
    private void applyConfig(DelayConfig delayConfig) {
        synchronized (delayLock) {
            useBlackList = false;
            blackList = new HashMap<>();
            whiteListDelayTime = 100;
            whiteList = new HashSet<>();
            postDelayMs = 1000;

            requestCounts.clear();

            if (null == delayConfig) {
                if (Logger.debug()) {
                    Logger.d(TAG, "app delay, config is null, set enable fasle");
                }
                enabled = false;
            } else {
                if (!delayConfig.whiteList.isEmpty()) {
                    if (Logger.debug()) {
                        Logger.d(TAG, "app delay, set white list");
                    }
                    enabled = true;
                    whiteListDelayTime = delayConfig.delayTimeMs;
                    whiteList = delayConfig.whiteList;
                    postDelayMs = delayConfig.whiteListDisableTime;
                } else if (!delayConfig.blackListDelays.isEmpty()) {
                    if (Logger.debug()) {
                        Logger.d(TAG, "app delay, set black list");
                    }
                    enabled = true;
                    useBlackList = true;
                    blackList = delayConfig.blackListDelays;
                    postDelayMs = delayConfig.blackListDisableTime;
                }
            }
            // Runs while delayLock is held, so the broadcast snapshot matches the fields just set.
            notifyConfigChanged();
        }
    }

    /**
     * A missing "tt_req_delay_config" array clears every state entry. Otherwise each valid item
     * adds or replaces the entry for its state, and states absent from the array keep their
     * earlier entry.
     */
    private void parseDelayConfig(JSONObject object) {
        JSONArray delayArray = object.optJSONArray("tt_req_delay_config");

        if (null == delayArray) {
            synchronized (configLock) {
                stateConfigs.clear();
            }
            return;
        }
        if (Logger.debug()) {
            Logger.d(TAG, "app delay, tnc response config is " + delayArray.toString());
        }
        for (int i = 0; i < delayArray.length(); i++) {
            DelayConfig config = new DelayConfig();
            JSONObject configItem = delayArray.optJSONObject(i);
            if (null == configItem) {
                continue;
            }
            // Codes map -1 to NormalStart, 0 to ColdStart, 1 to HotStart, 2 to WarmStart and 3 to
            // WeakNet. A missing "state" falls back to -2 and, like any other code, the item is
            // skipped.
            int state = configItem.optInt("state", -2);
            com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2 startState;
            if (state == -1) {
                startState = com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2.NormalStart;
            } else if (state == 0) {
                startState = com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2.ColdStart;
            } else if (state == 1) {
                startState = com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2.HotStart;
            } else if (state == 2) {
                startState = com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2.WarmStart;
            } else if (state == 3) {
                startState = com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2.WeakNet;
            } else {
                continue;
            }

            config.whiteList = new HashSet<>();
            config.blackListDelays = new HashMap<>();
            config.hasRules = false;

            // The black list is checked first, so an item with both "bl_with_delay_ms" and "wl"
            // uses only the black list. For example,
            // {"state":0,"bl_with_delay_ms":{"/a":200},"bl_disable_time_ms":3000} gives ColdStart
            // the delays {"/a":200} and a disable time of 3000.
            if (!configItem.isNull("bl_with_delay_ms")) {
                config.hasRules = true;
                config.isBlackList = true;
                JSONObject blackList = configItem.optJSONObject("bl_with_delay_ms");
                if (null != blackList) {
                    Iterator<String> iterator = blackList.keys();
                    while (iterator.hasNext()) {
                        String uri = iterator.next();
                        // optInt yields 0 for a value that is not a number.
                        config.blackListDelays.put(uri, blackList.optInt(uri));
                    }
                }
                // optInt with no fallback gives 0 when the key is missing, replacing the 1000
                // default.
                config.blackListDisableTime = configItem.optInt("bl_disable_time_ms");
            } else if (!configItem.isNull("wl")) {
                config.hasRules = true;
                config.isBlackList = false;
                JSONArray whiteList = configItem.optJSONArray("wl");
                if (null != whiteList) {
                    for (int j = 0; j < whiteList.length(); j++) {
                        // Non-string entries in "wl" are skipped.
                        Object entry = whiteList.opt(j);
                        if (entry instanceof String) {
                            config.whiteList.add((String) entry);
                        }
                    }
                }

                // As with the black list, a missing "delay_time_ms" or "wl_disable_time_ms"
                // becomes 0, not 100 or 1000.
                config.delayTimeMs = configItem.optInt("delay_time_ms");
                config.whiteListDisableTime = configItem.optInt("wl_disable_time_ms");
            }
            synchronized (configLock) {
                getInstance(context).stateConfigs.put(startState, config);
            }
        }
    }

    /**
     * Splits the comma-joined form that notifyConfigChanged writes; for example "/a,/b" gives
     * {"/a","/b"}, and a null or empty string gives an empty set.
     */
    public static Set<String> parseWhiteList(String whiteList) {
        if (TextUtils.isEmpty(whiteList)) {
            return new HashSet<>();
        }
        List<String> whiteListValue = Arrays.asList(whiteList.split(","));
        return new HashSet<>(whiteListValue);
    }

    /**
     * Persists the raw JSON to the "tt_state_config" preferences so loadLocalConfig can parse it
     * again on a later launch.
     */
    private void saveConfig() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tt_state_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tnc_delay_config", tncDelayConfig);
        SharedPrefsCompat.apply(editor);
    }

    /**
     * Parses the JSON-object text that notifyConfigChanged writes into a path-to-delay map.
     * Malformed JSON is printed and yields an empty map, and values that are not numbers become 0.
     */
    public static Map<String, Integer> parseBlackList(String blackList) {
        if (TextUtils.isEmpty(blackList)) {
            return new HashMap<>();
        }

        Map<String, Integer> blackListMap = new HashMap<>();
        JSONObject blackListValue = null;
        try {
            blackListValue = new JSONObject(blackList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == blackListValue) {
            return blackListMap;
        }

        Iterator<String> iterator = blackListValue.keys();
        while (iterator.hasNext()) {
            String uri = iterator.next();
            blackListMap.put(uri, blackListValue.optInt(uri));
        }
        return blackListMap;
    }

    /**
     * Flattens the live state into ordered key/value pairs. The flags become 1 or 0, the white
     * list becomes comma-joined text and the black list becomes JSON text. The pairs are then
     * handed to the provider and a sync broadcast is sent.
     */
    private void notifyConfigChanged() {
        Map<String, Object> configMap = new LinkedHashMap<>();
        if (enabled) {
            configMap.put("app_delay_enable", 1);
        } else {
            configMap.put("app_delay_enable", 0);
        }
        if (useBlackList) {
            configMap.put("app_delay_use_black_list", 1);
        } else {
            configMap.put("app_delay_use_black_list", 0);
        }
        configMap.put("app_delay_whitelist_delay_time", whiteListDelayTime);
        String[] whiteArray = whiteList.toArray(new String[whiteList.size()]);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < whiteArray.length; i++) {
            buffer.append(whiteArray[i] + ",");
        }
        // Cuts the trailing comma, so {"/a","/b"} gives "/a,/b" in set order; an empty set is
        // written as "" instead.
        if (whiteArray.length > 0) {
            configMap.put("app_delay_white_list", buffer.substring(0, buffer.length() - 1));
        } else {
            configMap.put("app_delay_white_list", "");
        }
        configMap.put("app_delay_black_list", new JSONObject(blackList).toString());

        TTNetInit.getTTNetDepend().saveMapToProvider(context, configMap);
        Intent intent = new Intent("com.bytedance.ttnet.config.appconfig.SYNC_APP_DELAY_CONFIG_ACTION");
        // With a package set, only components of this app receive the broadcast.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Re-applies the Default entry, or disables delaying if none exists; onAppStart posts this
     * after a cold start.
     */
    private void resetToDefault() {
        onAppStart(com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2.Default);
    }

    // Records the delay for the request path and returns the delay to apply
    @Override
    public int getDelayMs(String uri) {
        // In black-list mode the delay is the uri's own entry; otherwise every uri gets
        // whiteListDelayTime, for example 100 for any path. Only the mode is read here, not
        // enabled.
        int delay;
        synchronized (delayLock) {
            if (useBlackList) {
                delay = blackList.get(uri);
            } else {
                delay = whiteListDelayTime;
            }
        }
        if (delay > 0) {
            delayedCount.incrementAndGet();
        }
        // Keeps the last delay handed out per uri until the next applyConfig clears the map.
        requestCounts.put(uri, delay);
        return delay;
    }

    // Delegates to the URL dispatch config
    @Override
    public int resolveRoute(String host, String path) {
        return UrlDispatchConfig.getInstance().resolveRoute(host, path);
    }

    // Whether URL dispatch is enabled
    @Override
    public boolean isUrlDispatchEnabled() {
        return UrlDispatchConfig.getInstance().isUrlDispatchEnabled();
    }

    /**
     * Under configLock, looks up the state's config, applies it, and passes the state to
     * O000000o.O000000o. For ColdStart it also posts resetToDefault on the main looper.
     * postDelayMs is read after applyConfig, so a cold-start item with "wl_disable_time_ms" 3000
     * resets after 3000 ms. A state with no entry yields null, which disables delaying and leaves
     * postDelayMs at 1000.
     */
    public void onAppStart(com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2 startState) {
        synchronized (configLock) {
            // In debug builds, logs each caller stack frame to show where the start state came
            // from.
            for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
                if (Logger.debug()) {
                    Logger.d(TAG, "app delay," + ste.toString());
                }
            }
            if (Logger.debug()) {
                Logger.d(TAG, "app delay, set app start state : " + startState);
            }
            DelayConfig config = stateConfigs.get(startState);
            applyConfig(config);
            com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o(startState);
            if (startState == com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O000000o_2.ColdStart) {
                new Handler(Looper.getMainLooper()).postDelayed(this::resetToDefault, postDelayMs);
            }
        }
    }

    /**
     * Stores and persists the raw JSON before parsing, so a restart restores the same input. It
     * then re-applies the state returned by O000000o.O00000Oo() so the new rules take effect at
     * once.
     */
    public void updateConfig(JSONObject jsonObject) {
        tncDelayConfig = jsonObject.toString();
        saveConfig();
        parseDelayConfig(jsonObject);

        getInstance(context).onAppStart(com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O00000Oo());
    }

    // Whether app delay is enabled
    @Override
    public boolean isDelayEnabled() {
        return enabled;
    }

    // Whether the request with this path should be delayed
    @Override
    public boolean shouldDelay(String path) {
        if (Logger.debug()) {
            Logger.d(TAG, "app delay, App delay enable: " + enabled);
        }
        synchronized (delayLock) {
            if (!enabled) {
                return false;
            }
            return useBlackList ? isInBlackList(path) : !isInWhiteList(path);
        }
    }

    /**
     * Reads the persisted JSON and parses it; malformed JSON is printed and stateConfigs stays as
     * it was. Only the main process then applies a state, since other processes sync through the
     * broadcast.
     */
    public void loadLocalConfig() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tt_state_config", Context.MODE_PRIVATE);
        tncDelayConfig = sharedPreferences.getString("tnc_delay_config", "");
        if (!TextUtils.isEmpty(tncDelayConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(tncDelayConfig);
                parseDelayConfig(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Logger.debug()) {
            Logger.d(TAG, "app delay, From local, mTncDelayConfigString is " + tncDelayConfig);
        }
        if (mainProcess) {
            onAppStart(com.bytedance.frameworks.baselib.network.http.cronet.O000000o.O00000Oo());
        }
    }

    /**
     * shouldDelay calls this while holding delayLock; the result only adds debug logging to
     * PathMatcher.matches.
     */
    public boolean isInWhiteList(String path) {
        final boolean isInWhiteList = PathMatcher.matches(path, whiteList);
        if (isInWhiteList) {
            if (Logger.debug()) {
                Logger.d(TAG, "app delay, not delay, matched with white list, path is " + path);
            }
        } else {
            if (Logger.debug()) {
                Logger.d(TAG, "app delay, delay, not matched with white list, path is " + path);
            }
        }
        return isInWhiteList;
    }

    /**
     * Matches against the black list's keys only; the per-path delays are read in getDelayMs.
     */
    public boolean isInBlackList(String path) {
        final boolean isInBlackList = PathMatcher.matches(path, blackList.keySet());
        if (isInBlackList) {
            if (Logger.debug()) {
                Logger.d(TAG, "app delay, delay, matched with black list, path is " + path);
            }
        } else {
            if (Logger.debug()) {
                Logger.d(TAG, "app delay, not delay, not matched with black list, path is " + path);
            }
        }
        return isInBlackList;
    }

    /**
     * Receives the main process's sync broadcast and passes SubProcessAppDelayManager.syncConfig
     * to a submitted NamedTask instead of running it inside onReceive.
     */
    static final class SyncConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && "com.bytedance.ttnet.config.appconfig.SYNC_APP_DELAY_CONFIG_ACTION".equals(intent.getAction())) {
                new NamedTask("SyncAppDelayConfig") {
                    @Override
                    public void run() {
                        SubProcessAppDelayManager.getInstance().syncConfig();
                    }
                }.submit();
            }
        }
    }
}
