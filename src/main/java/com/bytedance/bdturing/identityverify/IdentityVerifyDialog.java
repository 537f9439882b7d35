/*
 * Shows a two-button confirm/cancel dialog for identity verification and sends the user's choice
 * to a VerifyActionListener. The constructor stores the host Activity and the callback. onCreate
 * then inflates the layout, looks up its views, restyles them from the global VerifyManager theme,
 * and wires the buttons. The cancel button and a dialog cancel report onCancel, and the confirm
 * button reports onConfirm. show() does nothing while the Activity is finishing.
 */
package com.bytedance.bdturing.identityverify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.bdturing.R;
import com.bytedance.bdturing.VerifyManager;

import unnamed.IdentityDialogStyle;
import unnamed.IdentityThemeConfig;

public class IdentityVerifyDialog extends Dialog {
    protected Activity activity;
    private VerifyActionListener callback;

    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView titleView;

    private View divideLineH;
    private View divideLineV;
    private View rootView;

    public IdentityVerifyDialog(Activity activity, VerifyActionListener callback) {
        // The dialog theme comes from a resource style, so window look such as background dim is
        // set there rather than in code.
        super(activity, R.style.BdTuring_Identify_Dialog);
        this.activity = activity;
        this.callback = callback;
    }

        @Override
        protected void onCreate ( final Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.bdturing_identity_verify_dialog_layout);
            // initViews must run before bindConfig and setListeners, because both use the view
            // fields it sets; in any other order they would throw a NullPointerException.
            initViews();
            bindConfig();
            setListeners();
        }


        /**
         * Leaves the layout defaults untouched when the manager config, its identity theme or its
         * dialog style is null. Once a style exists, text sizes, colours, margins and divider
         * sizes are always applied, while texts replace the defaults only when non-empty and
         * backgrounds only when non-null.
         */
        private void bindConfig() {
            IdentityThemeConfig config = null;
            if (VerifyManager.getInstance().getConfig() != null) {
                config = VerifyManager.getInstance().getConfig().getIdentityThemeConfig();
            }
            if (config != null) {
                final IdentityDialogStyle dialogConfig = config.getDialogStyle();
                if (dialogConfig != null) {
                titleView.setTextSize(dialogConfig.getTitleTextSize());
                titleView.setTextColor(dialogConfig.getTitleTextColor());
                if (!TextUtils.isEmpty(dialogConfig.getTitleText())) {
                    titleView.setText(dialogConfig.getTitleText());
                }
                // The cast assumes the title's parent layout supplies margin-capable params;
                // otherwise it throws ClassCastException.
                ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
                // Style margins are in dp, so they are converted to pixels for the current screen
                // density.
                titleLayoutParams.topMargin = dpToPx(getContext(), dialogConfig.getTitleTopMargin());
                titleView.setLayoutParams(titleLayoutParams);

                contentView.setTextSize(dialogConfig.getContentTextSize());
                contentView.setTextColor(dialogConfig.getContentTextColor());
                if (!TextUtils.isEmpty(dialogConfig.getContentText())) {
                    contentView.setText(dialogConfig.getContentText());
                }
                ViewGroup.MarginLayoutParams contentLayoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
                contentLayoutParams.topMargin = dpToPx(getContext(), dialogConfig.getContentTopMargin());
                contentView.setLayoutParams(contentLayoutParams);

                cancelButton.setTextSize(dialogConfig.getCancelTextSize());
                cancelButton.setTextColor(dialogConfig.getCancelTextColor());
                if (!TextUtils.isEmpty(dialogConfig.getCancelText())) {
                    cancelButton.setText(dialogConfig.getCancelText());
                }
                if (dialogConfig.getCancelBackground() != null) {
                    cancelButton.setBackground(dialogConfig.getCancelBackground());
                }

                confirmButton.setTextSize(dialogConfig.getConfirmTextSize());
                confirmButton.setTextColor(dialogConfig.getConfirmTextColor());
                if (!TextUtils.isEmpty(dialogConfig.getConfirmText())) {
                    confirmButton.setText(dialogConfig.getConfirmText());
                }
                if (dialogConfig.getConfirmBackground() != null) {
                    confirmButton.setBackground(dialogConfig.getConfirmBackground());
                }

                divideLineH.setBackgroundColor(dialogConfig.getDivideLineColor());
                ViewGroup.LayoutParams hParams = divideLineH.getLayoutParams();
                // One value sets both the horizontal divider's height and the vertical divider's
                // width, keeping the two lines equally thick; for example, 1 dp at density 2.0
                // gives 2 px.
                int size = dpToPx(getContext(), dialogConfig.getDivideLineWidth());
                hParams.height = size;
                divideLineH.setLayoutParams(hParams);
                divideLineV.setBackgroundColor(dialogConfig.getDivideLineColor());
                ViewGroup.LayoutParams vParams = divideLineV.getLayoutParams();
                vParams.width = size;
                divideLineV.setLayoutParams(vParams);

                if (dialogConfig.getBackground() != null) {
                    rootView.setBackground(dialogConfig.getBackground());
                }
                }
            }
        }


    private void initViews() {
        divideLineH = findViewById(R.id.v_divide_line_h);
        divideLineV = findViewById(R.id.v_divide_line_v);
        titleView = (TextView) findViewById(R.id.tv_dlg_title);
        contentView = (TextView) findViewById(R.id.tv_dlg_content);
        cancelButton = (TextView) findViewById(R.id.tv_dlg_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_dlg_confirm);
        rootView = findViewById(R.id.root_view);
    }



    private void setListeners() {

        // Runs when the dialog is cancelled, for example by back or an outside touch if
        // cancelable. A plain dismiss() does not trigger it, so the cancel button below reports
        // onCancel only once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (IdentityVerifyDialog.this.callback != null) {
                    IdentityVerifyDialog.this.callback.onCancel();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IdentityVerifyDialog.this.callback != null) {
                    IdentityVerifyDialog.this.callback.onCancel();
                }
                // The dialog is dismissed whether or not a callback is set.
                dismissSafely();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IdentityVerifyDialog.this.callback != null) {
                    // Dismissal sits inside the null check, so with no callback a confirm tap
                    // leaves the dialog open.
                    IdentityVerifyDialog.this.callback.onConfirm();
                    dismissSafely();
                }

            }
        });


    }

    public boolean isActivityAlive() {
        // Requires a non-null activity; only isFinishing is checked.
        return !activity.isFinishing();
    }

    @Override
    public void show() {
        // Skipping super.show() means no dialog window is attached to an Activity that is already
        // finishing.
        if (!isActivityAlive()) {
            return;
        }
        super.show();
    }

    private void dismissSafely() {
        // Any exception from dismiss() is printed and swallowed, so a failed close never reaches
        // the click handler.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int dpToPx(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; for
        // example, 0.5 dp at density 1.5 gives 0.75 + 0.5 = 1.25, which becomes 1.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * onConfirm comes from the confirm button; onCancel comes from the cancel button or a dialog
     * cancel.
     */
    public static interface VerifyActionListener {
        void onConfirm();

        void onCancel();
    }
}
