/*
 * Reports whether external storage is mounted and whether sharing is supported. isSupported
 * forwards to isShareEnabled, which returns false, so both report false for every context.
 */
package mitara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import java.io.File;

public class StorageUtils {
    public static boolean isStorageWritable(Context context) {
        // Only the MEDIA_MOUNTED state counts. A read-only mount reports a different state string
        // and gives false.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    public static void shareText(final View view, Context context, CharSequence text, Object object, boolean dialogTitle, Bundle bundle, boolean dialogNotDim) {
    }

    public static void shareTextQuick(View view, Context context, CharSequence text, boolean dialogTitle) {
    }

    public static void shareImage(final View view, Context context, Bitmap bitmap, File file, String mimtType, Bundle bundle, boolean displayCopy) {
    }

    public static void sharePictures(final View view, Context context, File requestFile, final String mimeType, final Bitmap saveBitmap, Bitmap orginalBitmap, Bitmap croppedBitmap, Bundle args) {
    }

    public static boolean isShareEnabled(final Context context) {
        return false;
    }

    /** Share through the OS share service: only where the OS offers it (see isShareEnabled). */
    public static boolean isSupported(Context context) {
        // Returns isShareEnabled's result unchanged, which here is false.
        return isShareEnabled(context);
    }

    public static void shareFile(View view, Context context, Object target, File file, String mimeType, Bundle args, boolean allShare) {
    }

    public static void showSpanMenu(View view, Context context, CharSequence text, boolean forceTouch) {
    }

}
