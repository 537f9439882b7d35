/*
 * A horizontal row that inflates an icon, a title and a summary into itself and lets callers set
 * each part from a resource id or a direct value. The three-argument constructor does the setup:
 * it inflates the child layout, caches the three views, then applies the title, summary and icon
 * attributes, so the setters work as soon as construction finishes.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.internal.R;

public class DialogPatternAppInfoLayout extends LinearLayout {

    private ImageView mIcon;
    private TextView mSummary;
    private TextView mTitle;

    public DialogPatternAppInfoLayout(Context context) {
        this(context, null);
    }

    public DialogPatternAppInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    };

    public DialogPatternAppInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        View v  = LayoutInflater.from(context).inflate(R.layout.dlg_pattern_app_info_layout, this);
        mIcon = (ImageView) v.findViewById(R.id.app_info_icon);
        mTitle = (TextView) v.findViewById(R.id.app_info_title);
        mSummary = (TextView) v.findViewById(R.id.app_info_summary);
        // Indexes 0, 1 and 2 are positions in the DialogPatternAppInfoLayout styleable array and
        // must stay in step with it, or the wrong value reaches each setter.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialogPatternAppInfoLayout, defStyle, 0);
        setTitle(a.getString(0));
        setSummary(a.getString(1));
        Drawable icon = a.getDrawable(2);
        // A missing icon attribute leaves whatever drawable the inflated layout already gave the
        // image view.
        if (icon != null) {
            setIcon(icon);
        }
        a.recycle();
    }

    public void setIcon(int resId) {
        setIcon(getResources().getDrawable(resId));
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setSummary(int resId) {
        setSummary(getResources().getString(resId));
    }

    public void setSummary(CharSequence summary) {
        mSummary.setText(summary);
    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

}
