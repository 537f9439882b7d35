/*
 * A RelativeLayout that inflates a ChipsView and passes on the clickable, enabled, gravity,
 * maxLines and text attributes read from its own XML. It also shows a shadow background behind the
 * chip for a fixed set of type values. The type is forwarded to the ChipsView, and setType turns
 * the shadow on or off each time the type changes.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import unnamed.SmartisanCompat;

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
        // The chip type defaults to 0, which falls into the no-shadow branch of setType.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChipsView, defStyle, 0);
        mType = ta.getInt(R.styleable.ChipsView_type, 0);
        ta.recycle();

        // The platform View and TextView styleables are looked up by name through SmartisanCompat,
        // so standard attributes written on this layout can be passed to the chip.
        ta = context.obtainStyledAttributes(attrs, SmartisanCompat.InternalResourceHelper.
                getInternalIntArray("styleable", "View"), defStyle, 0);
        boolean clickable = ta.getBoolean(SmartisanCompat.InternalResourceHelper.
                        getInternalInt("styleable", "View_clickable"),
                true);
        ta.recycle();

        ta = context.obtainStyledAttributes(attrs, SmartisanCompat.InternalResourceHelper.
                getInternalIntArray("styleable", "TextView"), defStyle, 0);
        boolean enabled = ta.getBoolean(SmartisanCompat.InternalResourceHelper.
                        getInternalInt("styleable", "TextView_enabled"),
                true);
        // Defaults when unset: gravity start and vertically centred, one line, clickable and
        // enabled.
        int gravity = ta.getInt(SmartisanCompat.InternalResourceHelper.
                getInternalInt("styleable", "TextView_gravity"),
                Gravity.START | Gravity.CENTER_VERTICAL);
        int maxLines = ta.getInt(SmartisanCompat.InternalResourceHelper.
                getInternalInt("styleable", "TextView_maxLines"),
                1);
        CharSequence text = ta.getText(SmartisanCompat.InternalResourceHelper.
                getInternalInt("styleable","TextView_text"));
        if (!TextUtils.isEmpty(text)) {
            mText = text;
        }
        ta.recycle();

        LayoutInflater.from(context).inflate(R.layout.chips_view_layout, this, true);
        mChipsView = (ChipsView) findViewById(R.id.chips_view);
        mChipsView.setTextSize(13.5f);
        mChipsView.setClickable(clickable);
        mChipsView.setGravity(gravity);
        mChipsView.setMaxLines(maxLines);
        mChipsView.setEnabled(enabled);
        // Only the default or an explicit maxLines of 1 switches the chip to single-line mode.
        if (maxLines == 1) {
            mChipsView.setSingleLine();
        }
        setType(mType);
        // With no text attribute mText is null, and setText returns without touching the chip.
        setText(mText);
    }

    public ChipsView getChipsView() {
        return mChipsView;
    }

    public CharSequence getText() {
        return mText;
    }

    public int getType() {
        // Reads the type back from the ChipsView rather than from the cached mType.
        return mChipsView.getType();
    }

    public void hideShadow() {
        // Resource id 0 clears the background.
        setBackgroundResource(0);
    }

    public void setText(CharSequence text) {
        // Empty or null text is ignored, so this cannot clear the chip's existing text.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mText = text;
        mChipsView.setText(text);
    }

    public void setType(int type) {
        mType = type;
        mChipsView.setType(mType);
        // Only these chip types get the shadow background
        switch (mType) {
            case 8:
            case 12:
            case 10:
            case 9:
                showShadow();
                break;
            default:
                hideShadow();
                break;
        }
    }

    public void showShadow() {
        setBackgroundResource(R.drawable.chips_view_layout_bg);
    }
}
