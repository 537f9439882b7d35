/*
 * Builds a horizontal row holding a label, an icon and a divider, inflated straight into this
 * layout. Each setter hides its view when given null and shows it again otherwise. Hiding the
 * divider puts a left margin on the icon in its place.
 */
package mitara.widget.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.internal.R;

class EditorRightIconWidget extends LinearLayout {
    private ImageView mIcon;
    private TextView mLabel;
    private View mDevide;

    public EditorRightIconWidget(Context context) {
        this(context, null);
    }

    public EditorRightIconWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorRightIconWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.editor_left_right_widget_min_height));
        // With attachToRoot true, inflate returns this layout, so the lookups below search its new
        // children.
        View content = LayoutInflater.from(context).inflate(R.layout.editor_right_icon_widget_layout, this, true);
        mLabel = (TextView) content.findViewById(R.id.label);
        mIcon = (ImageView) content.findViewById(R.id.icon);
        mDevide = content.findViewById(R.id.devide);
    }

    private void setLeftMargin(int leftMargin) {
        // The icon's layout params must be MarginLayoutParams, or the cast fails.
        MarginLayoutParams lp = (MarginLayoutParams) mIcon.getLayoutParams();
        lp.leftMargin = leftMargin;
        mIcon.setLayoutParams(lp);
    }

    public void setDevideVisible(boolean show) {
        mDevide.setVisibility(show ? VISIBLE : GONE);
        // With the divider gone, the horizontal padding sits in front of the icon instead.
        setLeftMargin(show ? 0 : getResources().getDimensionPixelOffset(R.dimen.editor_horizontal_padding));
    }

    public void setIconDrawable(Drawable drawable) {
        if (drawable == null) {
            mIcon.setVisibility(GONE);
            return;
        }
        mIcon.setVisibility(VISIBLE);
        mIcon.setImageDrawable(drawable);
    }

    public void setIconResource(int resId) {
        // Visibility is left alone, so an icon hidden by a null drawable stays hidden here.
        mIcon.setImageResource(resId);
    }

    public void setText(int id) {
        setText(getResources().getString(id));
    }

    public void setText(CharSequence text) {
        if (text == null) {
            mLabel.setVisibility(GONE);
            return;
        }
        mLabel.setVisibility(VISIBLE);
        mLabel.setText(text);
    }

    public void setWidth(int width) {
        // Existing params must be LinearLayout params; when none are set, new ones get
        // wrap_content height.
        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = width;
        }
        setLayoutParams(lp);
    }
}
