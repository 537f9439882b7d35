/*
 * Draws a pull-to-refresh indicator whose position, fade, label and frame image follow the
 * vertical offset passed to setOffsetY. An AsyncTask loads the frame drawables in the background,
 * and onSizeChanged fixes startOffset at minus half the view height with refreshOffset at 0.
 * setOffsetY and setRefreshed do nothing until both have happened. The helper methods map an
 * offset between those two points to alpha, frame index and label text, and the refreshed flag
 * switches which frames are used.
 */
package com.mitara.notes.sync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.notes.base.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class SyncRefreshView extends LinearLayout {

    private ImageView iconView;
    private ArrayList<Drawable> iconDrawables;
    private TextView textView;

    /**
     * startOffset stays 0 until the first measured layout, and isIconReady treats that 0 as not
     * measured yet.
     */
    private int startOffset = 0, refreshOffset = 0;

    private boolean refreshed = false;

    public SyncRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadIconDrawables();
    }

    /**
     * Alpha is 0 above startOffset, 1 at or below refreshOffset, and linear between; with
     * startOffset -60, offset -30 gives (-30+60)/60 = 0.5.
     */
    private float alphaForOffset(int offset) {
        float alpha = 1.0f;
        if (offset < refreshOffset) {
            if (offset < startOffset) {
                alpha = 0.0f;
            } else {
                alpha = 1.0f * (offset - startOffset) / (refreshOffset - startOffset);
            }
        }
        return alpha;
    }

    /**
     * Frames 0-45 are used while pulling and 45-70 after a refresh; with startOffset -60 and
     * offset -30, pulling gives (int)(0.5*45) = 22 and refreshed gives 45+(int)(0.5*25) = 57, so
     * moving up after a refresh runs toward frame 70.
     */
    private int iconIndexForOffset(int offset) {
        int iconIndex = 45;
        if (offset < refreshOffset) {
            if (offset < startOffset) {
                iconIndex = 0;
            } else if (refreshed) {
                iconIndex = 45 + (int)(1.0f * (refreshOffset - offset) / (refreshOffset - startOffset) * 25);
            } else {
                iconIndex = (int)(1.0f * (offset - startOffset) / (refreshOffset - startOffset) * 45);
            }
        }
        return iconIndex;
    }

    private int textResForOffset(int offset) {
        int resId = 0;
        if (offset < refreshOffset) {
            resId = refreshed ? R.string.pull_to_refresh_refreshing : R.string.pull_to_refresh;
        } else {
            resId = R.string.release_to_refresh;
        }
        return resId;
    }

    private void loadIconDrawables() {
        IconLoadTask task = new IconLoadTask(this);
        task.execute();
    }

    public boolean isIconReady() {
        return iconDrawables != null && startOffset != 0;
    }

    public boolean isPastRefreshOffset() {
        return getTranslationY() >= refreshOffset;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.refresh_icon);
        textView = findViewById(R.id.refresh_text);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a size change while startOffset is still 0 sets the offsets, so later resizes keep
        // them; a height of 1 gives -1/2 = 0 and leaves the view unready.
        if (startOffset == 0) {
            startOffset = h * -1 / 2;
            refreshOffset = 0;
            setTranslationY(startOffset);
        }
    }

    public void setOffsetY(float offset) {
        if (!isIconReady()) {
            return;
        }
        setTranslationY(offset);
        int offsetInt = (int) offset;

        float alpha = alphaForOffset(offsetInt);
        textView.setAlpha(alpha);
        textView.setText(textResForOffset(offsetInt));
        iconView.setAlpha(alpha);

        int iconIdx = iconIndexForOffset(offsetInt);
        // The list holds 71 frames, indices 0-70, because the first frame is stored twice, so
        // every index from iconIndexForOffset is in range.
        if (iconIdx >= 0 && iconIdx < iconDrawables.size()) {
            iconView.setBackground(iconDrawables.get(iconIdx));
            // Past refreshOffset the icon also turns by 360/π degrees for each icon height of
            // extra pull, about 114.6 degrees for one height.
            if (offset >= refreshOffset) {
                iconView.setRotation((float)(360.0f * (offset - refreshOffset)/iconView.getHeight() / Math.PI));
            }
        }
    }

    /**
     * Called from the load task's background thread with the finished list.
     */
    void setRefreshIconDrawables(ArrayList<Drawable> iconDrawables) {
        this.iconDrawables = iconDrawables;
    }

    public void setRefreshed(boolean refreshed) {
        if (!isIconReady()) {
            return;
        }
        this.refreshed = refreshed;
    }

    private static class IconLoadTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SyncRefreshView> viewRef;

        IconLoadTask(SyncRefreshView view) {
            this.viewRef = new WeakReference<SyncRefreshView>(view);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The weak reference lets a discarded view be collected while loading; if it is gone,
            // no frames are loaded or handed over.
            if (viewRef.get() == null) {
                return null;
            }
            Context context = viewRef.get().getContext();
            ArrayList<Drawable> drawables = new ArrayList<>();
            String packageName = context.getPackageName();

            // Frames are looked up by name, pull_refresh_anim_01 to pull_refresh_anim_70, among
            // this app's drawable resources.
            for (int i = 1; i <= 70; i++) {
                String name = String.format(Locale.ENGLISH, "pull_refresh_anim_%02d", i);
                int resId = context.getResources().getIdentifier(name, "drawable", packageName);
                Drawable drawable = context.getResources().getDrawable(resId);
                drawables.add(drawable);
                if (i == 1) {
                    drawables.add(drawable); // the first frame is added twice
                }
            }

            if (viewRef.get() != null) {
                viewRef.get().setRefreshIconDrawables(drawables);
            }
            return null;
        }
    }


}
