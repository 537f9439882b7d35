/*
 * Dims the whole screen through an overlay window that holds a single ImageView, whose background
 * is a CoverViewDrawable. The overlay is translucent, never takes focus and never receives
 * touches. The first show() builds the FrameLayout and ImageView and adds them to the
 * WindowManager at the client's screen size; later calls reuse that window and only reset its
 * visibility, alpha and drawable. onClickDeleteBtn() swaps in a drawable without the rounded
 * rectangle and fades the image out, but leaves the window in place. cancel() removes the window,
 * so the next show() builds it again. Both show() and onClickDeleteBtn() cancel any running fade
 * first, so at most one fade runs at a time.
 */
package mitara.widget.pinned;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitara.internal.R;

public class SmartisanStackCoverBackground {
    private Context mContext;
    private FrameLayout mFrameLayout;
    private ImageView mImageView;
    private SmartisanStackClient mClient;
    private WindowManager mWindowManager;
    /**
     * Built together with the window on the first show() and rebuilt after cancel().
     */
    private WindowManager.LayoutParams mlp;
    /**
     * Holds only the fade started by onClickDeleteBtn(); it is null whenever no fade is pending.
     */
    private ObjectAnimator mAnimator;

    public SmartisanStackCoverBackground(Context context, SmartisanStackClient client) {
        mContext = context;
        mClient = client;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(int height) {
        show(height, true);
    }

    public void show(int height, boolean needAnim) {
        // Stops a pending or running fade, so it cannot hide the cover after it has been shown
        // again.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Reuse path: a non-null mFrameLayout means the window is still added. A new drawable with
        // content is set because onClickDeleteBtn() may have swapped in one without the rectangle.
        if (mFrameLayout != null) {
            mFrameLayout.setVisibility(View.VISIBLE);
            // The alpha is set back to full, since an earlier fade may have left it lower.
            mImageView.setAlpha(1.0f);
            mImageView.setBackground(new CoverViewDrawable(mContext, true, mClient.getScreenWidth(), mClient.getScreenHeight()));
            return;
        }

        // First-time path, and also the path after cancel() has cleared the views.
        mFrameLayout = new FrameLayout(mContext);
        mImageView = new ImageView(mContext);
        mImageView.setBackground(new CoverViewDrawable(mContext, true, mClient.getScreenWidth(), mClient.getScreenHeight()));
        FrameLayout.LayoutParams fLp = new FrameLayout.LayoutParams(mClient.getScreenWidth(), mClient.getScreenHeight());
        mFrameLayout.addView(mImageView, fLp);

        // Both window dimensions come from the client's screen size. The flags keep the overlay
        // from taking focus or receiving touches, so input goes to windows beneath it. TRANSLUCENT
        // lets the drawable's partial alpha show the content below.
        mlp = new WindowManager.LayoutParams(
                mClient.getScreenWidth(),
                mClient.getScreenHeight(),
                2040,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                PixelFormat.TRANSLUCENT);
        mlp.gravity = Gravity.TOP;
        mlp.setTitle("pinned_cover_view_background");
        // From here on mFrameLayout is non-null, and that marks the window as added until
        // cancel().
        mWindowManager.addView(mFrameLayout, mlp);
    }

    /**
     * Does nothing visible unless the cover is shown. The fade waits 100 ms, then runs alpha from
     * 1 to 0 over 300 ms with deceleration. The view stays added and VISIBLE at alpha 0
     * afterwards.
     */
    public void onClickDeleteBtn() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mFrameLayout != null) {
            mImageView.setBackground(new CoverViewDrawable(mContext, false, mClient.getScreenWidth(), mClient.getScreenHeight()));
            mAnimator = ObjectAnimator.ofFloat(mImageView, "alpha", 1.0f, 0.0f);
            mAnimator.setDuration(300);
            mAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
            mAnimator.setStartDelay(100);
            mAnimator.start();
        }
    }

    /**
     * Nulling both views makes the next show() create fresh views and new layout params.
     */
    public void cancel() {
        if (mFrameLayout != null) {
            mWindowManager.removeView(mFrameLayout);
            mFrameLayout = null;
            mImageView = null;
        }
    }

    public static class CoverViewDrawable extends Drawable {
        private int mScreenWidth;
        private int mScreenHeight;
        private int mShowAnimToLeft;
        private int mShowAnimToTop;
        private int mShowAnimToWidth;
        private int mShowAnimToHeight;
        private boolean mWithContent = true;

        /**
         * The pinned rectangle's position and size are read from dimension resources each time a
         * drawable is built. The show flag decides whether the rectangle is drawn.
         */
        public CoverViewDrawable(Context context, boolean show, int width, int height) {
            mWithContent = show;
            mScreenWidth = width;
            mScreenHeight = height;
            mShowAnimToLeft = context.getResources().getDimensionPixelSize(R.dimen.pinned_left);
            mShowAnimToTop = context.getResources().getDimensionPixelSize(R.dimen.pinned_top);
            mShowAnimToWidth = context.getResources().getDimensionPixelSize(R.dimen.pinned_width);
            mShowAnimToHeight = context.getResources().getDimensionPixelSize(R.dimen.pinned_height);
        }

        /**
         * Fading is done through the ImageView's alpha, not through this drawable.
         */
        @Override
        public void setAlpha(int alpha) {
            // ignore
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // ignore
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws in canvas coordinates from 0,0 and ignores getBounds(). For example, with a
            // screen height of 2000, the flat tint covers y 0 to 1800 and the 200 px gradient band
            // covers 1800 to 2000.
            Paint paint = new Paint();
            canvas.save();
            paint.setColor(0x4C000000);
            canvas.drawRect(new Rect(0, 0, mScreenWidth, mScreenHeight - 200), paint);
            canvas.restore();

            canvas.save();
            paint = new Paint();
            // The translate lets the gradient and its rectangle use local y 0 to 200.
            canvas.translate(0, mScreenHeight - 200);
            // The gradient runs from the band's tint at its top to 0, which is fully transparent,
            // at its bottom.
            paint.setShader(new LinearGradient(0, 0, 0, 200, 0x4C000000, 0, Shader.TileMode.CLAMP));
            canvas.drawRect(new Rect(0, 0, mScreenWidth, 200), paint);
            canvas.restore();
            if (mWithContent) {
                canvas.save();
                paint = new Paint();
                paint.setColor(Color.BLACK);
                // For example, left 40, top 100, width 300 and height 500 give RectF(40, 100, 340,
                // 600), drawn with 12 px corner radii.
                canvas.drawRoundRect(new RectF(mShowAnimToLeft, mShowAnimToTop,
                        mShowAnimToLeft + mShowAnimToWidth,
                        mShowAnimToTop + mShowAnimToHeight),12f,12f, paint);
                canvas.restore();
            }
        }

        /**
         * Both intrinsic dimensions equal the screen size passed to the constructor.
         */
        @Override
        public int getIntrinsicWidth() {
            return mScreenWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return mScreenHeight;
        }
    }
}
