/*
 * Caps a ScrollView's measured height at a pixel limit. The limit comes from the
 * MaxHeightScrollView styleable or from setMaxHeight. It is applied after the normal measure pass,
 * so content shorter than the limit keeps its own height.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.mitara.internal.R;

/**
 * A ScrollView that can be set maxHeight by app.
 *
 * @see android.widget.ScrollView
 */
public class MaxHeightScrollView extends ScrollView {

    /**
     * Marks "no limit"; passing -1 to setMaxHeight therefore removes the cap as well.
     */
    private static final int NO_MAX_HEIGHT = -1;
    private int mMaxHeight = -1;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView,
                defStyleAttr, defStyleRes);
        // Index 0 of the styleable is read in pixels; when the attribute is absent the view stays
        // uncapped.
        mMaxHeight = a.getDimensionPixelSize(0, NO_MAX_HEIGHT);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMaxHeight != NO_MAX_HEIGHT) {
            // Holds a plain pixel height, not a measure spec; e.g. content measured at 800px with
            // a 500px limit becomes 500, while 300px stays 300.
            heightMeasureSpec = Math.min(getMeasuredHeight(), mMaxHeight);
            setMeasuredDimension(getMeasuredWidth(), heightMeasureSpec);
        }
    }

    /**
     * Only stores the value; it takes effect on the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

}
