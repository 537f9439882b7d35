/*
 * Adds one extra image button to the default notes title bar and styles it by whether the
 * text-boom provider says the feature is available. Overriding the button lookup exposes it under
 * the TEXT_BOOM id, so the base class can treat it like its other buttons. Enabling the button and
 * updating the view then set its alpha: 0.3 when the feature is unavailable, otherwise 1 when
 * enabled and 0.5 when disabled.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mitara.notes.base.R;
import com.mitara.notes.factory.FeatureFactory;

public class MitaraNotesTitleBar extends DefaultNotesTitleBar {
    private static final String TAG = "MitaraNotesTitleBar";

    private ImageView mTextBoomButton;

    public MitaraNotesTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTextBoomButton = (ImageView) findViewById(R.id.text_boom_button);
    }

    @Override
    protected View findBtnById(IActionBar.ButtonID id) {
        if (id == IActionBar.ButtonID.TEXT_BOOM) {
            return mTextBoomButton;
        }
        return super.findBtnById(id);
    }

    @Override
    public void setBtnEnable(IActionBar.ButtonID id, boolean enable) {
        if (id == IActionBar.ButtonID.TEXT_BOOM
                && !FeatureFactory.getFactory(getContext()).getTextBoomProvider(getContext()).isBoomTextAvailable()) {
            // When the feature is unavailable, the requested value is ignored: the button is
            // dimmed but kept enabled, and the base class is not called.
            mTextBoomButton.setAlpha(0.3f);
            mTextBoomButton.setEnabled(true);
            return;
        }
        super.setBtnEnable(id, enable);
    }

    @Override
    public void updateView() {
        super.updateView();
        boolean available = FeatureFactory.getFactory(getContext()).getTextBoomProvider(getContext()).isBoomTextAvailable();
        if (available) {
            boolean btnEnabled = mTextBoomButton.isEnabled();
            // This runs after the base update, so the alpha reflects the enabled state the base
            // class has just applied.
            mTextBoomButton.setAlpha(btnEnabled?1f:0.5f);
        }else {
            mTextBoomButton.setAlpha(0.3f);
        }
    }
}
