/*
 * Static helpers: the straight-line distance between two points, and the status bar height read
 * from the platform's dimension resources.
 */
package mitara.widget.sectormenu;

import android.content.Context;

/** Geometry and screen helpers of the sector menu. */
public class SectorUtils {

    public static double getDistance(float x1, float y1, float x2, float y2) {
        // Example: from (0,0) to (3,4) gives 5.0; hypot also avoids overflow when squaring large
        // values.
        return Math.hypot(x1 - x2, y1 - y2);
    }

    /** The status bar height of this device, 0 when the framework does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which gives a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
