/*
 * Provides the human-verification step for the account flow on top of the bdturing VerifyManager.
 * isAppInstalled builds the BdTuringConfig from app and device identity, then initialises the
 * shared VerifyManager and keeps it in turingClient. authorize then reuses that client to show a
 * verification dialog and reports the outcome through PlatformAuth.Callback. The order matters:
 * authorize dereferences turingClient, so isAppInstalled must run first on the same instance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.bdturing.BdTuringConfig;
import com.bytedance.bdturing.CredentialProvider;
import com.bytedance.bdturing.EventListener;
import com.bytedance.bdturing.JsonResultListener;
import com.bytedance.bdturing.VerifyManager;
import com.bytedance.bdturing.ttnet.TtNetClient;
import com.bytedance.bdturing.twiceverify.VerifyHandler;
import com.draberen.account.AccountFlags;
import com.draberen.applogdeviceid.AppLogHelper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class TuringVerifier implements PlatformAuth {

    private VerifyManager turingClient;

    /**
     * Returns the installed versionName, or "" if the package lookup fails.
     */
    private String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void authorize(int type, String url, final PlatformAuth.Callback callback) {
        String did = AppLogHelper.getDid();
        String iid = AppLogHelper.getInstallId();
        // Refreshes the shared config on every call so the current device and install ids, plus
        // the caller's type as the error code, are used.
        turingClient.getConfig()
                .setSecretKey(did)
                .setAccessKey(iid)
                .setErrorCode(type);
        Activity activity = ActivityProvider.getCurrentActivity();
        // The dialog is attached to whichever activity ActivityProvider reports as current, and
        // result codes and content are not passed on to callback.
        turingClient.showVerifyDialog(activity, 2, new JsonResultListener() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int code, JSONObject content) {
                callback.onFailure();
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Despite its name, this always returns true; its real job is to build the config and
     * initialise turingClient.
     */
    @Override
    public boolean isAppInstalled(Context context) {
        BdTuringConfig.Builder builder = new BdTuringConfig.Builder();
        BdTuringConfig config = builder.setAppId("YOUR_APP_ID")
                .setAppName("便签stone")
                .setAppVersion(getVersionName(context))
                .setLocale(Locale.getDefault().getLanguage())
                .setChannel("ExampleBrand")
                .setDeviceId(AppLogHelper.getDid())
                .setInstallId(AppLogHelper.getInstallId())
                .setNetDepend(new TtNetClient(context))
                .setCallback(new EventListener() {
                    @Override
                    public void onEvent(String eventName, JSONObject jsonParams) {
                        AppLogHelper.reportEvent(eventName, jsonParams);
                    }
                })
                .setTwiceVerifyDepend(new VerifyHandler() {
                    @Override
                    public void showInActivity(Activity activity, String s) {

                    }

                    @Override
                    public String getVerifyType() {
                        return ApiHosts.HOST;
                    }

                    @Override
                    public String getVerifyTicket() {
                        return ApiHosts.VERIFY_PATH;
                    }

                    @Override
                    public void verifyByGet(HashMap<String, String> params,
                            VerifyHandler.VerifyCallback callback) {

                    }

                    @Override
                    public void verifyByPost(HashMap<String, String> params,
                            VerifyHandler.VerifyCallback callback) {

                    }

                    @Override
                    public void dismiss() {

                    }
                })
                .build(context);

        // The credential provider is set after build, so it applies to the built config rather
        // than through the builder.
        config.setInfoProvider(new CredentialProvider() {
            @Override
            public String getSecretKey() {
                return AppLogHelper.getDid();
            }

            @Override
            public String getAccessKey() {
                return AppLogHelper.getInstallId();
            }
        });
        // Debug builds switch the verifier to the REGION_BOE region, in line with the staging
        // hosts in ApiHosts.
        if (AccountFlags.FLAG_DEBUG) {
            config.setRegion(BdTuringConfig.Region.REGION_BOE);
        }
        turingClient = VerifyManager.getInstance()
                .init(config);
        return true;
    }

}
