/*
 * Runs a drag-and-swap of tab icons between two tab bars, drawn as bitmaps on a transparent
 * overlay. A touch held for DOWN_SCROLL_INTERVAL asks the editable bar's behavior, then the other
 * bar's, for a tab under the finger, and the picked tab's bitmap then follows move events. On
 * release, findPut looks for a different tab under the finger in either bar. If one is found,
 * doPut animates both bitmaps into each other's slots and tells the behaviors to swap; otherwise
 * cancel animates the bitmap back and restores the tab. While an animation runs, mAnimating makes
 * the panel swallow touches.
 */
package smartisan.widget.tabswitcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import smartisan.widget.tabswitcher.model.TabBrick;

/**
 * Rects from the behaviors are in screen coordinates; getPickOrPutPoint converts them into this
 * panel's drawing coordinates.
 */
public class AnimationPanel extends FrameLayout {
    /**
     * Delay in ms between ACTION_DOWN and the pick attempt, so a tap released before it picks
     * nothing.
     */
    private static final long DOWN_SCROLL_INTERVAL = 100;

    public AnimationPanel(Context context, PickPutBehavior editableTabBarBehavior,
            PickPutBehavior tabBarBehavior, float drawableTopOffset) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        this.mEditableTabBarBehavior = editableTabBarBehavior;
        this.mTabbarBehavoir = tabBarBehavior;
        mPaint = new Paint();
        mDrawableTopOffset = drawableTopOffset;
        // Read once here; getPickOrPutPoint subtracts it, together with the panel's top, from
        // screen-space y values.
        mStatusBarHeight = getStatusBarHeight(context);
    }

    /**
     * Posted from ACTION_DOWN with the raw touch point; checking mIsUp means a finger already
     * lifted picks nothing.
     */
    private class PickRunnable implements Runnable {

        private float x;

        private float y;

        public PickRunnable(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            if (!mIsUp) {
                pickIfNeeded(x, y);
                // Set even when nothing was picked, but the move and up branches also require
                // mPickable, so this flag alone starts no drag.
                mCanScroll = true;
            }
        }
    }

    /**
     * Animates the dragged bitmap from its current spot back to the picked tab's slot, then lets
     * the source bar show the tab again and clears all selection state.
     */
    private void cancel() {
        final PointF oldCoord = getPickOrPutPoint(mPickTab);
        final PointF newCoord = mPickIconLoc;
        Animator animator = translate(newCoord, oldCoord, newCoord);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mPickable != null) {
                    mPickable.cancelPick(mPickTab);
                }
                // Clearing mPickTab and mPutTab stops onDraw from painting either bitmap.
                deselect();
                mAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }
        });
        animator.start();
    }

    private void deselect() {
        mPickable = null;
        mPutable = null;
        mPickTab = null;
        mPutTab = null;
    }

    /**
     * Plays two translations together: the dragged bitmap toward the target slot, and the target
     * tab's bitmap toward the picked tab's slot.
     */
    private void doPut() {
        if (mPutable != null) {
            mAnimatorSet = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();

            PointF oldCoord = getPickOrPutPoint(this.mPutTab);
            PointF newCoord = mPickIconLoc;
            Animator animator = translate(newCoord, oldCoord, newCoord);
            animators.add(animator);

            oldCoord = getPickOrPutPoint(mPickTab);
            newCoord = comingTabLoc;
            animator = translate(newCoord, oldCoord, newCoord);
            animators.add(animator);

            mAnimatorSet.playTogether(animators);
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The source bar shows the target tab in the picked slot, and the target bar
                    // shows the picked tab in the target slot. Each bar finds its slot from a
                    // rect's left-top corner, which Rect.contains counts as inside. Both behaviors
                    // can be the same bar.
                    if (mPutable != null && mPickable != null) {
                        mPickable.update(mPutTab, mPickTab.getRect().left,
                                mPickTab.getRect().top);
                        mPutable.put(1, mPickTab, mPutTab.getRect().left,
                                mPutTab.getRect().top);
                    }
                    deselect();
                    mAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Calling put with state 0 hides the target bar's button, so only the moving
                    // bitmap is seen in that slot.
                    mAnimating = true;
                    if (mPutable != null) {
                        mPutable.put(0, mPutTab, mPutTab.getRect().left,
                                mPutTab.getRect().top);
                    }
                }
            });
            mAnimatorSet.start();
        }
    }

    /**
     * Ending jumps the swap to its final values and runs onAnimationEnd, so the swap is committed
     * at once. The cancel animator is not held in mAnimatorSet and is not affected.
     */
    public void endAnimationPanelAnimation() {
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.end();
        }
    }

    /**
     * Tries the editable bar first, then the other bar. A tab whose rect contains the picked tab's
     * rect, such as the picked slot itself, is not a drop target. mPutable stays null when neither
     * bar has a target.
     */
    private void findPut(MotionEvent ev) {
        TabBrick peek = mEditableTabBarBehavior.peek(ev.getRawX(), ev.getRawY());
        if (peek != null && !peek.getRect().contains(mPickTab.getRect())) {
            mPutable = mEditableTabBarBehavior;
        } else {
            peek = mTabbarBehavoir.peek(ev.getRawX(), ev.getRawY());
            if (peek != null && !peek.getRect().contains(mPickTab.getRect())) {
                mPutable = mTabbarBehavoir;
            }
        }
        if (mPutable != null) {
            this.mPutTab = mPutable.peek(ev.getRawX(), ev.getRawY());
            // The target bitmap starts at its own slot; onDraw paints it here while doPut moves
            // it.
            this.comingTabLoc = getPickOrPutPoint(mPutTab);
        }
    }

    /**
     * Turns a brick's screen top-left into panel coordinates. For example, a rect at (300, 1800)
     * with panel top 0 and status bar 72 gives (300, 1728). A null brick gives (0, 0).
     */
    private PointF getPickOrPutPoint(TabBrick brick) {
        float x = 0;
        float y = 0;

        if (brick != null) {
            x = brick.getRect().left;
            y = brick.getRect().top - getTop() - mStatusBarHeight;
        }
        return new PointF(x, y);
    }

    boolean isAnimating() {
        return mAnimating;
    }

    /**
     * The target bitmap is drawn first, so the dragged bitmap paints above it. Each is shifted
     * right by its centering offset and down by mDrawableTopOffset.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mPutTab != null) {
            canvas.drawBitmap(this.mPutTab.getDrawable(), this.comingTabLoc.x
                    + this.mPutTab.getDrawableOffsetX(), this.comingTabLoc.y + this.mDrawableTopOffset,
                    this.mPaint);
        }

        if (this.mPickTab != null) {
            limitPosition(this.mPickIconLoc);
            canvas.drawBitmap(this.mPickTab.getDrawable(), this.mPickIconLoc.x
                    + this.mPickTab.getDrawableOffsetX(), this.mPickIconLoc.y + this.mDrawableTopOffset,
                    this.mPaint);
        }
    }

    private void limitPosition(PointF pickIconLoc) {
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no resource
     * id is found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches during an animation are consumed and ignored, and mLastX/mLastY are left
        // unchanged.
        if (mAnimating) {
            return true;
        }
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mIsUp = false;
            // Picking uses raw screen coordinates because the behaviors' rects are in screen
            // space.
            postDelayed(new PickRunnable(event.getRawX(), event.getRawY()), DOWN_SCROLL_INTERVAL);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release is only resolved when a tab was actually picked after the delay; otherwise
            // it just resets the flags.
            if (mPickable != null && mCanScroll) {
                findPut(event);
                if (mPutable != null) {
                    doPut();
                } else {
                    cancel();
                }

            }
            mCanScroll = false;
            mIsUp = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mPickable != null && mCanScroll) {
                // Moves use view-relative deltas from the previous event; for example, x going
                // from 100 to 112 shifts the bitmap 12 px right.
                float xoffset = event.getX() - mLastX;
                float yoffset = event.getY() - mLastY;
                this.mPickIconLoc.x += xoffset;
                this.mPickIconLoc.y += yoffset;
                invalidate();
            }
            break;

        default:
            break;
        }
        // Stored for every handled event, including down, so the first move measures from the
        // touch-down point.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    /**
     * Does nothing while a pick is already held. The editable bar is tried before the other bar;
     * the chosen behavior's pick may hide the original button, and the bitmap starts at that tab's
     * slot.
     */
    private void pickIfNeeded(float rawX, float rawY) {
        if (mPickable == null) {
            TabBrick peek = mEditableTabBarBehavior.peek(rawX, rawY);
            if (peek != null) {
                mPickable = mEditableTabBarBehavior;
            } else {
                peek = mTabbarBehavoir.peek(rawX, rawY);
                if (peek != null) {
                    mPickable = mTabbarBehavoir;
                }
            }
            if (mPickable != null) {
                mPickTab = mPickable.pick(rawX, rawY);
                mPickIconLoc = getPickOrPutPoint(mPickTab);
                invalidate();
            }
        }
    }

    /**
     * Builds a ValueAnimator lasting mDuration whose evaluator yields fraction times the
     * end-minus-start difference. Each frame adds that value onto pointUpdate in place and
     * redraws, and pointUpdate is the object onDraw reads.
     */
    private Animator translate(final PointF pointOld, final PointF pointNew, final PointF pointUpdate) {
        ValueAnimator mAnimator = ValueAnimator.ofObject(new TypeEvaluator<PointF>() {
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                point.x = fraction * (endValue.x - startValue.x);
                point.y = fraction * (endValue.y - startValue.y);
                return point;
            }
        }, pointOld, pointNew);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                pointUpdate.x += pointF.x;
                pointUpdate.y += pointF.y;
                invalidate();
            }
        });
        return mAnimator;
    }

    private PickPutBehavior mEditableTabBarBehavior;

    /**
     * Tab being dragged; while non-null, onDraw paints its bitmap at mPickIconLoc.
     */
    private TabBrick mPickTab;

    private PointF mPickIconLoc;

    /**
     * Drawing position of the target tab's bitmap during a swap.
     */
    private PointF comingTabLoc;

    private Pickable mPickable;

    private Putable mPutable;

    private float mLastX;

    private float mLastY;

    private boolean mIsUp;

    private boolean mCanScroll = false;

    private TabBrick mPutTab;

    private PickPutBehavior mTabbarBehavoir;

    private AnimatorSet mAnimatorSet;

    /**
     * Length in ms of both the cancel and the swap animations.
     */
    private int mDuration = 400;

    private Paint mPaint;

    private final float mDrawableTopOffset;

    private int mStatusBarHeight;

    /**
     * True from an animation's start until its end listener runs.
     */
    private boolean mAnimating;

}
