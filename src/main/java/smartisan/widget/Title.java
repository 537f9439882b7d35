/*
 * Inflates a three-part title bar into this layout and styles the back, title and ok text views
 * from the Title attributes through one helper. The back button shows unless backTextVisible is
 * false, while the ok button appears only when its text ends up non-empty. The getters and click
 * setters hand out the inflated views afterwards.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title bar: a back button on the left, the title in the middle and an ok button on the right,
 * each with text, colour and size from the Title attributes.
 */
public class Title extends RelativeLayout {

    private final TextView mBack;
    private final TextView mTitle;
    private final TextView mOk;

    public Title(Context context) {
        this(context, null);
    }

    public Title(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Title(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true makes the inflated children part of this layout, so findViewById below
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.title_layout, this, true);
        mBack = (TextView) findViewById(R.id.btn_back);
        mTitle = (TextView) findViewById(R.id.title);
        mOk = (TextView) findViewById(R.id.btn_ok);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Title, defStyleAttr, 0);
        apply(mBack, a, R.styleable.Title_backText, R.styleable.Title_backTextColor, R.styleable.Title_backTextSize);
        apply(mTitle, a, R.styleable.Title_smtTitle, R.styleable.Title_titleColor, R.styleable.Title_titleSize);
        apply(mOk, a, R.styleable.Title_okText, R.styleable.Title_okTextColor, R.styleable.Title_okTextSize);
        // backTextVisible defaults to true, so back shows unless the attribute turns it off.
        mBack.setVisibility(a.getBoolean(R.styleable.Title_backTextVisible, true) ? View.VISIBLE : View.GONE);
        // Runs after apply, so an okText attribute decides visibility; a default text from the
        // layout counts too.
        mOk.setVisibility(mOk.getText().length() > 0 ? View.VISIBLE : View.GONE);
        a.recycle();
    }

    /**
     * Each attribute is applied only when present, so missing ones leave the inflated layout's
     * values.
     */
    private static void apply(TextView view, TypedArray a, int text, int color, int size) {
        if (a.hasValue(text)) {
            view.setText(a.getText(text));
        }
        ColorStateList colors = a.getColorStateList(color);
        if (colors != null) {
            view.setTextColor(colors);
        }
        if (a.hasValue(size)) {
            // getDimension returns pixels, hence COMPLEX_UNIT_PX; setting the value as sp would
            // scale it twice.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(size, view.getTextSize()));
        }
    }

    public TextView getBackButton() {
        return mBack;
    }

    public TextView getOkButton() {
        return mOk;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        mOk.setOnClickListener(listener);
    }
}
