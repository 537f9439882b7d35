/*
 * Adds an MD5 hex digest of this app's first signing certificate to a JSON header under
 * "sig_hash", through the HeaderProvider fillJson hook.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.bytedance.bdinstall.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SignatureHashProvider
 */
class SignatureHashProvider extends HeaderProvider {
    private final Context context;

    SignatureHashProvider(Context context) {
        super(true, false);
        this.context = context;
    }

    @Override
    protected boolean fillJson(JSONObject header) throws JSONException {
        String hashStr = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.reportUnexpected(e);
        }

        // A missing package, an empty signature array or a null first entry leaves hashStr null,
        // so the key is left out of the header.
        if (pi != null && pi.signatures != null && pi.signatures.length > 0) {
            Signature signature = pi.signatures[0];
            if (signature != null) {
                hashStr = HexUtils.md5Hex(signature.toByteArray());
            }
        }

        if (hashStr != null) {
            header.put("sig_hash", hashStr);
        }
        // Reports true whether or not sig_hash was added.
        return true;
    }
}
