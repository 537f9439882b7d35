/*
 * Gives fragments a horizontal slide transition: onCreate records the screen metrics, and
 * onCreateAnimator turns the requested transition id into a TRANSLATION_X animation of the
 * fragment's view, measured in screen widths, or falls back to the default animator for any other
 * id.
 */
package com.mitara.notes.selectphoto;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.mitara.notes.base.R;

public class AnimatorFragment extends Fragment {
    private DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        // Filled here because onCreateAnimator reads widthPixels, so this must run before any
        // transition is built.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        int startX = 0;
        int endX = 0;

        // Slide-in ids start one screen width off the named side and end at 0; on a 1080-pixel
        // screen, slide_in_from_left runs from -1080 to 0.
        if (nextAnim == R.id.slide_in_from_left) {
            startX = -displayMetrics.widthPixels;
            endX = 0;
        } else if (nextAnim == R.id.slide_in_from_right) {
            startX = displayMetrics.widthPixels;
            endX = 0;
        } else if (nextAnim == R.id.slide_out_to_left) {
            startX = 0;
            endX = -displayMetrics.widthPixels;
        } else if (nextAnim == R.id.slide_out_to_right) {
            startX = 0;
            endX = displayMetrics.widthPixels;
        }

        // Both stay 0 when nextAnim matches none of the four ids, which sends the call to the
        // default.
        if (startX != 0 || endX != 0) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X, startX, endX);
            animator.setDuration(getResources().getInteger(R.integer.transit_duration));
            animator.setInterpolator(new DecelerateInterpolator());
            return animator;
        }

        return super.onCreateAnimator(transit, enter, nextAnim);
    }
}
