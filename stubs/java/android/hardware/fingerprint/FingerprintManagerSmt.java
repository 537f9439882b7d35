// Stand-in for the vendor (Smartisan OS) additions to android.hardware.fingerprint.FingerprintManager,
// which SDK 35's framework lacks: the nested FeedbackCallback and getCurrentClient, addFeedbackCallback,
// authenticateWithType. Here they answer as the vendor framework does when its fingerprint service is
// absent: no client feedback arrives and no authentication starts. Only the members the tree calls.
package android.hardware.fingerprint;

import android.os.CancellationSignal;
import android.os.Handler;

public final class FingerprintManagerSmt {
    private FingerprintManagerSmt() {
    }

    /** Tells which package currently holds the fingerprint sensor. */
    public interface FeedbackCallback {
        void onFeedback(int status, String clientPackage);
    }

    public static void getCurrentClient(FingerprintManager fpm, FeedbackCallback callback) {
    }

    public static void addFeedbackCallback(FingerprintManager fpm, FeedbackCallback callback) {
    }

    public static void authenticateWithType(FingerprintManager fpm, FingerprintManager.CryptoObject crypto,
            CancellationSignal cancel, int flags, FingerprintManager.AuthenticationCallback callback,
            Handler handler, int type) {
    }
}
