/*
 * Tiles a drawable, loaded from a resource id, down its own bounds in bands one scaled line tall,
 * using NotesHelper.getScaledLineHeight. Size, opacity, alpha and colour-filter calls fall through
 * to the wrapped drawable.
 */
package com.mitara.notes.widget.notespic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mitara.notes.utils.NotesHelper;

public class VerticalRepeatDrawable extends Drawable {

    private Drawable mDrawable;
    private Context mContext;

    public VerticalRepeatDrawable(Context context, int resId) {
        mContext = context;
        mDrawable = mContext.getResources().getDrawable(resId);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable == null) {
            return;
        }
        Rect bounds = copyBounds();
        final int drawableHeight = NotesHelper.getScaledLineHeight(mContext);
        // The row count is the ceiling of height over line height. Example: a 100 px height with
        // 30 px lines gives (100 + 29) / 30 = 4 rows, the last one extending past the bounds. Rows
        // start at x 0 and y 0, not at the bounds' left and top.
        int m = (bounds.height() + drawableHeight - 1) / drawableHeight;
        for (int i = 0; i < m; i++) {
            Rect rect = new Rect(0, i * drawableHeight, bounds.right, (i + 1) * drawableHeight);
            mDrawable.setBounds(rect);
            mDrawable.draw(canvas);
        }
    }

    @Override
    public int getMinimumHeight() {
        // A minimum size set on this drawable wins; otherwise the wrapped drawable's minimum is
        // used.
        int result = super.getMinimumHeight();
        if (result <= 0) {
            result = mDrawable.getMinimumHeight();
        }
        return result;
    }

    @Override
    public int getMinimumWidth() {
        int result = super.getMinimumWidth();
        if (result <= 0) {
            result = mDrawable.getMinimumWidth();
        }
        return result;
    }

    @Override
    public int getOpacity() {
        return mDrawable == null ? PixelFormat.UNKNOWN : mDrawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDrawable == null) {
            return;
        }
        mDrawable.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (mDrawable == null) {
            return;
        }
        mDrawable.setColorFilter(cf);
        invalidateSelf();
    }
}
