/*
 * A Button that flips its selected state on each click and, when marked as rich text, shows
 * selection as fake-bold text on its paint. performClick toggles selection before the normal click
 * handling, so click listeners already see the new state. setSelected changes the paint only when
 * the state actually changes.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

public class InputButton extends Button {
    private boolean mIsRtf;
    public InputButton(Context context) {
        super(context);
    }

    public InputButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * No colour is set here: in rich-text mode, selection turns fake bold on or off, and otherwise
     * nothing changes.
     */
    private void setTextColor(boolean isSelected) {
        if (mIsRtf) {
            TextPaint tp = getPaint();
            tp.setFakeBoldText(isSelected);
        }
    }

    public boolean isRtf() {
        return mIsRtf;
    }

    @Override
    public boolean performClick() {
        setSelected(!this.isSelected());
        return super.performClick();
    }

    /**
     * Only later selection changes are affected, and the current bold state of the paint is left
     * as is.
     */
    public void setIsRtf(boolean isRtf) {
        mIsRtf = isRtf;
    }

    @Override
    public void setSelected(boolean isSelected) {
        if (this.isSelected() != isSelected) {
            setTextColor(isSelected);
        }

        super.setSelected(isSelected);
    }
}
