/*
 * An ImageView that, the first time it is measured with a drawable, sets its layout height so the
 * image fills the measured width at the drawable's own aspect ratio. It skips drawing once its
 * bitmap has been recycled. setImageDrawable records the intrinsic size that onMeasure later uses.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mitara.notes.base.R;

public class AutoScaleImageView extends ImageView {
    private boolean mHasAdjust = false;
    private int mDrawableWidth;
    private int mDrawableHeight;
    private int mImageTargetWidth;
    private int mImageTargetHeight;

    public AutoScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageTargetHeight = getResources().getDimensionPixelSize(R.dimen.sinaweibo_pic_target_height);
    }

    /**
     * Scales the height to mImageTargetWidth by the aspect ratio: a 400x300 drawable at width 1080
     * gives 1080 / 1.333 = 810. If either side is not positive, the input height is returned
     * unchanged.
     */
    private int calImageHeight(int imgWidth, int imgHeight) {
        int outHeight = imgHeight;
        if (imgWidth > 0 && imgHeight > 0) {
            float aspectRatio = (float)imgWidth / imgHeight;
            if (aspectRatio != 0) {
                outHeight = (int)(mImageTargetWidth / aspectRatio);
            }
        }
        return outHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Drawing a recycled bitmap makes Canvas throw, so the whole draw is skipped.
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mHasAdjust && getDrawable() != null) {
            // The target width is the size from this width spec, taken before the height is
            // computed from it.
            mImageTargetWidth = View.MeasureSpec.getSize(widthMeasureSpec);

            getLayoutParams().height = calImageHeight(mDrawableWidth, mDrawableHeight);
            // Only a positive height locks the adjustment; otherwise it is tried again on the next
            // measure.
            if (getLayoutParams().height > 0) {
                mHasAdjust = true;
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            mDrawableWidth = drawable.getIntrinsicWidth();
            mDrawableHeight = drawable.getIntrinsicHeight();
        }
    }
}
