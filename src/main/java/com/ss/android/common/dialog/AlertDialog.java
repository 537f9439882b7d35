package com.ss.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

import com.ss.android.dialog.R;

public class AlertDialog extends Dialog implements DialogInterface {
    private AlertController controller;

    private static NightModeProvider nightModeProvider;

    public static interface NightModeProvider {
        boolean isNightMode();
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, resolveTheme(context, themeResId));
        // The controller is built after super so it gets the themed context and the window.
        controller = new AlertController(getContext(), this, getWindow());
    }

    // 1 and 2 select the day and night alert themes; style resource ids are used as they are.
    static int resolveTheme(Context context, int themeResId) {
        if (themeResId == 1) {
            return R.style.SSTheme_Dialog_Alert;
        }
        if (themeResId == 2) {
            return R.style.SSTheme_Dialog_Alert_Night;
        }
        // Values at or above 0x01000000 are taken as style resource ids; any other value,
        // including 0, follows the night mode provider, defaulting to the day theme when none is
        // set.
        return themeResId >= 0x01000000 ? themeResId : (nightModeProvider == null ? R.style.SSTheme_Dialog_Alert : nightModeProvider.isNightMode() ? R.style.SSTheme_Dialog_Alert_Night : R.style.SSTheme_Dialog_Alert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is installed only once the dialog is created, after params were applied in
        // create.
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets key events first; the base dialog handles only those it leaves
        // unconsumed.
        if (controller.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets both the window title and the controller's title so they stay in step.
        super.setTitle(title);
        controller.setTitle(title);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private final AlertController.AlertParams params;
        private int theme;

        /**
         * Constructor using a context for this builder and the {@link AlertDialog} it creates.
         */
        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * Constructor using a context for this builder and the {@link AlertDialog} it creates.
         */
        public Builder(Context context, int themeResId) {
            // The builder's context is themed with the resolved style, so text and views it makes
            // match the dialog.
            params = new AlertController.AlertParams(new ContextThemeWrapper(
                    context, resolveTheme(context, themeResId)));
            // The raw theme value is kept so create resolves it again, which lets a night mode
            // change between build and create take effect.
            theme = themeResId;
        }

        /**
         * Set the message to display using the given resource id.
         */
        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        /**
         * Set a listener to be invoked when the given button is pressed.
         *
         * @param id       The resource id of the text to display in the button.
         * @param listener The {@link android.content.DialogInterface.OnClickListener}
         *                 to use.
         */
        public Builder setButton(int id, OnClickListener listener) {
            params.buttonText = params.context.getText(id);
            params.buttonListener = listener;
            return this;
        }

        public com.ss.android.common.dialog.AlertDialog create() {
            final com.ss.android.common.dialog.AlertDialog dialog = new com.ss.android.common.dialog.AlertDialog(params.context, theme);
            params.apply(dialog.controller);
            dialog.setCancelable(params.cancelable);
            // A cancelable dialog also cancels on outside touches; a non-cancelable one keeps the
            // default.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            // A null key listener is not passed on, so the dialog keeps its existing one.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }

        /**
         * Creates a {@link AlertDialog} with the arguments supplied to this builder and
         * {@link AlertDialog#show()}'s the dialog.
         */
        public AlertDialog createAndShow () {
            AlertDialog dialog = create();
            // Any exception from show is swallowed, so the returned dialog may not be showing.
            try {
                dialog.show();
            } catch (Exception e) {
            }
            return dialog;
        }

        public Builder setTitle2(int p) {
            params.title = params.context.getText(p);
            return this;
        }
    }
}
