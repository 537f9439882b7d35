package com.mitara.notes.v2.detail;

import android.content.DialogInterface;
import android.view.View;

import unnamed.FormatPopupMenu;

/**
 * Implemented by the host that owns dialogs, popups and the keyboard for the detail screen.
 */
public interface DetailDialogCallback {

    void showPopupMenu(View anchor, int width, FormatPopupMenu.OnFormatChangeListener listener);

    void showDialogAt(int id, View.OnClickListener listener);

    void showEditRtfConfirmDialog(DialogInterface.OnClickListener listener);

    void showMove2RecycleBinDialog(View.OnClickListener listener);

    void showDeleteFromRecycleBinDialog(View.OnClickListener listener);

    void showTextBoomConfirmDialog(DialogInterface.OnClickListener listener);

    void showTextBoomNotExistDialog(DialogInterface.OnClickListener listener);

    /** Tells the user the note has reached its maximum length. */
    void showMaxLengthDialog();

    /** Offers the camera and the gallery for a new picture. */
    void showPictureDialog();

    /**
     * Dismisses any dialogs shown through this callback.
     */
    void dismissAllDialogs();
}
