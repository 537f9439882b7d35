/*
 * The constructor makes an untitled, full-width window anchored to the bottom with menu_dialog as
 * its content. It wires both title bar buttons to one cancel handler that reads mCancelListener at
 * click time, so a listener set later still takes effect. The left button starts hidden, and the
 * negative-button setters show the right one. The list is visible only while an adapter is set,
 * and the OK button becomes visible on the first positive-button call.
 */
package smartisan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Bottom menu dialog: a title bar (title and a cancel button), an optional list of actions and an
 * optional red confirm button. The confirm button runs its listener and closes the dialog; the
 * cancel button runs its listener, or just closes the dialog when none is set.
 */
public class MenuDialog extends Dialog {

    private final MenuDialogTitleBar mTitleBar;
    private final ListView mList;
    private final Button mOkButton;
    private View.OnClickListener mCancelListener;

    public MenuDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleBar = (MenuDialogTitleBar) findViewById(R.id.menu_dialog_title_bar);
        mList = (ListView) findViewById(R.id.menu_list);
        mOkButton = (Button) findViewById(R.id.btn_ok);
        mTitleBar.setLeftButtonVisibility(View.GONE);
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                // Dismisses whether or not a listener is set, and only after the listener has run.
                dismiss();
            }
        };
        mTitleBar.setOnRightButtonClickListener(cancel);
        // The left button is hidden but, if shown, closes the dialog the same way.
        mTitleBar.setOnLeftButtonClickListener(cancel);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleBar.setTitle(title);
    }

    public MenuDialogTitleBar getTitleBar() {
        return mTitleBar;
    }

    public ListView getListView() {
        return mList;
    }

    public void setListAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
        // A null adapter hides the list entirely.
        mList.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
    }

    /** The red confirm button: runs listener, then closes the dialog. */
    public void setPositiveRedButton(int textId, final View.OnClickListener listener) {
        setPositiveButton(getContext().getText(textId), listener);
    }

    public void setOkButton(int textId, View.OnClickListener listener) {
        setPositiveButton(getContext().getText(textId), listener);
    }

    public void setPositiveButton(CharSequence text, final View.OnClickListener listener) {
        mOkButton.setText(text);
        mOkButton.setVisibility(View.VISIBLE);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case the button only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, so the listener still sees the dialog showing.
                dismiss();
            }
        });
    }

    /** The cancel button in the title bar, with its text. */
    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(getContext().getText(textId), listener);
    }

    public void setButton(CharSequence text, View.OnClickListener listener) {
        mTitleBar.setRightButtonText(text);
        // Both the text and the listener go to the title bar's right button.
        setNegativeButton(listener);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        // A null listener still shows the button, which then just closes the dialog.
        mCancelListener = listener;
        mTitleBar.setRightButtonVisibility(View.VISIBLE);
    }
}
