/*
 * Message input bar with an editor, an optional emoji icon and a send button. It is styled from
 * the MessageField styleable. The send button is enabled only while the editor holds text. Clicks
 * and text changes are forwarded to one optional Listener. Because the interface is private, code
 * outside this class supplies it as a ListenerAdapter subclass.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.internal.R;

/**
 * A FieldView for messaging.
 */
public class MessageField extends RelativeLayout implements View.OnClickListener {

    /**
     * Null until setListener; every forward checks it.
     */
    private Listener mListener;
    private boolean mHasEmojiIcon = false;
    /**
     * Editor right padding with and without the emoji icon. Read in the constructor before
     * initViews, which uses them.
     */
    private int mRightPaddingEmoji = 0;
    private int mRightPadding = 0;

    private View mMessageFieldLayout;
    private View mEditorLayout;
    private View mEmojiIcon;
    private TextView mSendButton;
    private EditText mEditor;

    /** Implement this interface to monitor field actions */
    private interface Listener {
        /** Text changed in editor */
        public void onTextChanged(CharSequence s, int start, int before, int count);

        /** Text about to change in editor */
        public void beforeTextChanged(CharSequence s, int start, int count, int after);

        /** Text changed in editor by someone */
        public void afterTextChanged(Editable s);

        /** Clicked emoji view */
        public void onClickEmojiIcon();

        /** Clicked editor */
        public void onClickEditor();

        /** Clicked send button */
        public void onClickSendButton();
    }

    /** Use it to implement Listener with not all method */
    public static class ListenerAdapter implements Listener {
        /**
         * Every method is empty, so a subclass overrides only the callbacks it needs.
         */
        @Override
        public void onClickEditor() {
        }

        @Override
        public void onClickEmojiIcon() {
        }

        @Override
        public void onClickSendButton() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public MessageField(Context context) {
        this(context, null);
    }

    public MessageField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before initViews, whose findViewById calls search these inflated children.
        LayoutInflater.from(context).inflate(R.layout.message_field, this, true);
        mRightPaddingEmoji = getResources().getDimensionPixelSize(
                R.dimen.message_field_right_emoji_padding);
        mRightPadding = getResources().getDimensionPixelSize(
                R.dimen.hidden_list_action_left_right_padding);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        mMessageFieldLayout = findViewById(R.id.message_field_layout);
        mEmojiIcon = findViewById(R.id.message_field_emoji_icon);
        mSendButton = (TextView) findViewById(R.id.send_button);
        mEditor = (EditText) findViewById(R.id.message_field_editor);
        mEditorLayout = findViewById(R.id.message_field_edit_layout);

        // Indices: 0 layout, 1 send and 2 emoji backgrounds; 3 emoji flag; 4 max height; 5 max
        // lines; 6 max length; 7 hint; 8 hint color. A missing drawable keeps the layout's own
        // background.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageField);
        Drawable messageFieldLayoutBg = a.getDrawable(0);
        if (messageFieldLayoutBg != null) {
            mMessageFieldLayout.setBackground(messageFieldLayoutBg);
        }
        Drawable sendButtonBg = a.getDrawable(1);
        if (sendButtonBg != null) {
            mSendButton.setBackground(sendButtonBg);
        }
        Drawable emojiIconBg = a.getDrawable(2);
        if (emojiIconBg != null) {
            mEmojiIcon.setBackground(emojiIconBg);
        }
        String hint = a.getString(7);
        mEditor.setHint(hint);
        // The color is given as a resource id; 0 means the attribute is absent.
        int hintTextColor = a.getResourceId(8, 0);
        if (hintTextColor > 0) {
            mEditor.setHintTextColor(getContext().getColor(hintTextColor));
        }
        mHasEmojiIcon = a.getBoolean(3, false);
        mEmojiIcon.setVisibility(mHasEmojiIcon ? VISIBLE : GONE);
        // Right padding is chosen to match the emoji icon's visibility.
        updateEditorPaddingRight(mHasEmojiIcon ? mRightPaddingEmoji : mRightPadding);

        int maxLine = a.getInt(5, 0);
        if (maxLine > 0) {
            mEditor.setMaxLines(maxLine);
        }
        // Read as a raw integer and passed to TextView.setMaxHeight as pixels; 0 or less leaves
        // the editor unchanged.
        int maxHeight = a.getInt(4, 0);
        if (maxHeight > 0) {
            mEditor.setMaxHeight(maxHeight);
        }
        // When index 6 is absent, the resource default applies. The LengthFilter replaces any
        // other filters on the editor.
        int defaultMaxLength = getResources().getInteger(R.integer.message_field_editor_max_length);
        int maxLength = a.getInt(6, defaultMaxLength);
        InputFilter inputFilter = new InputFilter.LengthFilter(maxLength);
        mEditor.setFilters(new InputFilter[] {
                inputFilter
        });
        // Stays disabled until the watcher sees text.
        mSendButton.setEnabled(false);
        mSendButton.setOnClickListener(this);
        mEmojiIcon.setOnClickListener(this);
        mEditor.setOnClickListener(this);
        mEditorLayout.setOnClickListener(this);
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Typing "a" enables the button and deleting the last character disables it. This
                // state is updated before the listener is called.
                mSendButton.setEnabled(s != null && s.length() > 0);
                if (mListener != null) {
                    mListener.afterTextChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mListener != null) {
                    mListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onTextChanged(s, start, before, count);
                }
            }
        });
    }

    private void onClickEditor() {
        if (mListener != null) {
            mListener.onClickEditor();
        }
    }

    private void onClickEmojiView() {
        if (mListener != null) {
            mListener.onClickEmojiIcon();
        }
    }

    private void updateEditorPaddingRight(int paddingRight) {
        mEditor.setPadding(mEditor.getPaddingLeft(), mEditor.getPaddingTop(), paddingRight,
                mEditor.getPaddingBottom());
    }

    /** @return The editor({@link TextView}). */
    public View getEditor() {
        return mEditor;
    }

    /** @return Emoji icon. */
    public View getEmojiIcon() {
        return mEmojiIcon;
    }

    /** @return The send button({@link TextView}). */
    public View getSendButton() {
        return mSendButton;
    }

    /** Hide keyboard. */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        // The editor and its surrounding layout both count as an editor click.
        switch (v.getId()) {
            case R.id.send_button:
                onClickSendButton();
                break;
            case R.id.message_field_emoji_icon:
                onClickEmojiView();
                break;
            case R.id.message_field_editor:
            case R.id.message_field_edit_layout:
                onClickEditor();
            default:
                break;
        }
    }

    /** On click send button */
    public void onClickSendButton() {
        // Does not check whether the send button is enabled, so a direct call forwards even with
        // an empty editor.
        if (mListener != null) {
            mListener.onClickSendButton();
        }
    }

    /**
     * Set emoji view visible
     *
     * @param visible True to show emoji view
     */
    public void setEmojiIconVisible(boolean visible) {
        // Same padding switch as in initViews, so the editor's right edge follows the icon's
        // visibility.
        mHasEmojiIcon = visible;
        mEmojiIcon.setVisibility(visible ? VISIBLE : GONE);
        updateEditorPaddingRight(mHasEmojiIcon ? mRightPaddingEmoji : mRightPadding);
    }

    /** Set listener */
    public void setListener(Listener listener) {
        // Replaces any earlier listener; null stops forwarding.
        mListener = listener;
    }

    /** Show keyboard */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flags 0 request no special show behavior.
        imm.showSoftInput(mEditor, 0);
    }
}
