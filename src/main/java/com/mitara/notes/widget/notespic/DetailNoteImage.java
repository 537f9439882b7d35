/*
 * Measures itself from the image's real size: the width is the smaller of the offered width and
 * the image width, and the height follows the aspect ratio.
 */
package com.mitara.notes.widget.notespic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of an image item in the note: keeps the image's aspect ratio at the width it is given.
 */
public class DetailNoteImage extends ImageView {
    private int imageWidth;
    private int imageHeight;

    public DetailNoteImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSize(int width, int height) {
        // Asks for a new layout only when the size actually changes.
        if (imageWidth != width || imageHeight != height) {
            imageWidth = width;
            imageHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (imageWidth > 0 && imageHeight > 0 && width > 0) {
            int w = Math.min(width, imageWidth);
            // Example: a 2000x1000 image offered 800 px measures 800x400, while a 400x300 image
            // offered 800 stays 400x300 and is never enlarged. The long product avoids int
            // overflow. Without a known size, normal ImageView measuring applies.
            setMeasuredDimension(w, (int) ((long) imageHeight * w / imageWidth));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
