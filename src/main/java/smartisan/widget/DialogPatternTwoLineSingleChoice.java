/*
 * Row for a single-choice list, made of a check image, a title and an optional summary. The
 * constructor inflates the item layout into this view and caches the three children, which the
 * setters then update directly. No attributes are read, so content comes only from the setters.
 */
package smartisan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogPatternTwoLineSingleChoice extends RelativeLayout {

    private ImageView mSelectedView;
    private TextView mSummary;
    private TextView mTitle;

    public DialogPatternTwoLineSingleChoice(Context context) {
        this(context, null);
    }

    public DialogPatternTwoLineSingleChoice(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogPatternTwoLineSingleChoice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater mInflater = LayoutInflater.from(context);
        View mView = mInflater.inflate(R.layout.dlg_pattern_two_line_single_choice_item, this);

        mSelectedView = (ImageView) mView.findViewById(R.id.item_check);
        mTitle = (TextView) mView.findViewById(R.id.item_title);
        mSummary = (TextView) mView.findViewById(R.id.item_summary);
    }

    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the image's space in the layout, so toggling selection
        // does not reflow the row.
        mSelectedView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    public void setSummary(int resId) {
        setSummary(getResources().getString(resId));
    }

    public void setSummary(CharSequence summary) {
        mSummary.setText(summary);
        // An empty or null summary is removed from the layout.
        mSummary.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public void setTitle(CharSequence title) {
        // Unlike the summary, the title stays visible even when empty.
        mTitle.setText(title);
    }
}
