/*
 * Helpers for the downloader: closing several resources while ignoring their failures, comparing
 * two header lists regardless of order, checking for Wi-Fi, and turning any read error into the
 * downloader's exception type.
 */
package unnamed;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.Closeable;
import java.util.HashSet;
import java.util.List;

/**
 * Small helpers of the downloader: closing quietly, comparing header lists, Wi-Fi check.
 */
public final class IoUtils2 {
    private IoUtils2() {
    }

    public static void safeClose(Closeable... closeables) {
        // A null array does nothing, and null entries are skipped so the remaining ones still get
        // closed.
        if (closeables == null) return;
        for (Closeable c : closeables) {
            if (c == null) continue;
            try {
                // Every throwable from close is swallowed, so one failing resource never stops the
                // rest from being closed.
                c.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /** Same headers, in any order; null and empty count as equal. */
    public static boolean headersEqual(List<HttpHeader> a, List<HttpHeader> b) {
        boolean aEmpty = a == null || a.isEmpty();
        boolean bEmpty = b == null || b.isEmpty();
        // If either list is null or empty, they are equal only if both are; e.g. null against an
        // empty list gives true, null against one header gives false.
        if (aEmpty || bEmpty) return aEmpty == bEmpty;
        // The size check rules out lists that collapse to the same set, e.g. [x, x] against [x];
        // after that, order is ignored because both sides become sets.
        return a.size() == b.size() && new HashSet<>(a).equals(new HashSet<>(b));
    }

    public static boolean isWifi(Context context) {
        // A null context counts as not on Wi-Fi.
        return context != null && NetworkUtils.isWifi(context);
    }

    /** Rethrows a read error as the downloader's error: its own BaseException as is, others as code 1049 with the step. */
    public static void handleException(Throwable t, String step) throws BaseException {
        if (t instanceof BaseException) {
            throw (BaseException) t;
        }
        // The message joins the step and the throwable's string form, e.g. step "read" with an
        // IOException "closed" gives "read: java.io.IOException: closed".
        throw new BaseException(1049, step + ": " + t);
    }
}
