/*
 * Draws a scrolling note background from one pre-rendered bitmap. The Builder paints a header
 * image once, then tiles a content image down at least a screen's height, and the drawable shows a
 * bounds-sized window of that bitmap shifted by a scroll offset. offsetContent maps the content
 * scroll to that offset and wraps the tiled part, so the bitmap never needs to be taller than the
 * screen plus the header. The drawable starts invisible, so setVisible must be called before it
 * draws or follows scrolling.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mitara.notes.utils.NotesHelper;

public class NoteBackgroundDrawable extends Drawable {
    private Paint mPaint;
    private int mHeaderHeight;
    private int mContentHeight;
    private int mScrollY ;
    private Rect mSrc ;
    private Rect mDst ;
    private Bitmap mBmp;

    private NoteBackgroundDrawable(Bitmap bmp, int headerHeight, int contntHeight) {
        mPaint = new Paint();
        mSrc = new Rect();
        mDst = new Rect();
        mHeaderHeight = headerHeight;
        mContentHeight = contntHeight;
        mBmp = bmp;
        setVisible(false, false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBmp != null && isVisible()) {
            // The source rectangle is the bounds moved down by mScrollY, so the slice of the
            // bitmap under the visible area is copied into the bounds.
            mSrc.set(getBounds());
            mSrc.offset(0,mScrollY);
            mDst.set(getBounds());
            canvas.drawBitmap(mBmp, mSrc, mDst, mPaint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public void offsetContent(int y) {
        if (!isVisible()) {
            return;
        }
        // Offsets within the header are used directly; past the header the offset wraps modulo one
        // content tile. With a 200 px header and 300 px tiles, y = 950 gives 200 + 750 % 300 =
        // 350. A negative y keeps the old offset but still invalidates.
        if (y >= 0 && y <= mHeaderHeight) {
            mScrollY = y;
        } else if (y > mHeaderHeight){
            // With a zero tile height the modulo would divide by zero, so the raw offset is used
            // instead.
            if (mContentHeight == 0) {
                mScrollY = y;
            } else {
                mScrollY = mHeaderHeight + (y - mHeaderHeight) % mContentHeight;
            }
        }
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        if (alpha != mPaint.getAlpha()) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    public static class Builder {
        private int mHeaderResId;
        private int mHeaderHeight;
        private int mContentResId;
        private int mContentHeight;
        private Rect mHeaderDrawBound;
        private Rect mContentDrawBound;
        private Context mContext;

        public Builder(Context context) {
            mHeaderDrawBound = new Rect();
            mContentDrawBound = new Rect();
            mContext = context;
        }

        public NoteBackgroundDrawable build() {
            return new NoteBackgroundDrawable(generateRawBitmap(), mHeaderHeight, mContentHeight);
        }

        /**
         * 绑定底部背景，这里的高宽都是drawable实际尺寸，由{@linkplain Drawable#getBounds()}提供,不包含dpi的scale计算
         */
        public Builder setContent(int bitmapRes, Rect bound, int contentHeight) {
            mContentResId = bitmapRes;
            mContentHeight = contentHeight;
            mContentDrawBound.set(bound);
            return this;
        }

        /**
         * 绑定Header，这里的高宽都是drawable实际尺寸，由{@linkplain Drawable#getBounds()}提供,不包含dpi的scale计算
         */
        public Builder setHeader(int bitmapRes, Rect bound, int headerHeight) {
            mHeaderResId = bitmapRes;
            mHeaderHeight = headerHeight;
            mHeaderDrawBound.set(bound);
            return this;
        }

        private Bitmap generateRawBitmap() {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            // The height is the screen height plus the header, so a full screen of content fits
            // below it. The width is the wider of the two bounds, and a non-positive size yields a
            // null bitmap, which draw then skips.
            int height = point.y + mHeaderHeight;
            int width = Math.max(mContentDrawBound.width(), mHeaderDrawBound.width());
            if (width <= 0 || height <= 0) {
                return null;
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.setDensity((int) (NotesHelper.getScreenDensity(mContext) * DisplayMetrics.DENSITY_DEFAULT));
            int offsetY = 0;
            Drawable headerDrawable = mContext.getResources().getDrawable(mHeaderResId);
            // The header is drawn only when its height is positive, and only then do the content
            // tiles start below it.
            if (headerDrawable != null && mHeaderHeight > 0) {
                headerDrawable.setBounds(mHeaderDrawBound);
                headerDrawable.draw(canvas);
                offsetY += mHeaderHeight;
            }
            Drawable contentDrawable = mContext.getResources().getDrawable(mContentResId);
            if (contentDrawable != null && mContentHeight > 0) {
                // The tile count is floor(screenHeight / tileHeight) + 1, so the tiles reach at
                // least one screen: 1920 with 300 px tiles gives (1920 - 120 + 300) / 300 = 7
                // tiles, or 2100 px.
                int reapeattimeX = point.y - point.y % mContentHeight + mContentHeight;
                reapeattimeX = reapeattimeX / mContentHeight;
                Rect offset = new Rect();
                for (int i = 0; i < reapeattimeX; i++) {
                    offset.set(mContentDrawBound);
                    // Each tile is the content bounds moved down by whole tiles plus the header
                    // offset.
                    offset.offset(0, mContentHeight * i + offsetY);
                    contentDrawable.setBounds(offset);
                    contentDrawable.draw(canvas);
                }
            }
            return result;
        }
    }
}
