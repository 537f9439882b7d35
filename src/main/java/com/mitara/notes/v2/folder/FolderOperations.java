/*
 * Declares folder create, delete and rename, each reporting back through a Callback with either a
 * result Bundle or an error string resource id.
 */
package com.mitara.notes.v2.folder;

import android.os.Bundle;

import java.util.List;

public interface FolderOperations {
    public interface Callback {
        public void onSuccess(Bundle param);
        public void onError(int errorResId);
        /**
         * A callback that does nothing, which implementations can use in place of a null one, as
         * FolderPresenter does for create and rename.
         */
        public static Callback EMPTY = new Callback() {
            @Override
            public void onSuccess(Bundle param) {
                // Do nothing.
            }

            @Override
            public void onError(int errorResId) {
                // Do nothing.
            }
        };
    }

    void createFolder(String title, Callback callback);

    void deleteFolders(List<Folder> folders, boolean deleteNotes, Callback callback);

    void renameFolder(int id, String title, Callback callback);
}
