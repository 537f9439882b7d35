/*
 * Gives the support ViewPager a class in the mitara.view package. Both constructors pass their
 * arguments straight to it and add no behaviour of their own.
 */
package mitara.view;

import android.content.Context;
import android.util.AttributeSet;

/** The OS copy of the support ViewPager: horizontally paged views from a PagerAdapter. */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
