/*
 * A horizontal-or-vertical LinearLayout that inflates a message text and an action button into
 * itself and lets callers set both texts and a click handler. Clicks on the button go through a
 * fixed internal listener that forwards them to whatever handler is stored at that moment.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackbarWithButton extends LinearLayout {

    private View.OnClickListener mActionListener;
    private TextView mActionButton;
    private TextView mMessageView;

    public SnackbarWithButton(Context context) {
        this(context, null);
    }

    public SnackbarWithButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnackbarWithButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.snackbar_with_btn_layout, this, true);
        // Gravity.CENTER_VERTICAL
        setGravity(Gravity.CENTER_VERTICAL);
        this.mActionButton = ((TextView) view.findViewById(R.id.action_btn));
        this.mMessageView = ((TextView) view.findViewById(R.id.message));
        // The button's own listener is set once, and the stored handler is read at each click, so
        // a handler set later still takes effect.
        this.mActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                if (SnackbarWithButton.this.mActionListener != null)
                    SnackbarWithButton.this.mActionListener.onClick(clickedView);
            }
        });
    }

    /**
     * Passing null makes later clicks do nothing.
     */
    public void setActionListener(View.OnClickListener listener) {
        this.mActionListener = listener;
    }

    public void setActionText(int resId) {
        this.mActionButton.setText(resId);
    }

    public void setActionText(CharSequence text) {
        this.mActionButton.setText(text);
    }

    public void setMessage(int resId) {
        this.mMessageView.setText(resId);
    }

    public void setMessage(CharSequence text) {
        this.mMessageView.setText(text);
    }
}
