/*
 * An EditText that forwards each completion the input method commits to one registered listener,
 * after the default EditText handling has run; ListenerAdapter is a do-nothing base to extend.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;

public class SearchBarEditText extends EditText {
    private Listener mListener;

    interface Listener {
        void onCommitCompletion(CompletionInfo completionInfo);
    }

    public static class ListenerAdapter implements Listener {
        @Override
        public void onCommitCompletion(CompletionInfo completionInfo) {
        }
    }

    public SearchBarEditText(Context context) {
        super(context);
    }

    public SearchBarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCommitCompletion(CompletionInfo completionInfo) {
        // The default handling runs first, so the listener sees the completion after the field has
        // processed it; with no listener set, nothing more happens.
        super.onCommitCompletion(completionInfo);
        if (mListener != null) {
            mListener.onCommitCompletion(completionInfo);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
