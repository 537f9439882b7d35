/*
 * Turns clicks on the edit and create buttons into folder actions for a listener, and tracks
 * whether editing is on.
 */
package com.mitara.notes.v2.folder;

import android.view.View;

import com.mitara.notes.base.R;

public class PhoneFolderView implements View.OnClickListener {
    private FolderActionListener listener;
    private boolean editing;

    public enum FolderAction {
        ENTER_EDIT,
        EXIT_EDIT,
        CREATE_FOLDER,
        DELETE_FOLDER
    }

    interface FolderActionListener {
        public void onFolderAction(FolderAction action);
    }

    private boolean isEditing() {
        return editing;
    }

    void setFolderActionListener(FolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * The action reflects the state before the click. The edit button sends EXIT_EDIT or
     * ENTER_EDIT and then flips the flag, while create becomes DELETE_FOLDER during editing. With
     * no listener, clicks are dropped and the flag stays as it is.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.folder_edit) {
            listener.onFolderAction(isEditing() ? FolderAction.EXIT_EDIT : FolderAction.ENTER_EDIT);
            editing = !editing;
        } else if (v.getId() == R.id.folder_create) {
            listener.onFolderAction(isEditing() ? FolderAction.DELETE_FOLDER : FolderAction.CREATE_FOLDER);
        }
    }
}
