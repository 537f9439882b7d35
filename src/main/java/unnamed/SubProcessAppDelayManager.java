/*
 * Answers the network layer's delay questions from values copied out of a provider. Each value
 * sits in a volatile field with a default until syncConfig copies the provider values in; after
 * that, shouldDelay and getDelayMs read whatever the last sync stored. In blacklist mode, paths
 * matching the black list are delayed by the time listed for the uri. In whitelist mode, every
 * path not matched by the white list is delayed by one shared time. Route questions are handed to
 * UrlDispatchConfig.
 */
package unnamed;

import android.content.Context;

import com.bytedance.retrofit2.RequestDelayRegistry;
import com.bytedance.ttnet.ITTNetDepend;
import com.bytedance.ttnet.TTNetInit;

import java.util.Map;
import java.util.Set;

/**
 * The request delay hook of a secondary process: it holds the state the main process's
 * AppDelayManager saved to the provider, read again on each sync broadcast.
 */
public final class SubProcessAppDelayManager implements RequestDelayRegistry.DelayHook {
    private static final SubProcessAppDelayManager INSTANCE = new SubProcessAppDelayManager();

    private volatile boolean enabled;
    private volatile boolean useBlackList;
    /**
     * The 100 ms default matches the fallback syncConfig uses when the key is missing.
     */
    private volatile int whiteListDelayTime = 100;
    /**
     * Built with the same parsers syncConfig uses, given null until the first sync replaces them.
     */
    private volatile Set<String> whiteList = AppDelayManager.parseWhiteList(null);
    private volatile Map<String, Integer> blackList = AppDelayManager.parseBlackList(null);

    public static SubProcessAppDelayManager getInstance() {
        return INSTANCE;
    }

    /** Reads the keys AppDelayManager saved through the network depend's provider. */
    public void syncConfig() {
        ITTNetDepend depend = TTNetInit.getTTNetDepend();
        Context context = depend.getContext();
        whiteListDelayTime = depend.getProviderInt(context, "app_delay_whitelist_delay_time", 100);
        whiteList = AppDelayManager.parseWhiteList(depend.getProviderString(context, "app_delay_white_list", ""));
        blackList = AppDelayManager.parseBlackList(depend.getProviderString(context, "app_delay_black_list", ""));
        // Both flags count as on only for the value 1, so missing keys read as 0 and leave the
        // hook off.
        useBlackList = depend.getProviderInt(context, "app_delay_use_black_list", 0) == 1;
        enabled = depend.getProviderInt(context, "app_delay_enable", 0) == 1;
    }

    @Override
    public boolean isDelayEnabled() {
        return enabled;
    }

    @Override
    public boolean shouldDelay(String path) {
        // A disabled hook never delays, whatever the lists hold.
        if (!enabled) {
            return false;
        }
        // In whitelist mode, a path the white list matches is not delayed and every other path is;
        // in blacklist mode, only matching paths are delayed.
        return useBlackList ? PathMatcher.matches(path, blackList.keySet()) : !PathMatcher.matches(path, whiteList);
    }

    @Override
    public int getDelayMs(String uri) {
        // Blacklist mode looks up the exact uri and gives 0 when it is absent, while whitelist
        // mode always gives whiteListDelayTime. enabled is not checked here.
        Integer delay = useBlackList ? blackList.get(uri) : Integer.valueOf(whiteListDelayTime);
        return delay == null ? 0 : delay;
    }

    @Override
    public int resolveRoute(String host, String path) {
        return UrlDispatchConfig.getInstance().resolveRoute(host, path);
    }

    @Override
    public boolean isUrlDispatchEnabled() {
        return UrlDispatchConfig.getInstance().isUrlDispatchEnabled();
    }
}
