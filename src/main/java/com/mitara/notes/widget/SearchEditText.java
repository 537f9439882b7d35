/*
 * EditText that opts out of drag and drop by returning false from onDragEvent without calling the
 * superclass handler.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.EditText;

public class SearchEditText extends EditText {

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context) {
        super(context);
    }

    /**
     * Returning false for the drag-start event means no further drag events, including drops,
     * reach this view.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        return false;
    }
}
