/*
 * Drives the folder popup for a notes list. It builds a FolderSyncMenu lazily and wires its
 * create, delete, rename and item-click actions to FolderPresenter calls. Results come back
 * through dialogs or the ListFragment, and each async callback checks listFragment.isAttached()
 * before it touches the UI. A data observer added in registerObserver watches folder changes. When
 * the current folder is affected, it either switches the list to All Notes or reloads that
 * folder's title and source id. Open dialogs and the action menu are kept in fields so that
 * dismissMenu and isAnyDialogShowing can reach them.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.Folder;
import com.mitara.notes.v2.folder.FolderIdName;
import com.mitara.notes.v2.folder.FolderOperations;
import com.mitara.notes.v2.folder.FolderPresenter;
import com.mitara.notes.v2.list.ListFragment;
import com.mitara.notes.widget.NotesActionMenu;

import java.util.ArrayList;

public class FolderActionHandler extends BaseFolderController {

    private ListFragment listFragment;
    /**
     * Bound to the main looper; the folder observer posts its showFolder call through it.
     */
    private Handler handler;
    /**
     * Runs the async create, rename and delete operations; it is built as a FolderPresenter in the
     * constructor.
     */
    private FolderOperations folderManager;

    /**
     * Created on the first getMenu call and reused after that.
     */
    private FolderSyncMenu folderMenu;

    private NotesActionMenu actionMenu;
    /**
     * The most recent rename and create dialogs; dismissMenu closes them and isAnyDialogShowing
     * reports them.
     */
    private AlertDialog renameDialog;
    private AlertDialog createDialog;
    /**
     * Folder-change observer. ids lists the changed folders, and bits of limit choose the
     * reaction: the 2 bit goes first, then the 0x100 and 0x800 bits.
     */
    private NotesAsyncHelper.ChangeListener dataObserver2 = new NotesAsyncHelper.ChangeListener() {
        @Override
        public void onFoldersChanged(int[] ids, int limit) {
            // A null id array gives nothing to compare, so the change is ignored.
            if (ids == null) {
                return;
            }

            // Only a change that includes the currently shown folder's id goes past the early
            // return below.
            int currentId = NotesHelper.getCurrentFolder().getId();

            boolean affected = false;
            for (int id : ids) {
                if (id == currentId) {
                    affected = true;
                    break;
                }
            }

            if (!affected) {
                return;
            }

            // The list switches to an All Notes folder built here with id 1; the switch is posted
            // to the main-looper handler and skipped if the fragment has detached by then.
            if ((limit & 2) != 0) {
                final Folder allNotes = new Folder();
                allNotes.setId(1);
                allNotes.setTitle(context.getString(R.string.folder_all_notes));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listFragment.isAttached()) {
                            listFragment.showFolder(allNotes, true);
                        }
                    }
                });
            } else if ((limit & 0x100) != 0
                    || (limit & 0x800) != 0) {
                // Reached only when the 2 bit is clear. The current folder's row is queried again
                // and its title and source id are saved.
                NotesAsyncHelper.QueryCallback callback = new NotesAsyncHelper.QueryCallback() {
                    @Override
                    public boolean onQueried(Cursor cursor) {
                        if (cursor != null && cursor.moveToFirst()) {
                            String sourceId = cursor.getString(cursor.getColumnIndex("source_id"));
                            // Null columns become empty strings, so saveSourceInfo never receives
                            // null.
                            if (sourceId == null) {
                                sourceId = "";
                            }
                            String sourceTitle = cursor.getString(cursor.getColumnIndex("title"));
                            if (sourceTitle == null) {
                                sourceTitle = "";
                            }
                            saveSourceInfo(sourceId, sourceTitle);
                        }
                        return false;
                    }
                };
                // The selection matches the current folder by id, e.g. "_id=7" for folder 7.
                folderData.asyncQueryUri(NotesProvider.notesFoldersUri, new String[] {
                        "title", "source_id" }, "_id=" + currentId, null, null,
                        callback);
            }
        }
    };

    public FolderActionHandler(Context context, ListFragment listFragment) {
        super(context);
        this.listFragment = listFragment;
        folderManager = new FolderPresenter(context);
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Confirm dialog for a failed create. Its positive button reopens the create dialog, except
     * when msgId is the too-many-notes message.
     */
    private void showErrorDialog(int msgId) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (msgId != R.string.create_notes_fail_too_many) {
                    showCreateDialog();
                }
            }
        };
        AlertDialog errorDialog = (AlertDialog) EditTextDialogs.createConfirmDialog(context,
                R.string.folder_create_failed, msgId, listener, null);
        errorDialog.show();
    }

    /**
     * Edit dialog prefilled with the folder's current title; on confirm, the trimmed text goes to
     * renameFolder along with the old title.
     */
    private void showRenameDialog(final Folder folder) {
        final String oldTitle = folder.getTitle();
        final EditTextDialogs.EditTextDialogBuilder builder = EditTextDialogs.createEditDialog(context,
                R.string.folder_rename, oldTitle);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = builder.getEditText().getText().toString().trim();
                renameFolder(folder, oldTitle, title);
            }
        });
        renameDialog = builder.create();
        showDialog(renameDialog);
    }

    /**
     * Confirm dialog for a failed rename; its positive button reopens the rename dialog for the
     * same folder.
     */
    private void showRenameFailed(final Folder folder, int msgId) {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRenameDialog(folder);
            }
        };
        AlertDialog errorDialog = (AlertDialog) EditTextDialogs.createConfirmDialog(context, R.string.folder_rename_failed, msgId,
                positiveListener, null);
        errorDialog.show();
    }

    /**
     * The title is compared after trimming, e.g. " Work " against "Work" is unchanged, so the
     * presenter is skipped and the menu simply reopens. On success, if the renamed folder is the
     * current one, the list title and the saved current folder are updated.
     */
    private void renameFolder(final Folder folder, String oldTitle, final String title) {
        if (!title.equals(oldTitle)) {
            final int folderId = folder.getId();
            folderManager.renameFolder(folderId, title, new FolderOperations.Callback() {
                @Override
                public void onSuccess(Bundle result) {
                    if (NotesHelper.getCurrentFolder().getId() == folderId) {
                        if (listFragment.isAttached()) {
                            listFragment.setTitle(title);
                        }
                        NotesHelper.saveCurrentFolder(new FolderIdName(folderId, folder.getSourceId()), title);
                    }
                    if (listFragment.isAttached()) {
                        showMenu(null);
                    }
                }

                @Override
                public void onError(int msgId) {
                    if (listFragment.isAttached()) {
                        showRenameFailed(folder, msgId);
                    }
                }
            });
        } else {
            showMenu(null);
        }
    }

    /**
     * On success the menu reopens; on failure the error dialog appears, and its button may lead
     * back to the create dialog.
     */
    private void createFolder(String title) {
        folderManager.createFolder(title, new FolderOperations.Callback() {
            @Override
            public void onSuccess(Bundle result) {
                if (listFragment.isAttached()) {
                    showMenu(null);
                }
            }

            @Override
            public void onError(int msgId) {
                if (listFragment.isAttached()) {
                    showErrorDialog(msgId);
                }
            }
        });
    }

    /**
     * Stores sourceId as the current folder's name and sourceTitle as its saved title, then shows
     * the stored folder name as the list title.
     */
    private void saveSourceInfo(String sourceId, String sourceTitle) {
        FolderIdName selectedFolder = NotesHelper.getCurrentFolder();
        selectedFolder.setName(sourceId);
        NotesHelper.saveCurrentFolder(selectedFolder, sourceTitle);
        if (listFragment.isAttached()) {
            String folderName = NotesHelper.getCurrentFolderName(context.getApplicationContext());
            listFragment.setTitle(folderName);
        }
    }

    /**
     * Confirmation menu for folders that hold notes; its positive button deletes the folders
     * together with their notes.
     */
    private void showDeleteMenu(final ArrayList<Folder> folders) {
        actionMenu = new NotesActionMenu(context);
        actionMenu.setMenuTitle(R.string.folder_delete_title);
        actionMenu.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.dismiss();
            }
        });
        actionMenu.setPositiveButton(R.string.folder_delete_contains_notes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFolders(folders, true);
            }
        });
        actionMenu.show();
    }

    /**
     * After a successful delete, the list switches to All Notes if any deleted folder was the
     * current one; errors are ignored.
     */
    private void deleteFolders(final ArrayList<Folder> folders, boolean deleteNotes) {
        folderManager.deleteFolders(folders, deleteNotes, new FolderOperations.Callback() {
            @Override
            public void onSuccess(Bundle result) {
                if (!listFragment.isAttached()) {
                    return;
                }
                for (Folder folder : folders) {
                    if (folder.getId() == NotesHelper.getCurrentFolder().getId()) {
                        listFragment.showFolder(NotesHelper.createAllNotesFolder(context), true);
                        break;
                    }
                }
            }

            @Override
            public void onError(int msgId) {
            }
        });
    }

    /**
     * Builds the menu and all its listeners; only getMenu calls it, and only while folderMenu is
     * null.
     */
    private void showFolderMenu() {
        folderMenu = new FolderSyncMenu(context);
        folderMenu.setActionListener(new FolderSelectPopup.OnActionListener() {
            @Override
            public void onCreate() {
                NotesAsyncHelper.QueryCallback callback = new NotesAsyncHelper.QueryCallback() {
                    @Override
                    public boolean onQueried(Cursor cursor) {
                        if (!listFragment.isAttached()) {
                            return false;
                        }

                        // A null cursor counts as 0. With 105 or more rows from queryAllNotes the
                        // too-many error appears, e.g. 104 rows still opens the create dialog.
                        int count = (cursor == null) ? 0 : cursor.getCount();
                        if (count >= 105) {
                            showErrorDialog(R.string.create_notes_fail_too_many);
                        } else {
                            showCreateDialog();
                        }
                        return false;
                    }
                };
                folderData.queryAllNotes(callback);
            }

            @Override
            public void onDelete(final ArrayList<Folder> folders) {
                // if all folders are empty, delete directly
                boolean needConfirm = false;
                for (Folder folder : folders) {
                    if (folder.getCount() > 0) {
                        needConfirm = true;
                        break;
                    }
                }

                // Only folders that all have a count of 0 take this path, and they are deleted
                // with deleteNotes false.
                if (!needConfirm) {
                    deleteFolders(folders, false);
                } else {
                    showDeleteMenu(folders);
                }
            }
        });
        folderMenu.setFolderClickListener(new FolderSelectPopup.OnFolderClickListener() {
            @Override
            public void onFolderClick(Folder folder) {
                // Clicking a folder entry closes the menu and opens the rename dialog for that
                // folder.
                folderMenu.dismiss();
                showRenameDialog(folder);
            }
        });
        folderMenu.setOnListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode an item click does not open the folder.
                if (folderMenu.isEditMode()) {
                    return;
                }
                Folder folder = (Folder) parent.getItemAtPosition(position);
                listFragment.showFolder(folder, true);
            }
        });
    }

    /**
     * Edit dialog for a new folder name; on confirm, the trimmed text goes to createFolder.
     */
    private void showCreateDialog() {
        final EditTextDialogs.EditTextDialogBuilder builder = EditTextDialogs.createEditDialog(context,
                R.string.folder_create, R.string.folder_create);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = builder.getEditText().getText().toString().trim();
                createFolder(title);
            }
        });
        createDialog = builder.create();
        showDialog(createDialog);
    }

    @Override
    protected FolderSelectPopup getMenu() {
        // The first call builds the menu and sets this handler as its sort listener; later calls
        // return the same folderMenu.
        if (folderMenu == null) {
            showFolderMenu();
            folderMenu.setSortListener(this);
        }
        return folderMenu;
    }

    @Override
    public void showMenu(View anchor) {
        // Marks the current folder in the menu before the superclass shows it.
        getMenu().setCurrentFolderId(NotesHelper.getCurrentFolder().getId());
        super.showMenu(anchor);
    }

    /**
     * After the superclass dismissal, this also closes any rename dialog, create dialog or delete
     * confirmation that is still showing.
     */
    @Override
    public void dismissMenu() {
        super.dismissMenu();
        if (renameDialog != null && renameDialog.isShowing()) {
            renameDialog.dismiss();
        }
        if (createDialog != null && createDialog.isShowing()) {
            createDialog.dismiss();
        }
        if (actionMenu != null && actionMenu.isShowing()) {
            actionMenu.dismiss();
        }
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        // 2306 equals 0x800 + 0x100 + 2, the bits onFoldersChanged tests; unregisterObserver
        // removes the same listener.
        query.addListener(dataObserver2, 0, 2306);
    }

    /**
     * Only the rename and create dialogs are checked; the delete action menu is not counted.
     */
    public boolean isAnyDialogShowing() {
        if (renameDialog != null && renameDialog.isShowing()) {
            return true;
        }
        if (createDialog != null && createDialog.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void unregisterObserver() {
        super.unregisterObserver();
        query.removeListener(dataObserver2);
    }
}
