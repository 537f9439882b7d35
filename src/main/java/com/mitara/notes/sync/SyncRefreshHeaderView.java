/*
 * Header view that spins an icon using the refresh_anim animation, loaded once in the constructor
 * with a linear interpolator so the speed stays even. The icon is found after inflation, and the
 * animation restarts whenever the window becomes visible again mid-run.
 */
package com.mitara.notes.sync;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitara.notes.base.R;

public class SyncRefreshHeaderView extends LinearLayout {

    private ImageView iconView;
    private Animation animation = null;

    public SyncRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animation = AnimationUtils.loadAnimation(context, R.anim.refresh_anim);
        animation.setInterpolator(new LinearInterpolator());
    }

    private boolean isAnimating(){
        // Running means started but not yet ended; a never-started animation is not restarted.
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    public void clearIconAnimation(){
        iconView.clearAnimation();
    }

    public void startIconAnimation(){
        if (animation != null && iconView != null){
            iconView.startAnimation(animation);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.header_refresh_icon);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Clearing first lets the same Animation instance start over from its beginning.
        if (visibility == View.VISIBLE && isAnimating()){
            clearIconAnimation();
            startIconAnimation();
        }
    }
}
