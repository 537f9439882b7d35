package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draberen.account.AccountFlags;
import com.draberen.applogdeviceid.AppLogHelper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class TuringVerifier implements PlatformAuth {

    private com.bytedance.bdturing.O00000Oo turingClient;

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
    public void authorize(int type, String url, final PlatformAuth.AuthCallback callback) {
        String did = AppLogHelper.getDid();
        String iid = AppLogHelper.getInstallId();
        turingClient.O00000Oo()
                .O00000Oo(did)
                .O000000o(iid)
                .O00000o0(type);
        Activity activity = ActivityProvider.getCurrentActivity();
        turingClient.O000000o(activity, 2, new com.bytedance.bdturing.O00000o0() {
            @Override
            public void O000000o(int code, JSONObject content) {
                callback.onSuccess();
            }

            @Override
            public void O00000Oo(int code, JSONObject content) {
                callback.onFailure();
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isAppInstalled(Context context) {
        com.bytedance.bdturing.O00000o.O000000o builder = new com.bytedance.bdturing.O00000o.O000000o();
        com.bytedance.bdturing.O00000o config = builder.O000000o("YOUR_APP_ID")
                .O00000Oo("便签stone")
                .O00000o0(getVersionName(context))
                .O00000o(Locale.getDefault().getLanguage())
                .O00000oO("ExampleBrand")
                .O0000O0o(AppLogHelper.getDid())
                .O00000oo(AppLogHelper.getInstallId())
                .O000000o(new com.bytedance.bdturing.ttnet.O00000Oo(context))
                .O000000o(new com.bytedance.bdturing.O0000O0o() {
                    @Override
                    public void O000000o(String eventName, JSONObject jsonParams) {
                        AppLogHelper.reportEvent(eventName, jsonParams);
                    }
                })
                .O000000o(new com.bytedance.bdturing.twiceverify.O00000Oo() {
                    @Override
                    public void O000000o(Activity activity, String s) {

                    }

                    @Override
                    public String O00000Oo() {
                        return ApiHosts.HOST;
                    }

                    @Override
                    public String O00000o0() {
                        return ApiHosts.VERIFY_PATH;
                    }

                    @Override
                    public void O000000o(HashMap<String, String> params,
                            com.bytedance.bdturing.twiceverify.O00000Oo.O000000o callback) {

                    }

                    @Override
                    public void O00000Oo(HashMap<String, String> params,
                            com.bytedance.bdturing.twiceverify.O00000Oo.O000000o callback) {

                    }

                    @Override
                    public void O000000o() {

                    }
                })
                .O000000o(context);

        config.O000000o(new com.bytedance.bdturing.O000000o() {
            @Override
            public String O000000o() {
                return AppLogHelper.getDid();
            }

            @Override
            public String O00000Oo() {
                return AppLogHelper.getInstallId();
            }
        });
        if (AccountFlags.FLAG_DEBUG) {
            config.O000000o(com.bytedance.bdturing.O00000o.O00000Oo.REGION_BOE);
        }
        turingClient = com.bytedance.bdturing.O00000Oo.O000000o()
                .O000000o(config);
        return true;
    }

}
