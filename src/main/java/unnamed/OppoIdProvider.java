/*
 * Gets an oaid from the com.heytap.openid service when that package is installed, and otherwise
 * hands each call to an optional fallback provider. A checker on the package's version code picks
 * the path taken by getName, isSupported and getIds. With no fallback, the class answers for
 * itself whatever the check says. getIds binds to IdentifyService through ServiceBinderTask, and
 * the callback passes this app's package name and the SHA1 of its first signing certificate to
 * getOpenId with "OUID". Only oaid is filled in the returned IdInfo.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * @ClassName: OppoIdProvider
 */
final class OppoIdProvider implements IdProvider2 {

    /**
     * Yields true when com.heytap.openid is installed with a version code of at least 1. A missing
     * package or any lookup error yields false.
     */
    private LazyValue<Boolean> oppoChecker = new LazyValue<Boolean>(){
        @Override
        protected Boolean create(Object... params) {
            try {
                Context context = (Context) params[0];
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.heytap.openid", 0);
                if (packageInfo == null) {
                    return false;
                }
                // getLongVersionCode exists from API 28 (P) on; older releases only have the int
                // versionCode field.
                long versionCode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
                return versionCode >= 1L;
            } catch (Exception e) {
                return false;
            }
        }
    };

    /**
     * May be null, in which case every method uses the Oppo path.
     */
    private final IdProvider2 fallback;

    OppoIdProvider() {
        this(null);
    }

    OppoIdProvider(IdProvider2 fallback) {
        this.fallback = fallback;
    }

    /**
     * Returns the lowercase hex SHA1 of this app's first signing certificate, or null when no
     * signatures can be read or hashing fails.
     */
    private String getSignatureSha1(Context context) {
        Signature[] sign = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                sign = packageInfo.signatures;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sign != null && sign.length > 0) {
            String signature = null;// 签名
            byte[] cert = sign[0].toByteArray();// 获得包的第一个签名
            try {
                final MessageDigest md = MessageDigest.getInstance("SHA1");
                if (md != null) {
                    byte[] publicKey = md.digest(cert);
                    StringBuilder hexString = new StringBuilder();
                    for (byte aPublicKey : publicKey) {
                        // 转换为16进制字符串
                        String appendString = Integer.toHexString(aPublicKey & 0xFF | 0x100);
                        // OR-ing in 0x100 forces three hex digits so leading zeros survive; for
                        // the byte 0x0A, 0x0A | 0x100 = 0x10A gives "10a", and substring(1, 3)
                        // keeps "0a".
                        hexString.append(appendString.substring(1, 3));
                    }
                    signature = hexString.toString();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return signature;
        }
        return null;
    }
    @Override
    public String getName() {
        // The Oppo name is reported when there is no fallback or the check passes; otherwise the
        // fallback's name is used.
        if (fallback == null || oppoChecker.get()) {
            return "OnePlus/Oppo";
        } else {
            return fallback.getName();
        }

    }

    @Override
    public boolean isSupported(Context context) {
        if (context == null) {
            return false;
        }
        // The context is passed to the checker here, and the checker uses it as params[0] for the
        // package lookup.
        boolean supported = oppoChecker.get(context);
        if (fallback == null || supported) {
            return supported;
        } else {
            return fallback.isSupported(context);
        }
    }

    @Override
    public IdInfo getIds(Context context) {
        // Delegates only when a fallback exists and the check fails; otherwise it binds to the
        // service even if the package is absent.
        if (fallback != null && !oppoChecker.get()) {
            return fallback.getIds(context);
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
        // The callback runs after binding; a null service or an empty signature hash gives a null
        // oaid.
        String oaid = new ServiceBinderTask<String, OpenIdService>(context, intent, new ServiceBinderTask.ServiceCallback<String, OpenIdService>() {
            @Override
            public String convert(OpenIdService service) throws Exception {
                if (service == null) {
                    return null;
                } else {
                    String appId = getSignatureSha1(context);
                    if (!TextUtils.isEmpty(appId)) {
                        return service.getOpenId(context.getPackageName(), appId, "OUID");
                    }
                    return null;
                }
            }

            @Override
            public OpenIdService toInterface(IBinder binder) {
                return OpenIdService.OpenIdStub.asInterface(binder);
            }
        }).execute();
        // limitTracking is never set here, so it keeps its default of false.
        IdInfo idInfo = new IdInfo();
        idInfo.oaid = oaid;
        return idInfo;
    }
}
