/*
 * Scroll view with a capped height. onMeasure lowers the parent's height limit to maxHeight, which
 * comes from a resource dimension unless setMaxHeight changes it.
 */
package mitara.tablet.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.mitara.internal.R;

public class SmartisanMaxScrollView extends ScrollView {

	private int maxHeight;

	public SmartisanMaxScrollView(Context context) {
		this(context, null);
	}

	public SmartisanMaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDefaultMaxHeight(context);
	}

	public SmartisanMaxScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadDefaultMaxHeight(context);
	}

	private void loadDefaultMaxHeight(Context context) {
		if (context == null) {
			return;
		}
		Resources res = context.getResources();
		maxHeight = res.getDimensionPixelSize(R.dimen.revone_scrollview_default_max_height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeMode = MeasureSpec.getMode(heightMeasureSpec);
		int sizeAvailable = MeasureSpec.getSize(heightMeasureSpec);

		// Example: with 800 available and a 500 cap, the view measures against 500 in the same
		// mode, while 300 available stays 300. In EXACTLY mode the capped size is forced.
		int realMaxHeight = (sizeAvailable <= maxHeight) ? sizeAvailable : maxHeight;

		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(realMaxHeight, sizeMode));
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
}
