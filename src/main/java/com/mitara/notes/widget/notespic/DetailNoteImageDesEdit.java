/*
 * An editing flag and the text decide visibility together. startEdit shows and focuses the field,
 * stopEdit and show hide it when it has no text, and hide forces it gone. A listener hears the
 * field's own visibility changes, and setHighlightText marks one search hit with a background
 * span.
 */
package com.mitara.notes.widget.notespic;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * The description line under an image item: shown when it has text or is being edited.
 */
public class DetailNoteImageDesEdit extends EditText {
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(View changedView, int visibility);
    }

    private OnVisibilityChangedListener visibilityListener;
    private boolean editing;
    private BackgroundColorSpan highlight;

    public DetailNoteImageDesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only changes to this view itself are passed on, not those caused by an ancestor being
        // shown or hidden.
        if (changedView == this && visibilityListener != null) {
            visibilityListener.onVisibilityChanged(changedView, visibility);
        }
    }

    public boolean inEdit() {
        return editing;
    }

    public void startEdit() {
        editing = true;
        setVisibility(View.VISIBLE);
        // Focus in touch mode has to be allowed before requestFocus can succeed from a touch.
        setFocusableInTouchMode(true);
        requestFocus();
        // Puts the cursor after the last character.
        setSelection(length());
    }

    public void stopEdit() {
        editing = false;
        clearFocus();
        // editing is cleared first, so show hides an empty description.
        show();
    }

    /** Visible when there is a description (or while editing), gone otherwise. */
    public void show() {
        setVisibility(editing || !TextUtils.isEmpty(getText()) ? View.VISIBLE : View.GONE);
    }

    public void hide() {
        editing = false;
        setVisibility(View.GONE);
    }

    public void setHighlightText(String text) {
        Spannable s = getText();
        // Any earlier highlight is removed first, so at most one span exists; null or empty text
        // only clears it.
        if (highlight != null) {
            s.removeSpan(highlight);
            highlight = null;
        }
        if (!TextUtils.isEmpty(text)) {
            // Case-insensitive search; only the first occurrence is highlighted.
            int i = s.toString().toLowerCase().indexOf(text.toLowerCase());
            if (i >= 0) {
                highlight = new BackgroundColorSpan(0x66ffcc00);
                s.setSpan(highlight, i, i + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
