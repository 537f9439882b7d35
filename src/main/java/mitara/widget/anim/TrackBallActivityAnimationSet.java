/*
 * Builds two-phase animations that slide a view sideways by its own width. Each set plays its own
 * children first. FollowingAnimationSet.getTransformation then switches every later frame to a
 * separately built follower, so the follower runs after the set rather than alongside it. Enter
 * sets shrink to SCALE_APP while sliding in, then grow back. Exit sets shrink while sliding out,
 * then grow back while held at the off-screen offset. Subclasses pick the side through
 * getDirection, which the constructors call. The follower is sized against the display measured in
 * the base constructor.
 */
package mitara.widget.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class TrackBallActivityAnimationSet {
    /**
     * Shrink factor reached at the end of the first phase and used as the follower's starting
     * scale: 95 percent of full size.
     */
    private static final float SCALE_APP = 0.95f;

    /**
     * Slides the view from one width away to its resting place over 300 ms while shrinking to
     * SCALE_APP in the first 100 ms; the follower then grows it back to full size in 200 ms.
     */
    abstract static class EnterAnimationSet extends FollowingAnimationSet {
        public EnterAnimationSet(Context context, AttributeSet attrs) {
            super(context, attrs);

            Animation scaleAnimION = new ScaleAnimation(1.0f, SCALE_APP, 1.0f,
                    SCALE_APP, Animation.RELATIVE_TO_SELF, (float) 0.5,
                    Animation.RELATIVE_TO_SELF, (float) 0.5);
            scaleAnimION.setDuration(100);
            scaleAnimION.setInterpolator(new DecelerateInterpolator(1.5f));

            Animation translateAnimION;
            // getDirection is called during construction, before the subclass's own fields are
            // set, so overrides must not depend on instance state. True starts one width to the
            // right (fromX 1.0) and false starts one width to the left.
            if (getDirection()) {
                translateAnimION = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            } else {
                translateAnimION = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            }
            translateAnimION.setInterpolator(new DecelerateInterpolator(1.5f));
            translateAnimION.setDuration(300);

            addAnimation(scaleAnimION);
            addAnimation(translateAnimION);

            Animation scaleAnimFollowingION = new ScaleAnimation(SCALE_APP, 1.0f,
                    SCALE_APP, 1.0f, Animation.RELATIVE_TO_SELF, (float) 0.5,
                    Animation.RELATIVE_TO_SELF, (float) 0.5);
            scaleAnimFollowingION.setDuration(200);

            // The follower is not a child of this set, so it is not initialized with the children
            // and must be sized here. Passing the screen as its own size puts the 0.5 pivot at the
            // screen center, e.g. (540, 960) on a 1080x1920 display.
            scaleAnimFollowingION.initialize(mScreenWidth, mScreenHeight, mScreenWidth, mScreenHeight);
            followingAnim = scaleAnimFollowingION;
        }

        protected abstract boolean getDirection();
    }

    /**
     * Slides the view out by its own width over 300 ms while shrinking; the follower then keeps it
     * at that offset while scaling back to full size in 200 ms.
     */
    abstract static class ExitAnimationSet extends FollowingAnimationSet {
        public ExitAnimationSet(Context context, AttributeSet attrs) {
            super(context, attrs);

            Animation scaleAnimION = new ScaleAnimation(1.0f, SCALE_APP, 1.0f,
                    SCALE_APP, Animation.RELATIVE_TO_SELF, (float) 0.5,
                    Animation.RELATIVE_TO_SELF, (float) 0.5);
            scaleAnimION.setDuration(100);
            scaleAnimION.setInterpolator(new DecelerateInterpolator(1.5f));
            Animation translateAnimIOFF;
            // True moves toward negative x (left) and false toward positive x (right); the
            // follower below uses the same test so both phases agree on the side.
            if (getDirection()) {
                translateAnimIOFF = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            } else {
                translateAnimIOFF = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            }
            translateAnimIOFF.setInterpolator(new DecelerateInterpolator(1.5f));
            translateAnimIOFF.setDuration(300);

            addAnimation(scaleAnimION);
            addAnimation(translateAnimIOFF);

            // The follower's translation starts and ends at the same offset, so it holds the view
            // where the exit slide left it. RELATIVE_TO_SELF resolves against the screen width
            // passed to initialize, so with true on a 1080-pixel-wide display the offset is a
            // constant -1080 pixels.
            AnimationSet setION = new AnimationSet(true);
            Animation translateAnimION;
            if (getDirection()) {
                translateAnimION = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            } else {
                translateAnimION = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
            }
            Animation scaleAnimION2 = new ScaleAnimation(SCALE_APP, 1.0f,
                    SCALE_APP, 1.0f, Animation.RELATIVE_TO_SELF, (float) 0.5,
                    Animation.RELATIVE_TO_SELF, (float) 0.5);
            scaleAnimION2.setDuration(200);

            translateAnimION.setInterpolator(new DecelerateInterpolator(1.5f));
            translateAnimION.setDuration(200);
            setION.addAnimation(scaleAnimION2);
            setION.addAnimation(translateAnimION);
            setION.initialize(mScreenWidth, mScreenHeight, mScreenWidth, mScreenHeight);
            followingAnim = setION;
        }

        protected abstract boolean getDirection();
    }

    /**
     * Inflated from XML attributes, it measures the default display once at construction and
     * chains followingAnim after its own children.
     */
    private abstract static class FollowingAnimationSet extends AnimationSet {
        protected Animation followingAnim;
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        protected int mScreenWidth;
        protected int mScreenHeight;

        public FollowingAnimationSet(Context context, AttributeSet attrs) {
            super(context, attrs);
            updateDisplaySize(context);
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation t) {
            // super returns false once the children have finished. From then on each frame comes
            // from the follower, whose start() makes it begin timing on the first frame it is
            // asked for, i.e. when the set ends.
            boolean more = super.getTransformation(currentTime, t);
            // once this set has finished, continue with the following animation
            if (!more && hasStarted()) {
                if (followingAnim != null) {
                    if (!followingAnim.hasStarted()) {
                        followingAnim.start();
                    }
                    // Resets the transformation so the follower's frame starts from identity
                    // rather than from the set's last frame.
                    t.clear();
                    more = followingAnim.getTransformation(currentTime, t);
                    return more;
                }
            }
            return more;
        }

        @Override
        public long getDuration() {
            // Reports both phases. AnimationSet gives its longest child when no duration is set,
            // so an enter set yields 300 plus the follower's 200, which is 500 ms.
            long duration = super.getDuration();
            long followDuration = (followingAnim !=null ? followingAnim.getDuration() : 0);
            return duration + followDuration;
        }

        @Override
        public void cancel() {
            // Cancels the follower as well, so a cancel during the second phase stops it too.
            super.cancel();
            if (followingAnim != null) {
                followingAnim.cancel();
            }
        }

        protected abstract String getName();

        private void updateDisplaySize(Context context) {
            // Reads the full display size in pixels; these values size the follower, not the view
            // being animated.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
            mScreenWidth = mDisplayMetrics.widthPixels;
            mScreenHeight = mDisplayMetrics.heightPixels;
        }
    }
}
