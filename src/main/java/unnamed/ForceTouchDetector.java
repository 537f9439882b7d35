/*
 * Base detector whose constructor, listener setter and touch handler all do nothing, so a plain
 * instance never reports a force touch. ForceTouchDetectorImpl overrides both methods.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class ForceTouchDetector {

    public interface ForceTouchListener {
        void onForceTouch();
    }

    public ForceTouchDetector(Context ctx) {

    }

    public void setOnForceTouchListener(ForceTouchListener l) {
        // do nothing
    }

    public void onTouchEvent(View v, MotionEvent e) {
        // do nothing
    }

}
