/*
 * A vertical block of three text lines, a primary title, a subtitle and a message, each of which
 * collapses when it has no text. The constructor inflates the child layout into this view, caches
 * the three text views and seeds them from styled attributes. Each resource-id setter resolves the
 * string and delegates to its CharSequence form, which owns the visibility rule.
 */
package mitara.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.internal.R;

public class DialogPatternSectionGroup extends LinearLayout {

    private TextView mMessage;
    private TextView mPrimaryTitle;
    private TextView mSubtitle;

    public DialogPatternSectionGroup(Context context) {
        this(context, null);
    }

    public DialogPatternSectionGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogPatternSectionGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        View v =  LayoutInflater.from(context).inflate(R.layout.dlg_pattern_section_group_layout, this);
        mPrimaryTitle = (TextView) v.findViewById(R.id.section_primary_title);
        mSubtitle = (TextView) v.findViewById(R.id.section_subtitle);
        mMessage = (TextView) v.findViewById(R.id.section_message);
        // Attribute indexes 0, 1 and 2 must match the styleable array; an attribute left out of
        // the XML yields null, so that line starts out GONE.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialogPatternSectionGroup, defStyle, 0);
        setPrimaryTitle(a.getString(0));
        setSubtitle(a.getString(1));
        setMessage(a.getString(2));
        a.recycle();
    }

    public void setMessage(int resId) {
        setMessage(getResources().getString(resId));
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
        // GONE rather than INVISIBLE frees the line's space, so setMessage("") shrinks the block
        // to just title and subtitle, and a later non-empty message makes it reappear.
        mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setPrimaryTitle(int resId) {
        setPrimaryTitle(getResources().getString(resId));
    }

    public void setPrimaryTitle(CharSequence primaryTitle) {
        mPrimaryTitle.setText(primaryTitle);
        mPrimaryTitle.setVisibility(TextUtils.isEmpty(primaryTitle) ? View.GONE : View.VISIBLE);
    }

    public void setSubtitle(int resId) {
        setSubtitle(getResources().getString(resId));
    }

    public void setSubtitle(CharSequence subTitle) {
        mSubtitle.setText(subTitle);
        mSubtitle.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }
}
