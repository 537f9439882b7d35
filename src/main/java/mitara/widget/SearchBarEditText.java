/*
 * An EditText that, after its normal handling of an input method's completion commit, passes the
 * chosen CompletionInfo to one optional Listener set with setListener.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;

public class SearchBarEditText extends EditText {

    /**
     * Callback for committed completions; ListenerAdapter is a no-op implementation to extend.
     */
    static interface Listener {
        void onCommitCompletion(CompletionInfo text);
    }

    static public class ListenerAdapter implements Listener {
        @Override
        public void onCommitCompletion(final CompletionInfo text) {
        }
    }

    private Listener mListener;

    public SearchBarEditText(final Context context) {
        super(context);
    }

    public SearchBarEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBarEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onCommitCompletion(final CompletionInfo text) {
        // The base handling runs before the listener is called; with no listener set, only the
        // base handling happens.
        super.onCommitCompletion(text);
        if (null != mListener) {
            mListener.onCommitCompletion(text);
        }
    }

    /**
     * Passing null stops forwarding.
     */
    public void setListener(final Listener listener) {
        mListener = listener;
    }
}
