/*
 * Keeps the largest size in mMaxTextSize and refits the text when it changes, when the width
 * changes and when the minimum is set. refitText steps a copy of the paint down one pixel at a
 * time until the measured text fits the padded width, stopping at the minimum. It then applies
 * that size.
 */
package smartisan.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text size, down to the minimum size, until the text fits
 * the width it is given. The size set from XML or setTextSize is the largest it uses.
 */
public class FontFitTextView extends TextView {

    private float mMaxTextSize;
    private float mMinTextSize;

    public FontFitTextView(Context context) {
        this(context, null);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
        // The minimum starts equal to the maximum, so no shrinking happens until setMinTextSize
        // lowers it.
        mMinTextSize = mMaxTextSize;
    }

    /** Smallest text size in pixels. */
    public void setMinTextSize(float minTextSize) {
        // A minimum above the current maximum is clamped down to it.
        mMinTextSize = Math.min(minTextSize, mMaxTextSize);
        refitText(getText().toString(), getWidth());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Whatever size a caller sets becomes the new maximum for later refits.
        mMaxTextSize = getTextSize();
    }

    private void refitText(String text, int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so the text keeps its size until onSizeChanged supplies a
        // real width.
        if (available <= 0) {
            return;
        }
        // Trial sizes go on a copy, so measuring never resizes the drawn text.
        Paint paint = new Paint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        while (size > mMinTextSize && paint.measureText(text) > available) {
            // Example: with a maximum of 40, a minimum of 30 and text that first fits at 36, it
            // tries 39, 38, 37 and 36, then stops. It never goes below 30, even if the text still
            // overflows there.
            size = Math.max(mMinTextSize, size - 1);
            paint.setTextSize(size);
        }
        // Calls super to skip the override, so the fitted size does not overwrite mMaxTextSize.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone cannot change how wide the text may be, so it is ignored.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
