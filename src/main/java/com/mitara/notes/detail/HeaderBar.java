/*
 * Declares the contract for a header bar that reports button clicks by action id, with an optional
 * flag, and sets its count text.
 */
package com.mitara.notes.detail;

import android.view.View;

public interface HeaderBar {

    public interface ButtonClickListener {
        public void onButtonClick(int actionId, View view);

        public void onButtonClickWithFlag(int actionId, View view, boolean b);
    }

    void setOnHeaderBarButtonClickListener(ButtonClickListener listener);

    void setCountText(int titleId);
}
