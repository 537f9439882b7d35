/*
 * A list row with a title, an optional summary and a check mark that shows whether the row is
 * selected. The constructor only inflates the child layout and caches the three views; no styled
 * attributes are read, so callers set the text and the selection through the setters after
 * construction.
 */
package mitara.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.internal.R;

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
        View v = LayoutInflater.from(context).inflate(R.layout.dlg_pattern_two_line_single_choice_item, this);
        mSelectedView = (ImageView) v.findViewById(R.id.item_check);
        // Title and summary ids come from mitara.R while the check id comes from the internal
        // R, so both resource sets must define them for this layout.
        mTitle = (TextView) v.findViewById(mitara.R.id.item_title);
        mSummary = (TextView) v.findViewById(mitara.R.id.item_summary);
    }

    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the check mark's space reserved, so the row's layout
        // stays the same whether or not it is checked.
        mSelectedView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSummary(int resId) {
        setSummary(getResources().getString(resId));
    }

    public void setSummary(CharSequence summary) {
        mSummary.setText(summary);
        // Only the summary collapses when null or empty; setTitle keeps the title visible whatever
        // its text.
        mSummary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }
}
