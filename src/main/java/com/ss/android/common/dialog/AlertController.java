/*
 * Holds the dialog's title, message, button text and button listener, then builds the views once
 * in installContent: a vertical LinearLayout with a title TextView, an optional message TextView
 * and an optional Button, set as the window content. AlertParams collects the same values in the
 * Builder and copies them in with apply. apply must run before installContent, because message and
 * button are read only there.
 */
package com.ss.android.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the content of the SDK's AlertDialog: a title, a message and one button, laid out in a
 * vertical column; the button calls its listener with BUTTON_POSITIVE and dismisses the dialog.
 */
class AlertController {
    private final Context context;
    private final DialogInterface dialog;
    private final Window window;
    private CharSequence title;
    private CharSequence message;
    private CharSequence buttonText;
    private DialogInterface.OnClickListener buttonListener;
    private TextView titleView;

    AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    void setTitle(CharSequence title) {
        this.title = title;
        // Before installContent there is no view, so the title is only stored and applied later.
        if (titleView != null) {
            titleView.setText(title);
            // A null title hides the title row rather than leaving an empty line.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    void installContent() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The title view is always created, so later setTitle calls have a view to update even
        // when it starts hidden.
        titleView = new TextView(context);
        root.addView(titleView);
        setTitle(title);
        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            root.addView(messageView);
        }
        if (buttonText != null) {
            Button button = new Button(context);
            button.setText(buttonText);
            // The listener runs before the dialog is dismissed, and the dialog is dismissed even
            // when no listener was given.
            button.setOnClickListener(v -> {
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.dismiss();
            });
            root.addView(button);
        }
        window.setContentView(root);
    }

    /** No keys of its own: the dialog handles them. */
    boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** What the Builder collects before the dialog exists. */
    static class AlertParams {
        final Context context;
        CharSequence title;
        CharSequence message;
        CharSequence buttonText;
        DialogInterface.OnClickListener buttonListener;
        /**
         * Defaults to true; apply copies neither this nor the three listeners below into the
         * controller.
         */
        boolean cancelable = true;
        DialogInterface.OnCancelListener onCancelListener;
        DialogInterface.OnDismissListener onDismissListener;
        DialogInterface.OnKeyListener onKeyListener;

        AlertParams(Context context) {
            this.context = context;
        }

        void apply(AlertController controller) {
            // A null title is skipped, so a title already set on the controller is not cleared.
            if (title != null) {
                controller.setTitle(title);
            }
            controller.message = message;
            controller.buttonText = buttonText;
            controller.buttonListener = buttonListener;
        }
    }
}
