/*
 * An ImageView that remembers the last resource id passed to setImageResource, so callers can read
 * back which drawable it was given.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NotesImageButton extends ImageView {

    /**
     * Stays -1 until setImageResource is called; images set any other way leave this value
     * unchanged.
     */
    private int mImageResource = -1;

    public NotesImageButton(Context context) {
        super(context);
    }

    public NotesImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getImageResource() {
        return mImageResource;
    }

    @Override
    public void setImageResource(int resid) {
        super.setImageResource(resid);
        mImageResource = resid;
    }
}
