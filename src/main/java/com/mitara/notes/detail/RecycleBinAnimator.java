/*
 * Plays a delete effect inside a container. A translucent full-size background and twelve icons
 * (three drawables in each of four groups) are added at fractional screen positions. Each icon
 * grows, shrinks slightly, drifts down and fades; after a fixed delay the container is hidden and
 * the caller's listener is told. All added views go into one list that the last icon's animation
 * end uses to remove them, so the list order and the icon count tie playDeleteAnimation,
 * getItemLayoutParams and createDisappearAnimation together.
 */
package com.mitara.notes.detail;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;

import java.util.ArrayList;

public class RecycleBinAnimator {
    /**
     * Parent that receives every added view and posts the delayed steps; it is set to GONE at the
     * end.
     */
    private ViewGroup container;
    /**
     * Number of position groups; getItemLayoutParams has cases for indices 0 to 3, matching this
     * count.
     */
    private final int groupCount = 4;

    public RecycleBinAnimator(ViewGroup container) {
        this.container = container;
    }

    /**
     * Turns a fraction of the usable height into a top margin in pixels. Usable height is the
     * screen height less the visible frame's top and 50 dp; then 222 minus that 50 dp, and another
     * 60 dp, are subtracted. At density 3, height 2400 and frame top 75: 50 dp is 150, usable
     * height 2175 and the fixed part 72, so 0.35 gives 761.25 - 72 - 180 = 509. A fraction of 0
     * returns 0 at once, and negative results clamp to 0.
     */
    private int getVerticalOffset(float verticalPos) {
        if (verticalPos == 0) {
            return 0;
        }

        Rect frame = new Rect();
        container.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        DisplayMetrics dm = NotesApplication.getAppContext().getResources().getDisplayMetrics();
        int statusHeight = (int) (dm.density * 50);
        int frameHeight = dm.heightPixels - statusBarHeight - statusHeight;
        int defaultPos = 222 - statusHeight;
        int k = (int) (verticalPos * frameHeight - defaultPos - dm.density * 60);

        return k >= 0 ? k : 0;
    }

    /**
     * Scales the screen width by the fraction and subtracts a fixed 195 px, clamping at 0. With a
     * width of 1080, 0.67 gives 723.6 - 195 = 528 after truncation, while 0.13 gives -54 and is
     * clamped to 0.
     */
    private int getHorizontalOffset(float horizontalPos) {
        int offsetX = 0;
        if (horizontalPos == 0) {
            return offsetX;
        }
        DisplayMetrics dm = NotesApplication.getAppContext().getResources().getDisplayMetrics();
        int k = (int) (dm.widthPixels * horizontalPos - 195);

        offsetX = k >= 0 ? k : 0;
        return offsetX;
    }

    /**
     * Returns three parameter sets for groups 0 to 3 and an empty list for any other index.
     * playDeleteAnimation reads them by position, so each case must add one entry per delete
     * drawable, in drawable order. Every entry is anchored to the parent's top-left corner, so the
     * computed margins alone place the icon.
     */
    private ArrayList<RelativeLayout.LayoutParams> getItemLayoutParams(int groupIndex) {
        ArrayList<RelativeLayout.LayoutParams> paramsArr = new ArrayList<RelativeLayout.LayoutParams>();
        float horizontalPos;
        float verticalPos;
        switch (groupIndex) {
            case 0:
                verticalPos = 0.35F;
                horizontalPos = 0.18F;
                // The first entry of each group holds the first drawable, the second the second,
                // and the third the third.
                RelativeLayout.LayoutParams leftS = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                leftS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                leftS.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                leftS.leftMargin = getHorizontalOffset(horizontalPos);
                leftS.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(leftS);

                verticalPos = 0.28F;
                horizontalPos = 0.67F;
                RelativeLayout.LayoutParams topS = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                topS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                topS.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                topS.leftMargin = getHorizontalOffset(horizontalPos);
                topS.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(topS);

                verticalPos = 0.82F;
                horizontalPos = 0.68F;
                RelativeLayout.LayoutParams rightS = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rightS.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rightS.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rightS.leftMargin = getHorizontalOffset(horizontalPos);
                rightS.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(rightS);

                break;
            case 1:
                verticalPos = 0.58F;
                horizontalPos = 0.56F;

                RelativeLayout.LayoutParams leftM = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                leftM.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                leftM.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                leftM.leftMargin = getHorizontalOffset(horizontalPos);
                leftM.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(leftM);

                verticalPos = 0.55F;
                horizontalPos = 0.8F;

                RelativeLayout.LayoutParams topM = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                topM.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                topM.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                topM.leftMargin = getHorizontalOffset(horizontalPos);
                topM.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(topM);

                horizontalPos = 0.24F;
                verticalPos = 0.78F;

                RelativeLayout.LayoutParams rightM = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rightM.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rightM.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rightM.leftMargin = getHorizontalOffset(horizontalPos);
                rightM.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(rightM);
                break;
            case 2:
                verticalPos = 0.36F;
                horizontalPos = 0.4F;

                RelativeLayout.LayoutParams leftB = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                leftB.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                leftB.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                leftB.leftMargin = getHorizontalOffset(horizontalPos);
                leftB.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(leftB);

                horizontalPos = 0.13F;
                verticalPos = 0.66F;

                RelativeLayout.LayoutParams middleB = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                middleB.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                middleB.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                middleB.leftMargin = getHorizontalOffset(horizontalPos);
                middleB.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(middleB);

                verticalPos = 0.28F;
                horizontalPos = 0.93F;

                RelativeLayout.LayoutParams rightB = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rightB.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rightB.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rightB.leftMargin = getHorizontalOffset(horizontalPos);
                rightB.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(rightB);
                break;
            case 3:
                verticalPos = 0.90F;
                horizontalPos = 0.25F;

                RelativeLayout.LayoutParams leftL = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                leftL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                leftL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                leftL.leftMargin = getHorizontalOffset(horizontalPos);
                leftL.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(leftL);

                horizontalPos = 0.8F;
                verticalPos = 0.95F;

                RelativeLayout.LayoutParams topL = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                topL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                topL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                topL.leftMargin = getHorizontalOffset(horizontalPos);
                topL.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(topL);

                horizontalPos = 0.85F;
                verticalPos = 0.4F;

                RelativeLayout.LayoutParams rightL = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rightL.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rightL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rightL.leftMargin = getHorizontalOffset(horizontalPos);
                rightL.topMargin = getVerticalOffset(verticalPos);
                paramsArr.add(rightL);
                break;
            default:
                break;
        }

        return paramsArr;
    }

    /**
     * Builds one icon's animation set. The index is the group index, so the three icons of a group
     * grow together and each later group starts 30 ms after the one before. Only the set given a
     * non-null removedViews list schedules the cleanup.
     */
    private AnimationSet createDisappearAnimation(final int index, final View view, final ArrayList<View> removedViews) {
        final int groupIndex = index;
        AnimationSet animSet = new AnimationSet(true);
        animSet.setFillEnabled(true);
        animSet.setFillBefore(false);
        // Fill-after holds each icon in its final, faded state until it is removed, and with
        // fill-before off nothing is applied before a child's start offset.
        animSet.setFillAfter(true);

        AlphaAnimation showAlpha = new AlphaAnimation(0.0F, 1.0F);
        showAlpha.setDuration(250);
        showAlpha.setStartOffset(30 * index);
        
        // Grows the icon to 2.8 times its size about its centre in the 250 ms after its group
        // delay.
        ScaleAnimation showScale = new ScaleAnimation(1.0F, 2.8F,
                1.0F, 2.8F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        showScale.setInterpolator(new AccelerateInterpolator());
        showScale.setDuration(250);
        showScale.setStartOffset(30 * index);
        animSet.addAnimation(showScale);

        // From 250 ms the icon also scales to 0.93; the set combines its children's transforms, so
        // this shrink acts on top of the growth.
        ScaleAnimation hideScale = new ScaleAnimation(1.0F, 0.93F,
                1.0F, 0.93F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        hideScale.setInterpolator(new DecelerateInterpolator());
        hideScale.setDuration(250);
        hideScale.setStartOffset(250);
        animSet.addAnimation(hideScale);

        // The vertical move starts at an offset equal to the view's current y and ends 100 px
        // lower, running 750 ms from 250 ms alongside the fade.
        float top = view.getY();
        TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F,
                top,
                top + 100);
        translate.setInterpolator(new DecelerateInterpolator());
        translate.setDuration(750);
        translate.setStartOffset(250);
        animSet.addAnimation(translate);

        // Fades the icon out over the same 750 ms window as the move; with fill-after it stays
        // invisible until it is removed.
        AlphaAnimation hideAlpha = new AlphaAnimation(1.0F, 0.0F);
        hideAlpha.setInterpolator(new DecelerateInterpolator());
        hideAlpha.setDuration(750);
        hideAlpha.setStartOffset(250);
        animSet.addAnimation(hideAlpha);

        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the last icon's set carries the list, so cleanup is scheduled once, 100 ms
                // after that set ends.
                if (removedViews != null && removedViews.size() > 0) {
                    container.postDelayed(new Runnable() {
                        public void run() {
                            int size = removedViews.size();
                            for (int i = 0; i < size; i ++) {
                                View v = removedViews.get(i);
                                // Every listed view, the background at index 0 included, has its
                                // hardware layer dropped and its drawing cache re-enabled before
                                // removal, undoing the setup done when the icons were added.
                                v.setLayerType(View.LAYER_TYPE_NONE, null);
                                v.setDrawingCacheEnabled(true);
                                container.removeView(v);
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The icon was added invisible with view alpha 0, so the set's start makes it
                // visible and raises its view alpha to 1 over 250 ms after the same per-group
                // delay; the set's own fade then works on top of that alpha.
                view.setVisibility(View.VISIBLE);
                ViewPropertyAnimator pcAnim = view.animate();

                pcAnim.alpha(1.0F);
                pcAnim.setDuration(250);
                pcAnim.setStartDelay(30 * groupIndex);
                pcAnim.setInterpolator(new DecelerateInterpolator());
                pcAnim.start();
            }
        });
        return animSet;
    }

    /**
     * Three drawables; their count sets how many entries playDeleteAnimation takes from each
     * group's parameter list.
     */
    private int[] getDeleteIcons() {
        int[] deleteIcons = new int[]{
                R.drawable.recyclebin_delete_10,
                R.drawable.recyclebin_delete_20,
                R.drawable.recyclebin_delete_30};
        return deleteIcons;
    }

    /**
     * Adds all views, then starts every icon's animation, then posts the final hide. endListener
     * may be null, and when present it is called with a null animation.
     */
    public void playDeleteAnimation(final Animation.AnimationListener endListener) {
        int[] deleteIcons = getDeleteIcons();
        final ArrayList<View> removedViews = new ArrayList<View>();
        final ImageView bkView = new ImageView(NotesApplication.getAppContext());
        bkView.setBackgroundColor(NotesApplication.getAppContext().getResources().getColor(R.color.delete_note_animation_temp_background_color));
        bkView.setAlpha(0.3F);
        RelativeLayout.LayoutParams bKParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(bkView, bKParams);
        // The background takes index 0 of the removal list, before all icons.
        removedViews.add(0, bkView);

        int size = deleteIcons.length;
        for (int groupIndices = 0; groupIndices < groupCount; groupIndices++) {
            ArrayList<RelativeLayout.LayoutParams> viewParams = getItemLayoutParams(groupIndices);
            for (int i = 0; i < size; i++) {
                ImageView kOutseBtn = new ImageView(NotesApplication.getAppContext());
                kOutseBtn.setBackgroundResource(deleteIcons[i]);
                kOutseBtn.setAlpha(0.0F);
                container.addView(kOutseBtn, viewParams.get(i));
                kOutseBtn.setVisibility(View.INVISIBLE);
                // Icons draw on a hardware layer with the drawing cache off while they animate;
                // the cleanup reverses both.
                kOutseBtn.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                kOutseBtn.setDrawingCacheEnabled(false);
                // Icon i of group g goes to index 3g + i + 1 with three drawables. Group 2, icon 1
                // lands at 8 and the last icon (group 3, icon 2) at 12, for 13 views in all.
                removedViews.add(size * groupIndices + i + 1, kOutseBtn);
            }
        }

        if (removedViews.size() > 0) {
            for (int i = 0; i < groupCount; i++) {
                for (int j = 0; j < size; j++) {
                    View view = removedViews.get(size * i + j +1);
                    Animation anim = null;
                    // Hands the removal list only to the last icon created, group 3 icon 2, so the
                    // views are removed once.
                    if (i == groupCount - 1 && j == size - 1) {
                        anim = createDisappearAnimation(i, view, removedViews);
                    } else {
                        anim = createDisappearAnimation(i, view, null);
                    }
                    view.startAnimation(anim);
                }
            }

            // Hides the container and reports the end after 1200 ms, once the last icon has faded
            // (30 * 3 + 250 + 750 = 1090 ms) and the views are removed 100 ms later; the end
            // listener gets a null animation.
            container.postDelayed(new Runnable() {
                public void run() {
                    container.setVisibility(View.GONE);
                    if (endListener != null) {
                        endListener.onAnimationEnd(null);
                    }
                    // Fades the background from its 0.3 alpha to 0 over 250 ms and holds the end
                    // state.
                    if (bkView != null) {
                        AlphaAnimation hideAlpha = new AlphaAnimation(0.3F, 0.0F);
                        hideAlpha.setDuration(250);
                        hideAlpha.setFillEnabled(true);
                        hideAlpha.setFillAfter(true);
                        bkView.startAnimation(hideAlpha);
                    }
                }
            }, 1200);
        }
    }
}
