/*
 * Title-less dialog built from a fixed layout, whose message text view hides itself when no
 * message is set.
 */
package mitara.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import smartisan.widget.R;

/** A small dialog with a spinning progress and a message, as the OS shows while work runs. */
public class SmartisanProgressDialogCompat extends Dialog {

    private final TextView mMessage;

    public SmartisanProgressDialogCompat(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smartisan_progress_dialog);
        mMessage = (TextView) findViewById(R.id.progress_dialog_content);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
        // A null message sets the text view to GONE so it takes no space, while an empty string
        // still leaves it visible.
        mMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    public CharSequence getMessage() {
        return mMessage.getText();
    }
}
