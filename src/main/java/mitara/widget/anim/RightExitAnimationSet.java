/*
 * Supplies the false direction to the shared exit set, so the view slides out by its own width
 * toward the right.
 */
package mitara.widget.anim;

import android.content.Context;
import android.util.AttributeSet;

public class RightExitAnimationSet extends TrackBallActivityAnimationSet.ExitAnimationSet {
    public RightExitAnimationSet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean getDirection() {
        return false;
    }

    @Override
    protected String getName() {
        return "RightExitAnimationSet";
    }
}
