/*
 * Vertical group of three text sections (primary title, subtitle, message), filled from XML
 * attributes or from the setters. The shorter constructors pass null attributes and a zero style
 * to the full one, which inflates the section layout into this view and caches the three text
 * views. Each text setter sets its view's text and hides the view (GONE) when the text is null or
 * empty, so unused sections take no room. The int overloads load a string resource and hand it to
 * the text setter.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogPatternSectionGroup extends LinearLayout {

    private TextView mPrimaryTitle;
    private TextView mSubtitle;
    private TextView mMessage;

    public DialogPatternSectionGroup(Context context) {
        this(context, null);
    }

    public DialogPatternSectionGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogPatternSectionGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Because a root is passed, the inflated children are attached to this group and the call
        // returns the group itself, so the lookups below search those children.
        View mView = mInflater.inflate(R.layout.dlg_pattern_section_group_layout, this);

        mPrimaryTitle = (TextView) mView.findViewById(R.id.section_primary_title);
        mSubtitle = (TextView) mView.findViewById(R.id.section_subtitle);
        mMessage = (TextView) mView.findViewById(R.id.section_message);

        // This must come after the lookups, since the setters use the cached views. Attributes
        // that are not set, including every one when attrs is null, read back as null, so that
        // section starts hidden.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialogPatternSectionGroup, defStyle, 0);
        setPrimaryTitle(a.getString(R.styleable.DialogPatternSectionGroup_section_primary_title));
        setSubtitle(a.getString(R.styleable.DialogPatternSectionGroup_section_subtitle));
        setMessage(a.getString(R.styleable.DialogPatternSectionGroup_section_message));
        // The array is recycled once all three values are read and must not be used after this.
        a.recycle();
    }

    public void setMessage(int resId) {
        // The resource is loaded as a string and then handled like any other text, including being
        // hidden when empty.
        setMessage(getResources().getString(resId));
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    public void setPrimaryTitle(int resId) {
        setPrimaryTitle(getResources().getString(resId));
    }

    public void setPrimaryTitle(CharSequence title) {
        mPrimaryTitle.setText(title);
        mPrimaryTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    public void setSubtitle(int resId) {
        setSubtitle(getResources().getString(resId));
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }
}
