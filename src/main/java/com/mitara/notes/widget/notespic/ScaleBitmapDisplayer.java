/*
 * Shows images loaded by Universal Image Loader inside a DetailNoteImageLayout with a short
 * entrance effect. display sets the bitmap, then animate scales the image view from 95% to full
 * size about its centre over 100 ms while the layout's drag handle fades in. The content frame
 * background is applied once the scale finishes.
 */
package com.mitara.notes.widget.notespic;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;

public class ScaleBitmapDisplayer implements BitmapDisplayer {
    private DetailNoteImageLayout mNoteImageLayout;
    private ImageView mImageDrag;
    private RelativeLayout mImageContent;

    public ScaleBitmapDisplayer(DetailNoteImageLayout noteImageLayout) {
        mNoteImageLayout = noteImageLayout;

        // The layout must contain views with ids drag and image_content. They are looked up once
        // and reused on every display call.
        mImageDrag = (ImageView) mNoteImageLayout.findViewById(R.id.drag);
        mImageContent = (RelativeLayout) mNoteImageLayout.findViewById(R.id.image_content);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
        animate(imageAware.getWrappedView());
    }
    
    private void animate(View imageView) {
        // When the wrapped view is null, the bitmap is still set but nothing animates and the drag
        // handle is left as it was.
        if (imageView != null) {
            mImageDrag.setVisibility(View.VISIBLE);
            ScaleAnimation scale = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(100);
            scale.setInterpolator(new DecelerateInterpolator(1.5f));
            scale.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mImageContent.setBackgroundResource(R.drawable.detail_note_image_bg);
                }
            });
            mImageDrag.setAlpha(0.0f);
            mImageDrag.setVisibility(View.VISIBLE);
            DebugLog.logDebug("Image drag button set visible");
            // The 100 ms start delay matches the scale's duration, so the handle fades in over 150
            // ms as the image reaches full size.
            mImageDrag.animate().alpha(1.0f).setDuration(150)
                    .setInterpolator(new DecelerateInterpolator(1.5f)).setStartDelay(100).start();
            imageView.startAnimation(scale);
        }
    }
}
