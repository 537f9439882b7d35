/*
 * Loads a native library at class initialisation and exposes one native bitmap method.
 */
package mitara.util;

import android.graphics.Bitmap;

public class GaussianBlurUtils {
    static {
        System.loadLibrary("jni_smartiperformance");
    }

    native public static void gaussianBlur(Bitmap bmp, float level, float zoom);
}
