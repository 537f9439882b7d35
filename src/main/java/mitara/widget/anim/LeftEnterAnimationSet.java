/*
 * Supplies the false direction to the shared enter set, so the view slides in from one of its own
 * widths to the left.
 */
package mitara.widget.anim;

import android.content.Context;
import android.util.AttributeSet;

public class LeftEnterAnimationSet extends TrackBallActivityAnimationSet.EnterAnimationSet {
    public LeftEnterAnimationSet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean getDirection() {
        return false;
    }

    @Override
    protected String getName() {
        return "LeftEnterAnimationSet";
    }
}
