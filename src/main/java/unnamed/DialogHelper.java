/*
 * Guards dialog.show against a host activity that is finishing or destroyed; showing a dialog
 * there would otherwise fail with a window token error.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Shows a dialog only while the activity it belongs to is still alive.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    public static void showDialog(Dialog dialog) {
        Context context = dialog.getContext();
        // Unwraps ContextWrapper layers until it reaches an Activity or a context that wraps
        // nothing further.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A context that never resolves to an Activity skips this check and still shows the
        // dialog.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        dialog.show();
    }
}
