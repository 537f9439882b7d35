/*
 * Picks the duration and interpolator for the calendar's animations from an animation status and a
 * switch step. Both methods take the same pair of ints, so a caller passes the same arguments to
 * each to get a matching duration and curve. The interpolators are single static instances that
 * are returned again on every call.
 */
package mitara.widget.calendar;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Some comman property for animations, used for calendar.
 *
 */
public class SequenceAnimUtils {
    /**
     * One shared instance of each curve is handed out by getInterpolator instead of creating a new
     * one per call.
     */
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final LinearInterpolator linearInterpolator = new LinearInterpolator();

    // animStatus: 1 and 2 select the two switch animations; any other value uses the default
    public static int getDuration(int animStatus, int switchSquence) {
        if (animStatus == 1) {
            return 200;
        } else if (animStatus == 2) {
            // For status 2, step 1 gives 100 and every other step gives 150.
            if (switchSquence == 2) {
                return 150;
            } else if (switchSquence == 1) {
                return 100;
            } else {
                return 150;
            }
        }

        // Any status other than 1 or 2 falls through to 300, e.g. status 0 with any step.
        return 300;
    }

    public static Interpolator getInterpolator(int animStatus, int switchSquence) {
        if (animStatus == 1) {
            if (switchSquence == 1) {
                return accelerateInterpolator;
            } else {
                return decelerateInterpolator;
            }
        } else if (animStatus == 2) {
            if (switchSquence == 2) {
                return accelerateInterpolator;
            } else if (switchSquence == 1) {
                return linearInterpolator;
            } else {
                return decelerateInterpolator;
            }
        }

        // For statuses other than 1 or 2 there is no curve, so callers must handle null even
        // though getDuration still returns 300 for the same arguments.
        return null;
    }
}
