/*
 * Supplies the true direction to the shared exit set, so the view slides out by its own width
 * toward the left.
 */
package mitara.widget.anim;

import android.content.Context;
import android.util.AttributeSet;

public class LeftExitAnimationSet extends TrackBallActivityAnimationSet.ExitAnimationSet {
    public LeftExitAnimationSet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean getDirection() {
        return true;
    }

    @Override
    protected String getName() {
        return "LeftExitAnimationSet";
    }
}
