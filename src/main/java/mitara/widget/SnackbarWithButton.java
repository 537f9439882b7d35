/*
 * Snackbar-style row that inflates a layout holding a message text and an action text and centers
 * them vertically. Clicks on the action are forwarded to a listener supplied later through
 * setActionListener.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.internal.R;

public class SnackbarWithButton extends LinearLayout {

    private TextView mActionButton;
    private TextView mMessageView;
    private View.OnClickListener mActionListener;

    public SnackbarWithButton(Context context) {
        this(context, null);
    }

    public SnackbarWithButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnackbarWithButton(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view, so the returned view is this layout and the lookups
        // below search its inflated children. The layout must contain both ids for the later calls
        // to work.
        View view = LayoutInflater.from(context).inflate(R.layout
                .snackbar_with_btn_layout, this, true);
        setGravity(Gravity.CENTER_VERTICAL);
        mActionButton = (TextView) view.findViewById(R.id.action_btn);
        mMessageView = (TextView) view.findViewById(android.R.id.message);
        mActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set or replaced after
                // construction. Clicks are ignored while it is null.
                if(null != mActionListener) {
                    mActionListener.onClick(v);
                }
            }
        });
    }

    public void setActionListener(OnClickListener listener) {
        mActionListener = listener;
    }

    public void setActionText(int resId) {
        mActionButton.setText(resId);
    }

    public void setActionText(CharSequence text) {
        mActionButton.setText(text);
    }

    public void setMessage(int resId) {
        mMessageView.setText(resId);
    }

    public void setMessage(CharSequence text) {
        mMessageView.setText(text);
    }
}
