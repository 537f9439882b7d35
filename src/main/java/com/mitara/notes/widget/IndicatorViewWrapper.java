/*
 * A FrameLayout that hosts an indicator view made by the provider from FeatureFactory. Each
 * constructor runs init, which creates the provider's view and adds it as a child. setState
 * forwards both the new and the previous state to that provider, and no state is kept here.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mitara.notes.factory.FeatureFactory;

import unnamed.IndicatorProviders;

public class IndicatorViewWrapper extends FrameLayout {

    private IndicatorProviders.IndicatorProvider mController;

    public IndicatorViewWrapper(Context context) {
        super(context);
        init();
    }

    public IndicatorViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mController = FeatureFactory.getFactory(getContext()).getIndicatorViewProvider();
        addView(mController.createView(getContext()));
    }

    public void setState(int state, int oldState) {
        mController.setState(state, oldState);
    }
}
