package com.mitara.notes.widget.notespic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mitara.notes.base.R;
import com.mitara.notes.rtf.QuickBar;
import com.mitara.notes.utils.ViewFinder;
import com.mitara.notes.widget.InputButton;

import unnamed.Tracker;

public class QuickInputKeyBoardView extends LinearLayout implements View.OnClickListener, QuickBar {
    /**
     * These hold the markdown accessibility descriptions. They are loaded once and cleared from
     * the buttons again in rich-text mode.
     */
    private String mBlindMdBoldText;
    private String mBlindMdCenterText;
    private String mBlindMdListText;
    private String mBlindMdQuoteText;
    private String mBlindMdTitleText;
    private InputButton mBoldButton;
    /**
     * Filled in onFinishInflate. reset, both styling methods and onAttachedToWindow loop over this
     * array, so none of them may run before inflation has finished.
     */
    private InputButton[] mButtons;
    private InputButton mCenterButton;
    private InputButton mListButton;
    private ColorStateList mMarkdownColorList;
    private float mMarkdownTextSize = 0.0f;
    private InputButton mQuoteButton;
    private QuickBar.OnButtonCheckListener mOnQuickBarButtonCheckListener;
    private ColorStateList mRtfColorList;
    private float mRtfTextSize = 0.0f;
    private int mRtfTextPaddingBottom = 0;
    private InputButton mTitleButton;
    private InputButton mTodoListButton;
    /**
     * Stays at -1 until setFormatMode is called, and while it does, every getButtonById lookup
     * returns null.
     */
    private int mFormatMode = -1;

    public QuickInputKeyBoardView(Context context) {
        super(context);
        initColorStateList(context);
    }

    public QuickInputKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColorStateList(context);
    }

    public QuickInputKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColorStateList(context);
    }

    private InputButton getButtonById(int id) {
        InputButton button = null;
        switch (id) {
            case 0:
                if (isRtfMode()) {
                    button = this.mTitleButton;
                    break;
                }
                break;
            case 1:
                if (isRtfMode()) {
                    button = this.mCenterButton;
                    break;
                }
                break;
            case 2:
                if (isRtfMode()) {
                    button = this.mListButton;
                    break;
                }
                break;
            case 3:
                if (isRtfMode()) {
                    button = this.mBoldButton;
                    break;
                }
                break;
            case 4:
                if (isRtfMode()) {
                    button = this.mQuoteButton;
                    break;
                }
                break;
            case 5:
                if (isRtfMode()) {
                    button = this.mTodoListButton;
                    break;
                }
                break;
            case 10:
                if (isMarkDownMode()) {
                    button = this.mTitleButton;
                    break;
                }
                break;
            case 11:
                if (isMarkDownMode()) {
                    button = this.mCenterButton;
                    break;
                }
                break;
            case 12:
                if (isMarkDownMode()) {
                    button = this.mListButton;
                    break;
                }
                break;
            case 13:
                if (isMarkDownMode()) {
                    button = this.mBoldButton;
                    break;
                }
                break;
            case 14:
                if (isMarkDownMode()) {
                    button = this.mQuoteButton;
                    break;
                }
                break;
        }
        return button;
    }

    /**
     * Maps the view id to 0 to 5 and adds 10 in markdown mode. Example: the bold button gives 3 in
     * rich-text mode and 13 in markdown mode. An unrecognised view gives -1 before the offset is
     * added.
     */
    private int getIdByButton(InputButton button) {
        int id;
        int vid = button.getId();
        if (vid == R.id.mdTitle) {
            id = 0;
        } else if (vid == R.id.mdCenter) {
            id = 1;
        } else if (vid == R.id.mdList) {
            id = 2;
        } else if (vid == R.id.mdBold) {
            id = 3;
        } else if (vid == R.id.mdQuite) {
            id = 4;
        } else if (vid == R.id.todo_list) {
            id = 5;
        } else {
            id = -1;
        }
        return isMarkDownMode() ? id + 10 : id;
    }

    /**
     * Called from every constructor. It caches dimensions, colour lists and strings so that mode
     * switches only apply values already loaded.
     */
    private void initColorStateList(Context context) {
        Resources resources = context.getResources();
        this.mMarkdownTextSize = resources.getDimension(R.dimen.button_text_size);
        this.mRtfTextSize = resources.getDimension(R.dimen.rtf_button_text_size);
        this.mRtfTextPaddingBottom = (int) resources.getDimension(R.dimen.rtf_button_text_bottom);
        this.mMarkdownColorList = resources.getColorStateList(R.color.markdown_btn_color_bg);
        this.mRtfColorList = resources.getColorStateList(R.color.rtf_btn_color_bg);
        this.mBlindMdTitleText = resources.getString(R.string.blind_markdown_title_text);
        this.mBlindMdCenterText = resources.getString(R.string.blind_markdown_center_text);
        this.mBlindMdListText = resources.getString(R.string.blind_markdown_list_text);
        this.mBlindMdBoldText = resources.getString(R.string.blind_markdown_bold_text);
        this.mBlindMdQuoteText = resources.getString(R.string.blind_markdown_quote_text);
    }

    private boolean isMarkDownMode() {
        return this.mFormatMode == 2;
    }

    private boolean isRtfMode() {
        return this.mFormatMode == 1;
    }

    /**
     * Clears selection and re-enables every button so that state from the previous mode doesn't
     * carry over.
     */
    private void reset() {
        for (InputButton button : this.mButtons) {
            button.setSelected(false);
            button.setEnabled(true);
        }
    }

    /**
     * Any mode other than 2, including the initial -1, gets rich-text styling.
     */
    private void setButtonBackground() {
        if (this.mFormatMode == 2) {
            setMarkDownBackground();
        } else {
            setRichTextBackground();
        }
    }

    private void setMarkDownBackground() {
        this.mTitleButton.setBackgroundResource(R.drawable.markdown_btn_selector_left);
        this.mCenterButton.setBackgroundResource(R.drawable.markdown_btn_selector_center);
        this.mListButton.setBackgroundResource(R.drawable.markdown_btn_selector_center);
        this.mBoldButton.setBackgroundResource(R.drawable.markdown_btn_selector_center);
        this.mQuoteButton.setBackgroundResource(R.drawable.markdown_btn_selector_right);
        this.mTodoListButton.setVisibility(View.GONE);
        for (InputButton button : this.mButtons) {
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mMarkdownTextSize);
            button.setTextColor(this.mMarkdownColorList);
            button.setPadding(button.getPaddingLeft(), button.getPaddingTop(),
                    button.getPaddingRight(), 0);
            button.setIsRtf(false);
        }
        this.mTitleButton.setText(R.string.mark_down_title);
        this.mCenterButton.setText(R.string.mark_down_center);
        this.mListButton.setText(R.string.mark_down_list);
        this.mBoldButton.setText(R.string.mark_down_bold);
        this.mQuoteButton.setText(R.string.mark_down_quite);
        this.mTitleButton.setContentDescription(this.mBlindMdTitleText);
        this.mCenterButton.setContentDescription(this.mBlindMdCenterText);
        this.mListButton.setContentDescription(this.mBlindMdListText);
        this.mBoldButton.setContentDescription(this.mBlindMdBoldText);
        this.mQuoteButton.setContentDescription(this.mBlindMdQuoteText);
    }

    private void setRichTextBackground() {
        this.mTitleButton.setBackgroundResource(R.drawable.richtext_btn_selector_title);
        this.mCenterButton.setBackgroundResource(R.drawable.richtext_btn_selector_center);
        this.mListButton.setBackgroundResource(R.drawable.richtext_btn_selector_list);
        this.mBoldButton.setBackgroundResource(R.drawable.richtext_btn_selector_bold);
        this.mQuoteButton.setBackgroundResource(R.drawable.richtext_btn_selector_quote);
        this.mTodoListButton.setVisibility(View.VISIBLE);
        for (InputButton button : this.mButtons) {
            button.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mRtfTextSize);
            button.setTextColor(this.mRtfColorList);
            button.setPadding(button.getPaddingLeft(), button.getPaddingTop(),
                    button.getPaddingRight(), this.mRtfTextPaddingBottom);
            button.setIsRtf(true);
        }
        this.mTitleButton.setText(R.string.rtf_button_title);
        this.mCenterButton.setText(R.string.rtf_button_center);
        this.mListButton.setText(R.string.rtf_button_list);
        this.mBoldButton.setText(R.string.rtf_button_bold);
        this.mQuoteButton.setText(R.string.rtf_button_quite);
        this.mTitleButton.setContentDescription("");
        this.mCenterButton.setContentDescription("");
        this.mListButton.setContentDescription("");
        this.mBoldButton.setContentDescription("");
        this.mQuoteButton.setContentDescription("");
        setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public void checkButton(int id, boolean checked) {
        InputButton button = getButtonById(id);
        if (button != null) {
            button.setSelected(checked);
        }
    }

    @Override
    public boolean clickButton(int id) {
        InputButton button = getButtonById(id);
        // Returns false without clicking when the id is outside the current mode or the button is
        // disabled. performClick reaches this view's onClick once listeners are attached.
        if (button == null || !button.isEnabled()) {
            return false;
        }
        button.performClick();
        return true;
    }

    @Override
    public void enableButton(int id, boolean enabled) {
        InputButton button = getButtonById(id);
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean isButtonChecked(int id) {
        InputButton button = getButtonById(id);
        return button != null && button.isSelected();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are set on each attach, which relies on mButtons having been filled during
        // inflation.
        for (InputButton button : this.mButtons) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof InputButton) {
            // Passes the listener the mode-specific id and the button's selected state at click
            // time.
            int id = getIdByButton((InputButton) v);
            if (id != -1 && this.mOnQuickBarButtonCheckListener != null) {
                this.mOnQuickBarButtonCheckListener.onButtonChecked(id, v.isSelected());
            }
            int type = -1;
            // Markdown ids 10 to 14 map to types 1 to 5 under "MK_format_set", then the method
            // returns. Example: markdown bold (13) reports 4.
            if (id == 13) {
                type = 4;
            } else if (id == 10) {
                type = 1;
            } else if (id == 11) {
                type = 2;
            } else if (id == 12) {
                type = 3;
            } else if (id == 14) {
                type = 5;
            }
            if (type != -1) {
                Tracker.reportEventValue("MK_format_set", "type", type);
                return;
            }
            if (id == 5) {
                type = 6;
            } else if (id == 0) {
                type = 1;
            } else if (id == 1) {
                type = 2;
            } else if (id == 2) {
                type = 3;
            } else if (id == 4) {
                type = 5;
            } else if (id == 3) {
                type = 4;
            }
            if (type != -1) {
                Tracker.reportEventValue("RTF_format_set", "type", type);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mTitleButton = (InputButton) ViewFinder.findView(this, R.id.mdTitle);
        this.mBoldButton = (InputButton) ViewFinder.findView(this, R.id.mdBold);
        this.mListButton = (InputButton) ViewFinder.findView(this, R.id.mdList);
        this.mQuoteButton = (InputButton) ViewFinder.findView(this, R.id.mdQuite);
        this.mCenterButton = (InputButton) ViewFinder.findView(this, R.id.mdCenter);
        this.mTodoListButton = (InputButton) ViewFinder.findView(this, R.id.todo_list);
        this.mButtons = new InputButton[] { this.mTitleButton, this.mBoldButton, this.mListButton,
                this.mQuoteButton, this.mCenterButton, this.mTodoListButton };
        // mFormatMode is still -1 here, so the bar starts with rich-text styling.
        setButtonBackground();
    }

    @Override
    public void setFormatMode(int mode) {
        // Only a real change of mode resets and restyles. Repeating the current mode keeps
        // selection and enabled states.
        if (this.mFormatMode != mode) {
            this.mFormatMode = mode;
            reset();
            setButtonBackground();
        }
    }

    @Override
    public void setOnQuickBarButtonCheckListener(
            QuickBar.OnButtonCheckListener quickBarButtonCheckListener) {
        this.mOnQuickBarButtonCheckListener = quickBarButtonCheckListener;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }
}
