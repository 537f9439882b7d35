/*
 * Extends EditText with a hit test against the laid-out text, telling taps on a line's words apart
 * from taps in the empty space beside them.
 */
package com.mitara.notes.widget.notespic;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Base text editor of the note detail: an EditText that the rich-text line editor builds on.
 */
public class DetailNoteEditText extends EditText {
    public DetailNoteEditText(Context context) {
        super(context);
    }

    public DetailNoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailNoteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True when the point (view coordinates) lies over the text of a line, not beside it. */
    public boolean isTouchOnText(float x, float y) {
        Layout layout = getLayout();
        // Before the first layout there is no Layout, so nothing counts as text.
        if (layout == null) {
            return false;
        }
        // Turns view coordinates into layout coordinates by removing the padding and adding the
        // scroll; a point above or below the text maps to the first or last line.
        int line = layout.getLineForVertical((int) (y - getTotalPaddingTop() + getScrollY()));
        float lineX = x - getTotalPaddingLeft() + getScrollX();
        // Example: for a line spanning 0 to 200 px, x 250 lies to its right, so the answer is
        // false.
        return lineX >= layout.getLineLeft(line) && lineX <= layout.getLineRight(line);
    }
}
