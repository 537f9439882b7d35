/*
 * Contract for an install-registration component. It is given server settings, an install config
 * and a result listener, initialized with a context, a delay and a callback, and then started. It
 * can also report events with headers, merge header fields into a JSON object and expose a session
 * id.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import com.bytedance.bdinstall.InstallCallback;
import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.InstallResult;
import com.bytedance.bdinstall.ServerConfig;

public interface InstallCoordinator {

    void start();

    void reportEvent(Context context, Map<String, String> headers, boolean debug,
                     boolean useNewId);

    void init(Context context, ServerConfig serverConfig, long delay,
              InstallCallback callback);

    void setConfig(ServerConfig config);

    void setListener(InstallResult listener);

    void attach(InstallConfig installConfig, ServerConfig serverConfig);

    boolean mergeHeader(JSONObject object);

    InstallResult getListener();

    String getSessionId();
}
