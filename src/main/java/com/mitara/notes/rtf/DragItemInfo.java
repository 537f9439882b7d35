/*
 * Plain data holder for one draggable piece of a note: its styled text, its NotesPicDragHelper
 * type and an integer alignment, with no checks on any value.
 */
package com.mitara.notes.rtf;

import android.text.SpannableString;

import com.mitara.notes.widget.notespic.NotesPicDragHelper;

public class DragItemInfo {
    private SpannableString text;
    private NotesPicDragHelper.Type type;
    private int alignment;

    public SpannableString getText() {
        return text;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setText(SpannableString text) {
        this.text = text;
    }

    public void setType(NotesPicDragHelper.Type type) {
        this.type = type;
    }

    public NotesPicDragHelper.Type getType() {
        return type;
    }

    public int getAlignment() {
        return alignment;
    }

    @Override
    public String toString() {
        // Joins all three fields into one readable line; a null text or type prints as "null".
        return "Type:" + type + "   text:" + text + "   alignment:" + alignment;
    }
}
