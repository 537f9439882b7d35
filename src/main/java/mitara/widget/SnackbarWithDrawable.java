/*
 * Snackbar-style row with a message and a clickable image that forwards clicks to a listener set
 * later. Before the first draw, a one-shot pre-draw listener stretches a divider to the measured
 * height of the content view, so the divider matches content whose height is only known after
 * measuring.
 */
package mitara.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.internal.R;

public class SnackbarWithDrawable extends LinearLayout {

    private ImageView mImageView;
    private TextView mMessageView;
    private View mContent;
    private View.OnClickListener mActionListener;

    public SnackbarWithDrawable(Context context) {
        this(context, null);
    }

    public SnackbarWithDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnackbarWithDrawable(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout
                .snackbar_with_drawable_layout, this, true);
        mMessageView = (TextView) view.findViewById(android.R.id.message);
        mContent = view.findViewById(R.id.content);
        mImageView = (ImageView) view.findViewById(R.id.action_img);
        // mActionListener is read at click time, so a null listener makes the click a no-op.
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mActionListener) {
                    mActionListener.onClick(v);
                }
            }
        });
        final View divider = view.findViewById(R.id.divider);
        mContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first so the resize runs before the first draw only;
                // later redraws keep the height set here.
                mContent.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = mContent.getMeasuredHeight();
                // The cast expects the divider's layout params to be LinearLayout's.
                LayoutParams params = (LayoutParams) divider.getLayoutParams();
                params.height = height;
                divider.setLayoutParams(params);
                // Returning false cancels this frame, so the new height takes effect in a fresh
                // layout before anything is drawn.
                return false;
            }
        });
    }

    public void setActionListener(OnClickListener listener) {
        mActionListener = listener;
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setMessage(int resId) {
        mMessageView.setText(resId);
    }

    public void setMessage(CharSequence text) {
        mMessageView.setText(text);
    }
}
