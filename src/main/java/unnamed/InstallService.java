/*
 * Defines the install service AppLog uses for device registration, IDs and request parameters;
 * InstallManager implements it. start() must come first, because it builds the configuration the
 * other calls rely on.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bytedance.applog.Callback;
import com.bytedance.bdinstall.HeaderRequest;
import com.bytedance.bdinstall.InstallCallback;
import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.ServerConfig;

import java.util.Map;

import org.json.JSONObject;

public interface InstallService {
    /**
     * Builds the install configuration from the given store and server config; the callback can
     * adjust options before the build.
     */
    void start(ConfigStore init, ServerConfig config, Looper lp, Callback callback);

    void stop();

    InstallConfig getInstallConfig();

    String getDeviceId();

    String getInstallId();

    String getSsid();

    void loadIds();

    boolean updateConfig(JSONObject config);

    /**
     * The callback gets a single success once config and device info are both present, and updates
     * for every result after that.
     */
    void addConfigCallback(InstallManager.ConfigCallback callback);

    void initApp(Application application, String appid);

    void appendHeaders(Context context, Map<String, String> headers, boolean mobile, HeaderRequest param);

    String appendDeviceInfo(Context context, StringBuilder urlBuilder, boolean paramsAppended, HeaderRequest param);

    void applyConfig(ServerConfig config);

    void scheduleWork(Context context, ServerConfig config, long afterDelay, InstallCallback callback);

    void fetchConfig(ServerConfig config);

    void postWork(Context context, ServerConfig config, long delay, InstallCallback callback);
}
