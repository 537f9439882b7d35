package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bytedance.applog.O00000o;
import com.bytedance.bdinstall.O000OO;
import com.bytedance.bdinstall.O00O0o00;
import com.bytedance.bdinstall.O00OOOo;
import com.bytedance.bdinstall.O00OOo0;

import java.util.Map;

import org.json.JSONObject;

/**
 * Lifecycle and identity facade over the install component; start must run before the other calls
 * use the configured core.
 */
public interface InstallService {
    void start(InitParams init, O000OO config, Looper lp, O00000o callback);

    void stop();

    O00O0o00 getInstallConfig();

    /**
     * May return null or empty until the ids have been loaded or registered.
     */
    String getDeviceId();

    String getInstallId();

    String getSsid();

    /**
     * Loaded ids update the cached device id, install id and ssid.
     */
    void loadIds();

    boolean updateConfig(JSONObject config);

    /**
     * The callback gets onSuccess once, after both config and device info have arrived, and
     * onUpdate for every later result.
     */
    void addConfigCallback(InstallManager.ConfigCallback callback);

    void initApp(Application application, String appid);

    void appendHeaders(Context context, Map<String, String> headers, boolean mobile, O00OOOo param);

    String appendDeviceInfo(Context context, StringBuilder urlBuilder, boolean paramsAppended, O00OOOo param);

    void applyConfig(O000OO config);

    void scheduleWork(Context context, O000OO config, long afterDelay, O00OOo0 callback);

    void fetchConfig(O000OO config);

    void postWork(Context context, O000OO config, long delay, O00OOo0 callback);
}
