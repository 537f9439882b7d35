/*
 * Draws a centred row of dots sized from the view height; setState stores the page count and
 * current page, then redraws.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of the share chooser: one dot per page, the current one drawn solid.
 */
public class DefaultIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int total;
    private int position;

    public DefaultIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int total, int position) {
        this.total = total;
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A single page, or none, needs no indicator.
        if (total <= 1) {
            return;
        }
        float r = getHeight() / 4f;
        float gap = r * 4;
        // The radius is a quarter of the height and centres sit four radii apart. Example: height
        // 16, width 100, 3 pages gives r 4 and gap 16, with centres at (100 - 32) / 2 = 34, then
        // 50 and 66.
        float x = (getWidth() - gap * (total - 1)) / 2f;
        for (int i = 0; i < total; i++) {
            paint.setColor(i == position ? 0xFF555555 : 0xFFCCCCCC);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, r, paint);
        }
    }
}
