/*
 * A ScrollView with one extra query, the furthest it can scroll, worked out from its single
 * child's height and its own height less top and bottom padding.
 */
package mitara.widget.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A vertical scroll view of candidate chips that tells how far it can scroll. */
public class BaseCandidateScrollView extends ScrollView {

    public BaseCandidateScrollView(Context context) {
        this(context, null);
    }

    public BaseCandidateScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCandidateScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Largest scrollY: how much taller the content is than the visible area, 0 if it fits. */
    public int getScrollRange() {
        // With no child there is nothing to scroll; a ScrollView holds at most one child, so only
        // child 0 is measured.
        if (getChildCount() == 0) {
            return 0;
        }
        int visible = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: height 500 with padding 10 and 10 leaves 480 visible; a 600-high child gives
        // 120, and a 300-high child gives 0 through the max.
        return Math.max(0, getChildAt(0).getHeight() - visible);
    }
}
