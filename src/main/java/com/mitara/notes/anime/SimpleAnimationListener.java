/*
 * Serves as a base class or anonymous subclass wherever an Animation.AnimationListener is
 * required; each callback body is empty, so nothing runs unless it is overridden.
 */
package com.mitara.notes.anime;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing; callers override only the events they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
