/*
 * A fixed-size square view that fills a pie wedge from twelve o'clock clockwise by the sweep
 * angle, trims it to the mask bitmap's alpha, and draws a circle drawable over it. setSweepAngle
 * stores the angle and invalidates, so onDraw repaints with it.
 */
package smartisan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    @SuppressWarnings("unused")
    private static final String TAG = "CircleView";
    private Paint mPaint;
    private Drawable mCircleDrawable;
    private Bitmap mMastBitmap;
    private int mWidth, mHeight;
    private float mSweepAngle;
    private Rect mRect;
    private final Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * Create a new instance of circle progress view
     * @param context
     */
    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * Create a new instance of circle progress view
     * @param context
     * @param attrs
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * initialize
     */
    private void init() {
        mCircleDrawable = getResources().getDrawable(R.drawable.circle);
        // The circle_mask resource must be a BitmapDrawable or this cast throws.
        mMastBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.circle_mask)).getBitmap();
        // Width and height come from one dimension, so the view is always square; onMeasure
        // reports this size whatever the parent allows.
        mWidth = mHeight = getResources().getDimensionPixelSize(R.dimen.circle_progress_view_size);
        mRect = new Rect(0, 0, mWidth, mHeight);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.circle_progress_view_arc_color));
    }

    /**
     * Get circle height
     * @return height
     */
    public int getCircleHeight() {
        return mHeight;
    }

    /**
     * Get circle width
     * @return width
     */
    public int getCircleWidth() {
        return mWidth;
    }

    /**
     * Get sweep angle
     * @return angle
     */
    public float getSweepAngle() {
        return mSweepAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw mask
        int saveCount = canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The arc starts at -90 degrees, the top, and with useCenter true fills a wedge: an angle
        // of 90 fills the top-right quarter.
        canvas.drawArc(new RectF(0, 0, mWidth, mHeight), -90, mSweepAngle, true, mPaint);
        // DST_IN keeps the arc only where the mask is opaque; drawing into the saved layer keeps
        // it from erasing what lies behind the view.
        mPaint.setXfermode(mXfermode);
        canvas.drawBitmap(mMastBitmap, null, mRect, mPaint);
        // The paint is reused on the next frame, so the mode is cleared before the arc is drawn
        // again.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        // draw circle background
        mCircleDrawable.setBounds(0, 0, mWidth, mHeight);
        mCircleDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Reset sweep angle to 0
     */
    public void reset() {
        setSweepAngle(0);
    }

    /**
     * Set current sweep angle
     * @param angle
     */
    public void setSweepAngle(float angle) {
        mSweepAngle = angle;
        invalidate();
    }
}
