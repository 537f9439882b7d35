/*
 * Plays a delete animation: a source view is pressed, shrunk toward a trash icon, collapsed and
 * faded, while the icon runs a frame animation. Subclasses supply the four views through the
 * abstract getters. startDeleteAnimation reads them and records where the source view starts. It
 * then builds one sequential AnimatorSet, raises the back view while the set runs and raises the
 * front view when it ends. A delayed reset then restores the source view's scale, alpha and
 * position and swaps the icon image back, so the same view can be shown again.
 */
package com.mitara.notes.v2.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.mitara.notes.base.R;

public abstract  class DeleteAnimator {

    protected abstract View getSourceView();

    protected abstract View getBackView();

    protected abstract  View getFrontView();

    protected abstract ImageView getTrashIcon();

    /**
     * First step of the sequence: both axes shrink to 90% together over 150 ms, which gives a
     * pressed look.
     */
    private  static Animator pressScaleAnimator(View view) {
        AnimatorSet pressScaleAnimator = new AnimatorSet();
        pressScaleAnimator.setInterpolator(new AccelerateInterpolator(1f));
        pressScaleAnimator.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0.9f)
                        .setDuration(150),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.9f).setDuration(150));
        return pressScaleAnimator;
    }

    /**
     * Third step: the view flattens to zero height while its Y translation moves to targetY, both
     * over 100 ms.
     */
    private static Animator collapseToYAnimator(View view, float targetY) {
        ObjectAnimator collapseYAnim =
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.0f).setDuration(100);
        ObjectAnimator moveToPosYAnim =
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, targetY).setDuration(100);
        AnimatorSet collapseAnimatorSet = new AnimatorSet();
        collapseAnimatorSet.playTogether(collapseYAnim, moveToPosYAnim);
        return collapseAnimatorSet;
    }

    /**
     * Second step, 350 ms: the view shrinks to 10% on both axes while it moves. X eases in and
     * out, but Y only accelerates, so the path bends instead of running straight.
     */
    private static Animator shrinkToPositionAnimator(View view, float targetX, float totalY) {
        ObjectAnimator scaleTheXAnim =
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.1f).setDuration(350);
        ObjectAnimator scaleTheYAnim =
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.1f).setDuration(350);
        ObjectAnimator moveToPosXAnim =
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, targetX).setDuration(350);
        ObjectAnimator moveToPosYAnim =
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, totalY).setDuration(350);
        scaleTheXAnim.setInterpolator(new LinearInterpolator());
        scaleTheYAnim.setInterpolator(new LinearInterpolator());
        moveToPosXAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        moveToPosYAnim.setInterpolator(new AccelerateInterpolator(1.5f));
        AnimatorSet shrinkAnimatorSet = new AnimatorSet();
        shrinkAnimatorSet.playTogether(scaleTheXAnim, scaleTheYAnim, moveToPosXAnim,
                moveToPosYAnim);
        return shrinkAnimatorSet;
    }


    /**
     * Last step: a 40 ms fade from fully opaque to transparent.
     */
    private static Animator fadeOutAnimator(View view)
    {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f).setDuration(40);
    }

    /**
     * Both centres come from screen coordinates, so the two views are compared in one frame even
     * when their parents differ. The views must already be laid out, or sizes and positions read
     * as zero. Example: icon at x=900 with width 60 has centre 930; thumbnail at x=100 with width
     * 400 has centre 300; the X translation is 630.
     */
    private static Animator createDeleteAnimator(View thumbnail, View trashIcon) {
        int[] pos = new int[2];
        trashIcon.getLocationOnScreen(pos);
        float iconCenterX = pos[0] + trashIcon.getWidth() * 0.5f;
        float iconCenterY = pos[1] + trashIcon.getHeight() * 0.5f;
        int[] viewPos = new int[2];
        thumbnail.getLocationOnScreen(viewPos);
        float thumbnailCenterX = viewPos[0] + thumbnail.getWidth() * 0.5f;
        float thumbnailCenterY = viewPos[1] + thumbnail.getHeight() * 0.5f;
        // Upward lift during the shrink: a 400 px tall thumbnail rises by 100 px. The collapse
        // step afterwards moves the Y translation on to the icon's centre offset.
        float translateY = -thumbnail.getHeight() * 0.25f;

        Animator pressScaleAnimator = pressScaleAnimator(thumbnail);

        // The X target is the horizontal distance between the two centres, and it is used as a
        // View.TRANSLATION_X value.
        Animator shrinkAnimtor = shrinkToPositionAnimator(thumbnail,
                iconCenterX - thumbnailCenterX,
                translateY);

        Animator scaleTheYAnim = collapseToYAnimator(thumbnail, iconCenterY - thumbnailCenterY);
        Animator fadeOutAnimator = fadeOutAnimator(thumbnail);

        AnimatorSet deleteAnimatorSet = new AnimatorSet();
        // The steps run one after another: 150 + 350 + 100 + 40 = 640 ms in all.
        deleteAnimatorSet.playSequentially(pressScaleAnimator, shrinkAnimtor, scaleTheYAnim, fadeOutAnimator);
        return deleteAnimatorSet;
    }

    /**
     * setX/setY take the absolute positions recorded before the animation, which puts the
     * translations back where they started.
     */
    private void resetView(View view, float originX, float originY) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        view.setX(originX);
        view.setY(originY);
    }

    /**
     * The drawable set from the resource is cast to AnimationDrawable, so that resource must be a
     * frame animation.
     */
    private void playTrashFrames(ImageView trashIcon) {
        if (trashIcon != null) {
            trashIcon.setImageResource(R.drawable.del_btn_anim);
            AnimationDrawable animationDrawable = (AnimationDrawable) trashIcon.getDrawable();
            animationDrawable.start();
        }
    }

    public void startDeleteAnimation(Animator.AnimatorListener deleteAnimatorListener) {
        final View thumbnail = getSourceView();
        final View frontView = getFrontView();
        final View backView = getBackView();
        final ImageView trashIcon = getTrashIcon();
        // If any view is missing, no animation runs, but the listener still gets onAnimationEnd
        // with a null animator so the caller's delete flow goes on. Listeners must accept null
        // here.
        if (thumbnail == null || frontView == null || backView == null || trashIcon == null) {
            if (deleteAnimatorListener != null) {
                deleteAnimatorListener.onAnimationEnd(null);
            }
            return;
        }

        // Read before anything animates, so the reset returns the view to its real start.
        final float originX = thumbnail.getX();
        final float originY = thumbnail.getY();
        AnimatorListenerAdapter resetAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Undoes the raise of the back view done just before start.
                frontView.bringToFront();
                // resetAdapter is added before the caller's listener, but the reset itself is
                // posted 100 ms later. The caller's onAnimationEnd therefore still sees the
                // collapsed, transparent view.
                thumbnail.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetView(thumbnail, originX, originY);
                        trashIcon.setImageResource(R.drawable.ic_titlebar_delete_soft);
                    }
                }, 100);
            }
        };
        Animator deleteAnimator = createDeleteAnimator(thumbnail, trashIcon);
        deleteAnimator.addListener(resetAdapter);
        if (deleteAnimatorListener != null) {
            deleteAnimator.addListener(deleteAnimatorListener);
        }
        // The back view is raised only after both listeners are attached, and right before start.
        backView.bringToFront();
        deleteAnimator.start();
        // Started after the animator, so the icon frames and the motion run at the same time.
        playTrashFrames(trashIcon);
    }
}
