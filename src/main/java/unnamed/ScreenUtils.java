/*
 * Screen metrics and activity lookup from a context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        // A null context gives width 0; getDensity has no such guard and needs a non-null context.
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** The activity a (possibly wrapped) context belongs to, or null. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Walks down the wrapper bases; an application context or a plain base context ends
            // the walk with null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
