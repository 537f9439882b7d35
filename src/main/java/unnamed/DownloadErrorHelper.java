/*
 * Maps any failure thrown during a download to one integer code.
 */
package unnamed;

import android.content.Context;

import com.ss.android.socialbase.downloader.exception.BaseException;

/**
 * Turns a download failure into an error code: the downloader's own code, else 2.
 */
public class DownloadErrorHelper {
    public static int parseErrorCode(Context context, Throwable throwable) {
        if (throwable instanceof BaseException) {
            return ((BaseException) throwable).getErrorCode();
        }
        // Any other throwable lands here, and so does null, because instanceof is false for null.
        return 2;
    }
}
