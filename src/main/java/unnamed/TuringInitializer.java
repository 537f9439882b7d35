/*
 * Connects a settings component to the verification manager's configuration and records when a
 * settings load succeeds. init installs a TuringSettings provider and then registers a result
 * listener. Each settings result is reported, and a result code of 200 also stores an "inited"
 * flag in private shared preferences. Each getter reads VerifyManager's settings at the moment it
 * is called, so those settings must exist before the component asks for a value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.bdturing.VerifyManager;
import com.bytedance.bdturing.VerifyReporter;
import com.bytedance.bdturing.VerifyWorkerThread;
import com.bytedance.bdturing.setting.JsonHandler;
import com.bytedance.bdturing.setting.SettingsObserver;
import com.bytedance.bdturing.setting.TuringSettings;
import com.bytedance.bdturing.ttnet.HttpRequester;

public class TuringInitializer {
    /**
     * Shared by every init call. onResult maps code 200 to report status 0 and any other code to
     * 1, and passes the given time through.
     */
    private static SettingsObserver.Listener callback = new SettingsObserver.Listener() {
        @Override
        public void onResult(int error, String msg, long time) {
            if (error == 200) {
                markInitialized();
            }
            VerifyReporter.report(time, error == 200 ? 0: 1);
        }
    };

    public static void init(Context context) {
        // Values are not captured here: each getter queries the singleton again, so later changes
        // to the settings show up on the next call.
        TuringSettings.Initializer.init(context, new TuringSettings() {
            @Override
            public JsonHandler getJsonHandler() {
                return VerifyManager.getInstance().getSettings().getSettings();
            }

            @Override
            public HttpRequester getNetworkClient() {
                return VerifyManager.getInstance().getSettings().getNetDepend();
            }

            @Override
            public String getAppId() {
                return VerifyManager.getInstance().getSettings().getAppId();
            }

            @Override
            public String getDeviceId() {
                return VerifyManager.getInstance().getSettings().getDeviceId();
            }

            @Override
            public String getChannel() {
                return VerifyManager.getInstance().getSettings().getChannel();
            }

            @Override
            public String getAccessKey() {
                return VerifyManager.getInstance().getSettings().getAccessKeyOrDefault();
            }

            @Override
            public String getSecretKey() {
                return VerifyManager.getInstance().getSettings().getSecretKeyOrDefault();
            }

            @Override
            public String getHostUrl() {
                return VerifyManager.getInstance().getSettings().getHost();
            }

            @Override
            public String getToken() {
                return VerifyManager.getInstance().getSettings().getDeviceTokenOrDefault();
            }

            @Override
            public String getVersion() {
                return "3.1.0.cn";
            }

            @Override
            public String getRegion() {
                return VerifyManager.getInstance().getSettings().getRegion().getName();
            }

            @Override
            public Looper getLooper() {
                return VerifyWorkerThread.getInstance().getLooper();
            }
        });
        TuringSettings.Initializer.registerListener(callback);
    }

    /**
     * Writes the flag with commit, which blocks until the write finishes. Any exception, such as
     * missing settings or context, is swallowed, so a failed write never reaches the listener.
     */
    private static void markInitialized() {
        try {
            SharedPreferences sp = VerifyManager.getInstance().getSettings().getContext().getSharedPreferences("bd_turning_settings_init", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("inited", true);
            editor.commit();
        } catch (Exception e) {

        }
    }
}
