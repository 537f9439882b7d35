/*
 * View that draws mCount dots in a centred row and colours the dot at mCurrent dark. An mCurrent
 * outside the range leaves every dot light.
 */
package mitara.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of page dots; the current page's dot is dark. */
public class IndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mCurrent;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** count pages, the first one current. */
    public void setState(int count) {
        updatePages(count, 0);
    }

    public void updatePages(int count, int current) {
        mCount = count;
        mCurrent = current;
        // Only invalidate() is called, not requestLayout(), so the width measured for the earlier
        // count stays until the next layout.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int d = (int) (8 * getResources().getDisplayMetrics().density);
        // Requests 16dp of width per dot and 16dp of height, e.g. 3 dots at density 2 request 96
        // by 32 pixels.
        setMeasuredDimension(resolveSize(mCount * d * 2, widthMeasureSpec), resolveSize(d * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = 3 * getResources().getDisplayMetrics().density;
        float step = r * 4;
        // Dots have a 3dp radius and sit 12dp apart centre to centre, offset so the row is
        // centred. For example, width 200px, density 1 and 3 dots give centres at 88, 100 and 112.
        float x = (getWidth() - step * (mCount - 1)) / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mCurrent ? 0xFF555555 : 0xFFCCCCCC);
            canvas.drawCircle(x + i * step, getHeight() / 2f, r, mPaint);
        }
    }
}
