/*
 * Builds a title bar from an inflated layout holding a back button, a title text and an OK button,
 * with a placeholder view that reserves width on the right. The constructor applies styled
 * attributes for the text, colour and size of each part. It then calls updateLayout, which
 * measures the text widths and chooses between a centred title and a left-aligned one. Every text
 * setter re-runs updateLayout, so the layout always reflects the current texts.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.feedbackhelper.R;

public class Title extends RelativeLayout {
	private TextView titleView;
	private TextView okButton;
	private TextView backButton;
	private View placeHolder;
	private int screenWidth;
	private int backButtonWidth;
	private int okButtonWidth;
	/**
	 * Static, so each new instance overwrites it with the same dimension resource for all
	 * instances.
	 */
	private static int maxBackButtonWidth;
	/**
	 * This constructor inflates the layout with no attributes, so the layout defaults apply.
	 */
	public Title(Context context) {
		this(context, null);
	}

	public Title(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Title(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = LayoutInflater.from(context).inflate(
				R.layout.feedback_title_layout, this, true);
		titleView = (TextView) view.findViewById(R.id.feedback_tv_title);
		backButton = (TextView) view.findViewById(R.id.feedback_btn_back);
		okButton = (TextView) view.findViewById(R.id.feedback_btn_ok);
		placeHolder = view.findViewById(R.id.feedback_place_holder);
		// Must be set before updateLayout, which uses it to cap the widths of both buttons.
		maxBackButtonWidth = getResources().getDimensionPixelSize(R.dimen.title_back_btn_max_width);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.Feedback_Title, defStyle, 0);
		CharSequence backBtnText = typeArray
				.getText(R.styleable.Feedback_Title_feedback_backText);
		if (null != backBtnText) {
			backButton.setText(backBtnText);
		}
		ColorStateList backBtnTextColor = typeArray
				.getColorStateList(R.styleable.Feedback_Title_feedback_backTextColor);
		int backBtnTextSize = typeArray
				.getDimensionPixelSize(
						R.styleable.Feedback_Title_feedback_backTextSize, -1);
		if (null != backBtnTextColor) {
			backButton.setTextColor(backBtnTextColor);
		}
		if (backBtnTextSize > 0) {
			backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, backBtnTextSize);
		}
		
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Fallback width of the back drawable minus 4 pixels; updateLayout replaces it with the
		// actual background's width whenever the button has a background.
		backButtonWidth = getResources().getDrawable(R.drawable.feedback_title_btn_back).getIntrinsicWidth() - 4;
		okButtonWidth = getResources().getDrawable(R.drawable.feedback_title_btn_ok).getIntrinsicWidth();
		
		CharSequence okBtnText = typeArray
				.getText(R.styleable.Feedback_Title_feedback_okText);
		if (null != okBtnText) {
			// The OK button shows only when an okText attribute is given; otherwise the layout
			// file's visibility applies.
			okButton.setVisibility(View.VISIBLE);
			okButton.setText(okBtnText);
		}
		ColorStateList okBtnTextColor = typeArray
				.getColorStateList(R.styleable.Feedback_Title_feedback_okTextColor);
		int okBtnTextSize = typeArray
				.getDimensionPixelSize(
						R.styleable.Feedback_Title_feedback_okTextSize, -1);
		if (null != okBtnTextColor) {
			okButton.setTextColor(okBtnTextColor);
		}
		if (okBtnTextSize > 0) {
			okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, okBtnTextSize);
		}
		CharSequence title = typeArray
				.getText(R.styleable.Feedback_Title_feedback_itemtitle);
		if (null != title) {
			titleView.setText(title);
		}
		ColorStateList textColor = typeArray
				.getColorStateList(R.styleable.Feedback_Title_feedback_titleColor);
		int textSize = typeArray.getDimensionPixelSize(
				R.styleable.Feedback_Title_feedback_titleSize, -1);
		if (null != textColor) {
			titleView.setTextColor(textColor);
		}
		if (textSize > 0) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		// Runs last because it measures with the text sizes set above; the TypedArray is recycled
		// only after all reads are done.
		updateLayout();
		typeArray.recycle();
	}
	/**
	 * Example: back background 64 px gives backButtonWidth 60; with back text 100 px and max 200,
	 * paddingLeft = min(100, 140) + 60 = 160, which never exceeds maxBackButtonWidth. On a 1080 px
	 * screen, 1080 - 320 = 760, so a title narrower than 755 px is centred and the placeholder
	 * mirrors the 160 px back area.
	 */
	private void updateLayout() {
		Drawable backButtonBg = backButton.getBackground();
		if (backButtonBg != null) {
			backButtonWidth = backButtonBg.getIntrinsicWidth() - 4;
		}
		float paddingLeft = Math.min(measureTextWidth(backButton),
				maxBackButtonWidth - backButtonWidth)
				+ backButtonWidth;
		
		float paddingRight = Math.min(measureTextWidth(okButton), maxBackButtonWidth);
		
		// Doubling paddingLeft checks that the title still fits when an equal margin is kept on
		// both sides.
		if (screenWidth - 2 * paddingLeft > measureTextWidth(titleView) + 5) {
			placeHolder.setMinimumWidth((int) paddingLeft);
			titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} else {
			// An empty OK text measures 0, so the button is hidden and a fixed minimum width from
			// resources is used instead.
			if (paddingRight == 0) {
				okButton.setVisibility(View.GONE);
				placeHolder.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.title_place_holder_min_width));
			} else {
				placeHolder.setMinimumWidth((int)paddingRight + okButtonWidth);
				okButton.setVisibility(View.VISIBLE);
			}
			titleView.setGravity(Gravity.LEFT);
		}
	}

	/**
	 * Measures the width of the text shown in the given view.
	 * 
	 * @return the text width in pixels, or 0 if the view has no text.
	 */
	private float measureTextWidth(TextView textView) {
		Paint textPaint = new Paint();
		textPaint.setTextSize(textView.getTextSize());
		return textView.getText() == null ? 0 : textPaint
				.measureText(textView.getText().toString());
	}

	public void setTitle(CharSequence title) {

		titleView.setText(title);
		updateLayout();
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getOkButton() {
		return okButton;
	}

	public TextView getBackButton() {
		return backButton;
	}

	public void setBackButtonTextByIntent(Intent intent) {
		if (intent != null) {
			// A non-empty "back_text" string wins; otherwise the "back_text_id" extra is used, and
			// its default of -1 leaves the text unchanged. A null intent does nothing.
			String backButtonText = intent.getStringExtra("back_text");
			if (!TextUtils.isEmpty(backButtonText)) {
				setBackButtonText(backButtonText);
			} else {
				int backButtonTextId = intent.getIntExtra("back_text_id", -1);
				setBackButtonTextByRes(backButtonTextId);
			}
		}

	}

	public void setBackButtonTextByRes(int id) {
		if (backButton != null) {
			// -1 marks "no resource", so the text and layout are left untouched.
			if (id != -1) {
				backButton.setText(id);
				updateLayout();
			}
		}
	}

	public void setBackButtonText(CharSequence text) {
		if (backButton != null) {
			backButton.setText(text);
			updateLayout();
		}
	}

	public void setBackButtonText(int resId) {
		String backButtonText = getResources().getString(resId);
		// Resolves the string first so that the CharSequence overload also re-runs updateLayout.
		setBackButtonText(backButtonText);
	}

	public void setOkButtonText(CharSequence text) {
		if (okButton != null) {
			okButton.setText(text);
			updateLayout();
		}
	}

	public void setOkButtonText(int resId) {
		String okButtonText = getResources().getString(resId);
		setOkButtonText(okButtonText);
	}

	/**
	 * Listeners don't affect widths, so no layout update is needed.
	 */
	public void setBackButtonListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setOkButtonListener(OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}
}
