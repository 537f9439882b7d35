/*
 * Builds and shows the dialogs and the format popup menu of the note detail screen for
 * DetailDialogCallback, all from one Context. The max-length dialog, the picture dialog and the
 * format menu are created once and reused. Each delete dialog is rebuilt on every call and stored
 * in its field, where its cancel button and dismissAllDialogs can find it. The rich-text and text
 * boom confirmations are built and shown without being stored. dismissAllDialogs closes only the
 * move-to-bin, delete-from-bin, picture and max-length dialogs.
 */
package com.mitara.notes.v2.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.widget.ChoosePictureBottomDialog;

import mitara.app.MenuDialogCompat;

import unnamed.FormatPopupMenu;

public class DetailDialogController implements DetailDialogCallback {
    private Context context;
    private AlertDialog maxLengthDialog;
    private ChoosePictureBottomDialog pictureDialog;
    /**
     * Replaced by a new instance on every show call. Its cancel listener reads the field when
     * clicked, so it closes whichever instance is stored then.
     */
    private MenuDialogCompat deleteFromBinDialog;
    private MenuDialogCompat move2BinDialog;
    private MenuDialogCompat deleteDialog;
    private FormatPopupMenu pictureMenu;

    public DetailDialogController(Context context) {
        this.context = context;
    }

    private void dismissMaxLengthDialog() {
        if (maxLengthDialog != null && maxLengthDialog.isShowing()) {
            maxLengthDialog.dismiss();
        }
    }

    private void dismissPictureDialog() {
        if (pictureDialog != null && pictureDialog.isShowing()) {
            pictureDialog.dismiss();
        }
    }

    private void dismissDeleteFromBinDialog() {
        if (deleteFromBinDialog != null && deleteFromBinDialog.isShowing()) {
            deleteFromBinDialog.dismiss();
        }
    }

    private void dismissMove2BinDialog() {
        if (move2BinDialog != null && move2BinDialog.isShowing()) {
            move2BinDialog.dismiss();
        }
    }

    @Override
    public void showMaxLengthDialog() {
        // Built on the first call only; later calls show the same dialog again. Its single
        // negative button has a null listener, which just closes it.
        if (null == maxLengthDialog) {
            maxLengthDialog = new AlertDialog.Builder(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.note_context_max_length_error_title)
                    .setMessage(R.string.note_context_max_length_error_message)
                    .setNegativeButton(R.string.action_yes, null).create();
        }
        maxLengthDialog.show();
    }

    @Override
    public void showDialogAt(int position, OnClickListener onClickListener) {
        // A new dialog on every call, overwriting the field. Position 1 picks
        // folder_delete_dialog_txt; any other value picks folder_deleteall_dialog_title_txt.
        // Unlike the bin dialogs, no cancel button is added.
        deleteDialog = new MenuDialogCompat(context);
        int titleRes = position == 1 ? R.string.folder_delete_dialog_txt : R.string.folder_deleteall_dialog_title_txt;
        deleteDialog.setTitle(titleRes);
        deleteDialog.setPositiveRedButton(R.string.delete_note_confirm, onClickListener);
        deleteDialog.show();
    }

    @Override
    public void showPopupMenu(View menuPointView, int type, FormatPopupMenu.OnFormatChangeListener changeListener) {
        if (pictureMenu == null) {
            pictureMenu = new FormatPopupMenu(context);
        }
        // While the menu is open, further calls return here, so they neither move its anchor nor
        // replace its listener.
        if (pictureMenu.isShowing()) {
            return;
        }
        pictureMenu.showFor(menuPointView, type, changeListener);
    }

    @Override
    public void showPictureDialog() {
        if (pictureDialog == null) {
            pictureDialog = new ChoosePictureBottomDialog(context, 1, 16);
        }

        // When both DeviceUtils2 checks hold, the bottom dialog is not shown and the gallery is
        // opened directly.
        if (DeviceUtils2.isSmartisanOrNotes() && DeviceUtils2.isVendorOs15()) {
            pictureDialog.goGalleryDirectly();
        } else {
            pictureDialog.show();

            // Set after show() on every call. Each call installs a new listener that dismisses the
            // one reused dialog.
            pictureDialog.setNegativeButton(R.string.cancel,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pictureDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void dismissAllDialogs() {
        // Each helper checks for null and isShowing, so dialogs that were never created or are
        // already closed are skipped.
        dismissMove2BinDialog();
        dismissDeleteFromBinDialog();
        dismissPictureDialog();
        dismissMaxLengthDialog();
    }

    @Override
    public void showDeleteFromRecycleBinDialog(OnClickListener onClickListener) {
        deleteFromBinDialog = new MenuDialogCompat(context);
        deleteFromBinDialog.setTitle(R.string.folder_delete_dialog_txt);
        deleteFromBinDialog.setPositiveRedButton(R.string.delete_note_confirm, onClickListener);
        deleteFromBinDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFromBinDialog.dismiss();
            }
        });
        deleteFromBinDialog.show();
    }

    @Override
    public void showEditRtfConfirmDialog(DialogInterface.OnClickListener okListener) {
        // Built and shown in place and never stored. okListener runs on the positive button; the
        // negative button's null listener only closes the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.restore_dialog_title_txt);
        alertDialog.setMessage(R.string.remove_rtf_style_conform_message);
        alertDialog.setPositiveButton(R.string.action_yes, okListener);
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.show();
    }

    @Override
    public void showMove2RecycleBinDialog(View.OnClickListener onClickListener) {
        move2BinDialog = new MenuDialogCompat(context);
        move2BinDialog.setTitle(R.string.delete_dialog_confirm);
        move2BinDialog.setPositiveRedButton(R.string.delete_note_confirm, onClickListener);
        move2BinDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                move2BinDialog.dismiss();
            }
        });
        move2BinDialog.show();
    }

    @Override
    public void showTextBoomConfirmDialog(DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.restore_dialog_title_txt);
        alertDialog.setMessage(R.string.text_boom_dialog_message);
        alertDialog.setPositiveButton(R.string.action_yes, okListener);
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.show();
    }

    @Override
    public void showTextBoomNotExistDialog(DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.alert_dialog_title_notice);
        alertDialog.setMessage(R.string.alert_dialog_msg_text_boom_not_exist);
        alertDialog.setPositiveButton(R.string.alert_dialog_action_install, okListener);
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.show();
    }
}
