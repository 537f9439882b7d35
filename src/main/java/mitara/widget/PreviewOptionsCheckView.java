/*
 * Two-option picker made of a head title and two PreviewOptionView children, left and right, each
 * tagged with its index 0 or 1. A click on an unchecked option reads that tag. If auto-check is
 * on, it checks that option, and then it reports the index to the listener when one is set. Clicks
 * on the option that is already checked do nothing. The current choice is stored only in the
 * children's check marks, and setCheck leaves at most one of them checked. In the lookup and bind
 * methods, any index other than LEFT or RIGHT throws.
 */
package mitara.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.internal.R;

public class PreviewOptionsCheckView extends RelativeLayout implements View.OnClickListener {
    /**
     * Passing INVALID to setCheck unchecks both options, because neither index comparison matches.
     */
    public static final int INVALID = -1;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    private boolean mAutoCheck;
    private TextView mHeadTitle;
    private OptionCheckListener mOptionCheckListener;
    private PreviewOptionView mOptionViewLeft;
    private PreviewOptionView mOptionViewRight;

    public interface OptionCheckListener {
        void onOptionChecked(PreviewOptionsCheckView previewOptionsCheckView, int i);
    }

    public PreviewOptionsCheckView(Context context) {
        this(context, null);
    }

    public PreviewOptionsCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewOptionsCheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Auto-check is on by default, so a click moves the check mark without the caller having
        // to do it.
        this.mAutoCheck = true;
        View parent = LayoutInflater.from(context).inflate(R.layout.preview_options_view_layout, this, true);
        this.mHeadTitle = (TextView) parent.findViewById(R.id.preview_title);
        this.mOptionViewLeft = (PreviewOptionView) parent.findViewById(R.id.item_preview_left);
        // The tag has to be an Integer equal to LEFT or RIGHT, because onClick unboxes it as the
        // option index.
        this.mOptionViewLeft.setTag(Integer.valueOf(0));
        this.mOptionViewLeft.setOnClickListener(this);
        this.mOptionViewRight = (PreviewOptionView) parent.findViewById(R.id.item_preview_right);
        this.mOptionViewRight.setTag(Integer.valueOf(1));
        this.mOptionViewRight.setOnClickListener(this);
    }

    public void bindPreviewOptionView(int index, int image, int title) {
        // A title id of zero or less means no title, and setTitle then hides the option's title.
        bindPreviewOptionView(index, image, title > 0 ? getResources().getString(title) : null);
    }

    public void bindPreviewOptionView(int index, int image, String title) {
        PreviewOptionView view = null;
        switch (index) {
            case LEFT:
                view = this.mOptionViewLeft;
                break;
            case RIGHT:
                view = this.mOptionViewRight;
                break;
            default:
                throw new UnsupportedOperationException("not support index " + index);
        }
        view.setTitle(title);
        view.setPreview(image);
    }

    public PreviewOptionView getOptionView(int index) {
        switch (index) {
            case LEFT:
                return this.mOptionViewLeft;
            case RIGHT:
                return this.mOptionViewRight;
            default:
                throw new UnsupportedOperationException("not support index " + index);
        }
    }

    public void onClick(View v) {
        // A click on the already-checked option is ignored. With auto-check off, nothing gets
        // checked here, so every click on an unchecked option reaches the listener, which then
        // decides whether to call setCheck.
        if ((v instanceof PreviewOptionView) && !((PreviewOptionView) v).isChecked()) {
            int index = ((Integer) v.getTag()).intValue();
            if (this.mAutoCheck) {
                setCheck(index);
            }
            if (this.mOptionCheckListener != null) {
                this.mOptionCheckListener.onOptionChecked(this, index);
            }
        }
    }

    public void setAutoCheck(boolean autoCheck) {
        this.mAutoCheck = autoCheck;
    }

    public void setCheck(int index) {
        // Example: setCheck(1) unchecks left and checks right, while any other value, such as -1,
        // unchecks both.
        this.mOptionViewLeft.setChecked(index == 0);
        this.mOptionViewRight.setChecked(index == 1);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.mOptionViewRight.setEnabled(enabled);
        this.mOptionViewLeft.setEnabled(enabled);
    }

    public void setHeadTitle(int resId) {
        setHeadTitle(getContext().getResources().getString(resId));
    }

    public void setHeadTitle(String headTitle) {
        this.mHeadTitle.setText(headTitle);
        this.mHeadTitle.setVisibility(TextUtils.isEmpty(headTitle) ? View.GONE : View.VISIBLE);
    }

    public void setOptionCheckListener(OptionCheckListener optionCheckListener) {
        this.mOptionCheckListener = optionCheckListener;
    }

    public void setPreviewIcons(int[] ids) {
        // The array must hold at least two entries: element 0 goes to the left option and element
        // 1 to the right, and a shorter array throws.
        this.mOptionViewLeft.setPreview(ids[0]);
        this.mOptionViewRight.setPreview(ids[1]);
    }

    public void setPreviewIcons(Drawable[] drawables) {
        this.mOptionViewLeft.setPreview(drawables[0]);
        this.mOptionViewRight.setPreview(drawables[1]);
    }
}
