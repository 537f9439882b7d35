/*
 * Compound view that inflates a fixed layout into itself and keeps handles to a preview image, a
 * check-mark image and a title. The checked state has no field of its own: it lives in the check
 * mark's visibility, so setChecked writes it and isChecked reads it back. The margin setters
 * rewrite each child's RelativeLayout parameters in place, and setEnabled passes the enabled flag
 * down to all three children.
 */
package mitara.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.internal.R;

public class PreviewOptionView extends RelativeLayout {

    private ImageView mCheckedImage;
    private ImageView mPreviewImage;
    private TextView mPreviewTitle;

    public PreviewOptionView(Context context) {
        this(context, null);
    }

    public PreviewOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the children that were just inflated into it.
        View parent = LayoutInflater.from(context).inflate(R.layout.preview_single_option_layout, this, true);
        mPreviewImage = (ImageView) parent.findViewById(R.id.preview_image);
        mCheckedImage = (ImageView) parent.findViewById(R.id.checked_image);
        mPreviewTitle = (TextView) parent.findViewById(R.id.preview_title);
    }

    public boolean isChecked() {
        // Both GONE and INVISIBLE count as unchecked; only VISIBLE returns true.
        return mCheckedImage.getVisibility() == View.VISIBLE;
    }

    public void setCheckImgMarginDimens(int marginTop, int marginRight, int marginBottom, int marginLeft) {
        // The cast assumes the child's parent is a RelativeLayout. The arguments run top, right,
        // bottom, left, not Android's usual left, top, right, bottom order.
        LayoutParams lp = (LayoutParams) mCheckedImage.getLayoutParams();
        lp.rightMargin = marginRight;
        lp.topMargin = marginTop;
        lp.bottomMargin = marginBottom;
        lp.leftMargin = marginLeft;
        // Setting the params again is what makes the child lay out with the new margins.
        mCheckedImage.setLayoutParams(lp);
    }

    public void setChecked(boolean checked) {
        // GONE, not INVISIBLE, so an unchecked mark takes up no space.
        mCheckedImage.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPreviewImage.setEnabled(enabled);
        mPreviewTitle.setEnabled(enabled);
        mCheckedImage.setEnabled(enabled);
    }

    public void setPreview(int resId) {
        mPreviewImage.setImageResource(resId);
    }

    public void setPreview(Drawable preview) {
        mPreviewImage.setImageDrawable(preview);
    }

    public void setPreviewImgMarginDimens(int marginTop, int marginRight, int marginBottom, int marginLeft) {
        LayoutParams lp = (LayoutParams) mPreviewImage.getLayoutParams();
        lp.rightMargin = marginRight;
        lp.topMargin = marginTop;
        lp.bottomMargin = marginBottom;
        lp.leftMargin = marginLeft;
        mPreviewImage.setLayoutParams(lp);
    }

    public void setPreviewTitleMarginDimens(int marginTop, int marginRight, int marginBottom, int marginLeft) {
        LayoutParams lp = (LayoutParams) mPreviewTitle.getLayoutParams();
        lp.rightMargin = marginRight;
        lp.topMargin = marginTop;
        lp.bottomMargin = marginBottom;
        lp.leftMargin = marginLeft;
        mPreviewTitle.setLayoutParams(lp);
    }

    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public void setTitle(CharSequence title) {
        mPreviewTitle.setText(title);
        // A null or empty title hides the text view, so it leaves no gap.
        mPreviewTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

}
