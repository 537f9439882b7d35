/*
 * Builds short nudge animations: a 100 ms first phase followed by a follower that returns the view
 * to its original size and position. The nested base class plays its own children, then hands
 * every later frame to followingAnim, starting it when the children finish. The home variant only
 * shrinks and regrows. The right and left variants also shift by MOVE_DISTANCE pixels and slide
 * back. Callers pass the screen size, which is used only to initialize the follower so that its
 * center pivot resolves.
 */
package mitara.widget.anim;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class WindowTremblingAnimationSet {

    /**
     * Horizontal shift in pixels, because the four-argument TranslateAnimation constructor takes
     * absolute values.
     */
    private static final int MOVE_DISTANCE = 40;
    /**
     * The home variant dips further than the app variants, to 0.95 against 0.965.
     */
    private static final float SCALE_APP = 0.965f;
    private static final float SCALE_HOME = 0.95f;

    /**
     * Takes the screen size from the caller instead of measuring the display, and keeps it for
     * sizing the follower.
     */
    private static class FollowingAnimationSet extends AnimationSet {
        protected Animation followingAnim;
        protected int mScreenWidth;
        protected int mScreenHeight;

        public FollowingAnimationSet(boolean shareInterpolator, int screenWidth, int screenHeight) {
            super(shareInterpolator);
            mScreenWidth = screenWidth;
            mScreenHeight = screenHeight;
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation t) {
            // When the children are done, later frames come from the follower. t is cleared first
            // so the follower's values do not stack on the set's end state.
            boolean more = super.getTransformation(currentTime, t);
            // once this set has finished, continue with the following animation
            if(!more && hasStarted()) {
                if (followingAnim != null) {
                    if (!followingAnim.hasStarted()) {
                        followingAnim.start();
                    }
                    t.clear();
                    more = followingAnim.getTransformation(currentTime, t);
                    return more;
                }
            }
            return more;
        }
    }

    public static class HomeTremblingAnimationSet extends FollowingAnimationSet {

        public HomeTremblingAnimationSet(int screenWidth, int screenHeight) {
            super(true, screenWidth, screenHeight);
            // shareInterpolator is true, so this decelerate curve is applied to the children when
            // the set is initialized.
            setInterpolator(new DecelerateInterpolator(1.5f));
            Animation out = new ScaleAnimation(1.0f, SCALE_HOME, 1.0f, SCALE_HOME,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            out.setDuration(100);

            addAnimation(out);

            final Animation back = new ScaleAnimation(SCALE_HOME, 1.0f,
                    SCALE_HOME, 1.0f, Animation.RELATIVE_TO_SELF, (float) 0.5,
                    Animation.RELATIVE_TO_SELF, (float) 0.5);
            back.setDuration(300);
            // The follower is not a child, so it keeps its own interpolator and needs its own
            // initialize call. With the screen as its size, the pivot lands at the screen center,
            // e.g. (540, 960) for 1080x1920.
            back.setInterpolator(new DecelerateInterpolator(1.5f));
            back.initialize(mScreenWidth, mScreenHeight, mScreenWidth, mScreenHeight);
            followingAnim = back;
        }
    }

    /**
     * Nudges right: in 100 ms it shrinks to 0.965 and shifts 40 pixels right, then it regrows over
     * 200 ms while sliding back over 300 ms.
     */
    public static class RightTremblingAnimationSet extends FollowingAnimationSet {
        public RightTremblingAnimationSet (int screenWidth, int screenHeight) {
            super(true, screenWidth, screenHeight);
            setInterpolator(new DecelerateInterpolator(1.5f));
            // exit animation, scale from 1.0 to 0.965
            Animation out = new ScaleAnimation(1.0f, SCALE_APP, 1.0f, SCALE_APP,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            out.setDuration(100);

            // exit animation, translate out to right
            Animation translateOut = new TranslateAnimation(0, MOVE_DISTANCE, 0, 0);
            translateOut.setDuration(100);

            addAnimation(out);
            addAnimation(translateOut);

            // enter animation, starts with app exit animation end, translate to origin
            AnimationSet backSet = new AnimationSet(true);
            backSet.setInterpolator(new DecelerateInterpolator(1.5f));
            final Animation back = new ScaleAnimation(SCALE_APP, 1.0f,
                    SCALE_APP, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            back.setDuration(200);

            // Starts at +MOVE_DISTANCE, where translateOut ended, so the view does not jump
            // between phases.
            Animation translateBack = new TranslateAnimation(MOVE_DISTANCE, 0, 0, 0);
            translateBack.setDuration(300);

            backSet.addAnimation(back);
            backSet.addAnimation(translateBack);
            // Sized with the screen so the scale pivot resolves; the translation is absolute and
            // does not depend on this size.
            backSet.initialize(mScreenWidth, mScreenHeight, mScreenWidth, mScreenHeight);

            followingAnim = backSet;
        }
    }

    /**
     * Mirror of the right variant with the shift negated: 40 pixels left, then back.
     */
    public static class LeftTremblingAnimationSet extends FollowingAnimationSet {
        public LeftTremblingAnimationSet(int screenWidth, int screenHeight) {
            super(true, screenWidth, screenHeight);
            setInterpolator(new DecelerateInterpolator(1.5f));
            // exit animation, scale from 1.0 to 0.965
            Animation out = new ScaleAnimation(1.0f, SCALE_APP, 1.0f, SCALE_APP,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            out.setDuration(100);

            // exit animation, translate out to left
            Animation translateOut = new TranslateAnimation(0, -MOVE_DISTANCE, 0, 0);
            translateOut.setDuration(100);

            addAnimation(out);
            addAnimation(translateOut);

            // enter animation, starts with app exit animation end, translate to origin
            AnimationSet backSet = new AnimationSet(true);
            backSet.setInterpolator(new DecelerateInterpolator(1.5f));
            final Animation back = new ScaleAnimation(SCALE_APP, 1.0f,
                    SCALE_APP, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            back.setDuration(200);

            // Starts at -MOVE_DISTANCE, where translateOut ended, so there is no jump between
            // phases.
            Animation translateBack = new TranslateAnimation(-MOVE_DISTANCE, 0, 0, 0);
            translateBack.setDuration(300);

            backSet.addAnimation(back);
            backSet.addAnimation(translateBack);
            backSet.initialize(mScreenWidth, mScreenHeight, mScreenWidth, mScreenHeight);

            followingAnim = backSet;
        }
    }
}
