/*
 * Wraps a ChipsView, inflated from a layout into this RelativeLayout, and draws a shadow
 * background behind it for some chip types. The constructor reads type, clickability, enabled
 * state, gravity, line limit and text from XML attributes and applies them to the inner chip. It
 * then routes type and text through setType and setText, so the shadow and the stored text match
 * the chip. After that, setType keeps the chip's type and the container background in step, and
 * callers reach the chip directly through getChipsView.
 */
package mitara.widget;

import smartisan.widget.ChipsView;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mitara.internal.R;

public class ShadowChipsView extends RelativeLayout {
    private ChipsView mChipsView;

    private int mType;
    private CharSequence mText;

    public ShadowChipsView(Context context) {
        this(context, null);
    }

    public ShadowChipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowChipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.mitara.internal.R.styleable.ChipsView,
                defStyle, 0);
        // Type defaults to 0, which falls to the default branch of setType and hides the shadow.
        mType = a.getInt(0, 0);
        a.recycle();

        a = context.obtainStyledAttributes(attrs,
                android.R.styleable.View,
                defStyle, 0);
        boolean clickable = a.getBoolean(30, true);
        a.recycle();

        a = context.obtainStyledAttributes(attrs,
                android.R.styleable.TextView,
                defStyle, 0);
        // The TypedArray reads are separate because type comes from the ChipsView styleable,
        // clickable from the platform View styleable and the text attributes from the platform
        // TextView styleable; each array is recycled before the next.
        boolean enabled = a.getBoolean(0, true);
        int gravity = a.getInt(10,
                Gravity.START | Gravity.CENTER_VERTICAL);
        int maxLines = a.getInt(22, 1);
        CharSequence text = a.getText(18);
        // An empty or missing text attribute leaves mText null, and setText(null) at the end of
        // the constructor then does nothing.
        if (!TextUtils.isEmpty(text)) {
            mText = text;
        }
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.chips_view_layout, this, true);
        mChipsView = (ChipsView) findViewById(R.id.chips_view);
        mChipsView.setTextSize(13.5f);
        mChipsView.setClickable(clickable);
        mChipsView.setGravity(gravity);
        mChipsView.setMaxLines(maxLines);
        mChipsView.setEnabled(enabled);
        // A line limit of 1, which is the default, also puts the chip in single-line mode.
        if (maxLines == 1) {
            mChipsView.setSingleLine();
        }
        // This must follow the inflate, because setType and setText both write to mChipsView.
        setType(mType);
        setText(mText);
    }

    public ChipsView getChipsView() {
        return mChipsView;
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * Read from the chip rather than mType, so a type set through getChipsView() shows here even
     * though mType and the shadow are not updated.
     */
    public int getType() {
        return mChipsView.getType();
    }

    public void hideShadow() {
        setBackgroundResource(0);
    }

    /**
     * Empty or null text is ignored, so the text cannot be cleared through this method and getText
     * keeps returning the last non-empty value.
     */
    public void setText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mText = text;
        mChipsView.setText(text);
    }

    public void setType(int type) {
        mType = type;
        mChipsView.setType(type);
        switch (mType) {
            // these types will show the shadow
            case 8:
            case 12:
            case 10:
            case 9:
                showShadow();
                break;
            default:
                hideShadow();
        }
    }

    public void showShadow() {
        setBackgroundResource(R.drawable.chips_view_layout_bg);
    }
}
