/*
 * A vertical LinearLayout that inflates a section header layout into itself and keeps references
 * to its top spacer, info row, title text, arrow icon and divider. The public setters change the
 * title text or switch one of these parts between VISIBLE and GONE.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A widget can be used as a listView's `SectionTitle` with ListBoard.
 */
public class ListBoardSectionTitle extends LinearLayout {

    private View mTopSpace;
    private View mSectionInfoLayout;
    private TextView mSectionTitle;
    private ImageView mSectionArrow;
    private View mDivider;

    public ListBoardSectionTitle(Context context) {
        this(context, null);
    }

    public ListBoardSectionTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListBoardSectionTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this view, so the
        // returned layout is this view and each lookup below searches its own children.
        View layout = inflater.inflate(R.layout.list_board_section_title_layout, this);
        mTopSpace = layout.findViewById(R.id.top_space);
        mSectionInfoLayout = layout.findViewById(R.id.section_info);
        mSectionTitle = (TextView) layout.findViewById(R.id.section_title);
        mSectionArrow = (ImageView) layout.findViewById(R.id.section_arrow);
        mDivider = layout.findViewById(R.id.divider);
    }

    /**
     * Only the info row receives the listener, so taps on the top spacer or divider do nothing,
     * and hiding the info row also removes the click target.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mSectionInfoLayout.setOnClickListener(listener);
    }

    public void setSectionArrowVisible(boolean visible) {
        mSectionArrow.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The divider follows the info row, so both are shown together or both are GONE.
     */
    public void setSectionInfoVisible(boolean visible) {
        mSectionInfoLayout.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            mDivider.setVisibility(VISIBLE);
        } else {
            mDivider.setVisibility(GONE);
        }
    }

    /**
     * The resource id is resolved to a string and handed to the CharSequence overload.
     */
    public void setSectionTitle(int resId) {
        setSectionTitle(getResources().getString(resId));
    }

    public void setSectionTitle(CharSequence title) {
        mSectionTitle.setText(title);
    }

    public void setTopSpaceVisible(boolean visible) {
        mTopSpace.setVisibility(visible ? VISIBLE : GONE);
    }
}
