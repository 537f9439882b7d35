/*
 * A text view that centres its text when it fits within the tips_view_max_width dimension and
 * left-aligns it otherwise, checking again after each change of text, text appearance or text
 * size.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.draberen.common.sync.R;

public class TipsView extends TextView {

	public TipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateGravity();
	}

	public TipsView(Context contexts) {
		super(contexts);
	}

	/**
	 * 根据当前文字内容设置排版格式
	 */
	private void updateGravity() {
		float maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.tips_view_max_width);
		// For example, 300 px of text against a 280 px limit switches to left alignment, while
		// empty text measures 0 and stays centred.
		float textWidth = measureTextWidth();
		if (textWidth > maxWidth) {
			setGravity(Gravity.LEFT);
		} else {
			setGravity(Gravity.CENTER);
		}
	}

	private float measureTextWidth() {
		float textWidth = 0;
		// Measures the whole text as one line with a new Paint that carries only the current text
		// size, so the view's typeface and other paint settings play no part.
		Paint p = new Paint();
		p.setTextSize(getTextSize());
		if (getText() != null) {
			textWidth = p.measureText(getText().toString());
		}
		return textWidth;
	}

	@Override
	public void setText(CharSequence arg0, BufferType arg1) {
		super.setText(arg0, arg1);
		updateGravity();
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		updateGravity();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		updateGravity();
	}

}
