/*
 * Image view that acts as a checkbox by swapping its background between two drawable resources. It
 * stores no checked flag; instead it works out the checked state by comparing the current
 * background id with the checked id, and isSelected reports the same value.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.mitara.notes.base.R;

public class ImageCheckbox extends ImageView implements Checkable {
    private int mChecked;
    private int mUnChecked;
    private int mBackgroundRes = mUnChecked;

    public ImageCheckbox(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the checked_drawable and unchecked_drawable attributes, and an
     * attribute that is not set resolves to 0. It ends by applying the unchecked background.
     */
    public ImageCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageCheckbox);
        mChecked = a.getResourceId(R.styleable.ImageCheckbox_checked_drawable, 0);
        mUnChecked = a.getResourceId(R.styleable.ImageCheckbox_unchecked_drawable, 0);
        mBackgroundRes = mUnChecked;
        a.recycle();
        setChecked(false);
    }

    public ImageCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        // If both ids are equal, for example both 0, this returns true even right after
        // setChecked(false).
        return mBackgroundRes == mChecked;
    }

    @Override
    public boolean isSelected() {
        return mBackgroundRes == mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            mBackgroundRes = mChecked;
        } else {
            mBackgroundRes = mUnChecked;
        }

        setBackgroundResource(mBackgroundRes);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
