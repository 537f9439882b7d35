/*
 * Draws evenly spaced vertical bars at the full view height. configure sets the bar count and
 * width, clamps both to at least 1 and requests a redraw.
 */
package android.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The voice input level view: a row of bars, as many as configure() asks for, each barWidth
 * pixels wide, filling the view's height from the centre.
 */
public class SmtWaveView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBarWidth = 1;
    private int mBarCount = 1;

    public SmtWaveView(Context context) {
        this(context, null);
    }

    public SmtWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF4A90E2);
    }

    public void configure(int barWidth, int barCount) {
        mBarWidth = Math.max(1, barWidth);
        mBarCount = Math.max(1, barCount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The leftover width is split over mBarCount + 1 gaps, so the margins equal the spaces
        // between bars. For width 100 with 3 bars of 10, the gap is (100-30)/4 = 17.5 and the bars
        // start at 17.5, 45 and 72.5. When the bars are wider than the view, the gap is negative
        // and the bars overlap.
        float gap = (getWidth() - mBarCount * mBarWidth) / (float) (mBarCount + 1);
        for (int i = 0; i < mBarCount; i++) {
            float left = gap + i * (mBarWidth + gap);
            canvas.drawRect(left, 0, left + mBarWidth, getHeight(), mPaint);
        }
    }
}
