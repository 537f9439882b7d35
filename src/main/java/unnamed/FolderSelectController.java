/*
 * Drives the move-to-folder popup. It builds a MoveToFolderPopup on first use and reports either
 * the picked folder's id or a newly created folder's id to a FolderSelectedListener. The create
 * action counts the rows returned by queryAllNotes and refuses at 105 or more. Otherwise it opens
 * a name dialog whose confirm calls FolderOperations.createFolder. A failed create shows an error
 * dialog that can reopen the name dialog. Async callbacks check that the fragment is still
 * attached before showing dialogs. Selections are dropped while no listener is set.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mitara.notes.BaseFragment;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.v2.folder.Folder;
import com.mitara.notes.v2.folder.FolderOperations;
import com.mitara.notes.v2.folder.FolderPresenter;

import java.util.ArrayList;

public class FolderSelectController extends BaseFolderController {
    /**
     * The most recent create-folder dialog, kept so that dismissMenu and isDialogShowing can reach
     * it.
     */
    private AlertDialog dialog;
    /**
     * Null until the first getMenu call builds it.
     */
    private FolderSelectPopup moveMenu;
    private FolderSelectedListener selectListener;
    private BaseFragment fragment;
    private FolderOperations folderManager;

    public static interface FolderSelectedListener {
        void onFolderSelected(int i);
    }

    public FolderSelectController(Context context, BaseFragment baseFragment) {
        super(context);
        this.fragment = baseFragment;
        this.folderManager = new FolderPresenter(context);
    }

    /**
     * On success the bundle holds _id as a string together with title. The id is parsed with
     * Integer.parseInt and reported as if picked from the list. On error, a retryable error dialog
     * is shown, but only while the fragment is attached.
     */
    private void createFolder(String title) {
        this.folderManager.createFolder(title, new FolderOperations.Callback() {
            @Override
            public void onError(int messageId) {
                if (FolderSelectController.this.fragment.isAttached()) {
                    FolderSelectController.this.showCreateError(messageId, true);
                }
            }

            @Override
            public void onSuccess(Bundle bundle) {
                int parseInt = Integer.parseInt(bundle.getString("_id"));
                String string = bundle.getString("title");
                Folder folder = new Folder();
                folder.setId(parseInt);
                folder.setTitle(string);
                if (FolderSelectController.this.selectListener != null) {
                    FolderSelectController.this.selectListener.onFolderSelected(folder.getId());
                }
            }
        });
    }

    /**
     * Error dialog with no retry action on confirm.
     */
    private void showErrorMessage(int i) {
        showCreateError(i, false);
    }

    private void setupMenu() {
        this.moveMenu = new MoveToFolderPopup(this.context);
        this.moveMenu.setActionListener(new FolderSelectPopup.OnActionListener() {
            @Override
            public void onCreate() {
                FolderSelectController.this.folderData.queryAllNotes(new NotesAsyncHelper.QueryCallback() {
                    @Override
                    public boolean onQueried(Cursor cursor) {
                        // The query finishes asynchronously, so the fragment may have been
                        // detached by then.
                        if (FolderSelectController.this.fragment.isAttached()) {
                            int i = 0;
                            if (cursor != null) {
                                i = cursor.getCount();
                            }
                            // A null cursor counts as 0 rows. At 105 rows or more the too-many
                            // error is shown without retry; at 104 the name dialog opens.
                            if (i >= 105) {
                                FolderSelectController.this.showErrorMessage(R.string.create_notes_fail_too_many);
                            } else {
                                FolderSelectController.this.showCreateFolderDialog();
                            }
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onDelete(ArrayList<Folder> arrayList) {
            }
        });
        this.moveMenu.setOnListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list adapter's items are Folder objects, and only their id is passed on.
                Folder folder = (Folder) adapterView.getItemAtPosition(position);
                if (FolderSelectController.this.selectListener != null) {
                    FolderSelectController.this.selectListener.onFolderSelected(folder.getId());
                }
            }
        });
    }

    /**
     * When allowRetry is true, confirming reopens the create dialog so the user can retry, except for
     * the too-many error, where a retry would fail again.
     */
    private void showCreateError(final int messageId, boolean allowRetry) {
        DialogInterface.OnClickListener onClickListener = null;
        if (allowRetry) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (messageId != R.string.create_notes_fail_too_many) {
                        FolderSelectController.this.showCreateFolderDialog();
                    }
                }
            };
        }
        // Cancel has no listener and just closes the dialog.
        EditTextDialogs.createConfirmDialog(this.context, R.string.folder_create_failed, messageId, onClickListener, null).show();
    }

    private void showCreateFolderDialog() {
        // The folder_create string is both the title and the pre-filled name; it is selected, so
        // typing replaces it.
        final EditTextDialogs.EditTextDialogBuilder editDialog = EditTextDialogs.createEditDialog(this.context, R.string.folder_create, R.string.folder_create);
        editDialog.setNegativeButton(R.string.cancel, null);
        editDialog.setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The name is trimmed before it is sent, so surrounding whitespace is never
                // stored.
                FolderSelectController.this.createFolder(editDialog.getEditText().getText().toString().trim());
            }
        });
        // Stored so that dismissMenu can close it and isDialogShowing can report it.
        this.dialog = editDialog.create();
        showDialog(this.dialog);
    }

    @Override
    protected FolderSelectPopup getMenu() {
        if (this.moveMenu == null) {
            setupMenu();
            this.moveMenu.setSortListener(this);
        }
        return this.moveMenu;
    }

    /**
     * Ids below 100 are mapped to 1, so 42 becomes 1 and 150 stays 150. This only marks the
     * current folder, building the popup if needed, and does not show it.
     */
    public void showMenuAt(int i) {
        if (i < 100) {
            i = 1;
        }
        getMenu().setCurrentFolderId(i);
    }

    @Override
    public void dismissMenu() {
        // Closes the popup first, then any create-folder dialog that is still open.
        super.dismissMenu();
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return this.dialog != null && this.dialog.isShowing();
    }

    public void setOnFolderSelectedListener(FolderSelectedListener folderSelectedListener) {
        this.selectListener = folderSelectedListener;
    }
}
