/*
 * Supplies the true direction to the shared enter set, so the view slides in from one of its own
 * widths to the right.
 */
package mitara.widget.anim;

import android.content.Context;
import android.util.AttributeSet;

public class RightEnterAnimationSet extends TrackBallActivityAnimationSet.EnterAnimationSet {
    public RightEnterAnimationSet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean getDirection() {
        return true;
    }

    @Override
    protected String getName() {
        return "RightEnterAnimationSet";
    }
}
