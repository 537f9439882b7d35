/*
 * Abstract base that shows, refreshes and hides a folder popup, which each subclass supplies
 * through getMenu. Showing the popup starts an async queryAllNotes call, and the returned cursor
 * is handed to the popup's loadFolders. The same reload runs whenever the shared
 * FolderCountUpdater notifies the registered listener. registerObserver and unregisterObserver are
 * meant to be paired, so that reloads stop once the controller is no longer in use.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.WindowManager;

import com.mitara.notes.data.FolderCountUpdater;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesDataManager;

public abstract class BaseFolderController {
    /**
     * Kept in a field so that the same listener instance can be passed to removeCallback in
     * unregisterObserver.
     */
    private FolderCountUpdater.FolderCountListener dataObserver = new FolderCountUpdater.FolderCountListener() {
        @Override
        public void onFolderCountUpdated() {
            BaseFolderController.this.reloadMenu();
        }
    };
    protected Context context;
    protected NotesDataManager folderData;
    protected NotesAsyncHelper query;

    protected abstract FolderSelectPopup getMenu();

    public BaseFolderController(Context context) {
        this.context = context;
        this.folderData = new NotesDataManager(context);
        this.query = new NotesAsyncHelper(context);
    }

    /**
     * Null dialogs are ignored. The window flags are read, changed and written back, so existing
     * flags stay set while dimming is added. The soft keyboard is requested visible so that an
     * edit field can be typed into at once.
     */
    protected static void showDialog(AlertDialog alertDialog) {
        if (alertDialog != null) {
            WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            alertDialog.getWindow().setAttributes(attributes);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            alertDialog.show();
        }
    }

    public void showMenu(View view) {
        FolderSelectPopup menu = getMenu();
        // The guard stops an already open popup from being shown again and from starting a second
        // query.
        if (menu != null && !menu.isShowing()) {
            menu.show2(view);
            // Reloading after show fills the popup with current data each time it opens.
            reloadMenu();
        }
    }

    /**
     * Delegates to hideMenu; subclasses override this to close their own dialogs as well.
     */
    public void dismissMenu() {
        hideMenu();
    }

    public void registerObserver() {
        FolderCountUpdater.getInstance().addCallback(this.dataObserver);
    }

    public void unregisterObserver() {
        FolderCountUpdater.getInstance().removeCallback(this.dataObserver);
    }

    public void reloadMenu() {
        this.folderData.queryAllNotes(new NotesAsyncHelper.QueryCallback() {
            @Override
            public boolean onQueried(Cursor cursor) {
                // The popup is looked up again when the callback runs, because the query is
                // asynchronous; if getMenu returns null, the cursor is not used.
                FolderSelectPopup menu = BaseFolderController.this.getMenu();
                if (menu != null) {
                    menu.loadFolders(cursor);
                }
                return false;
            }
        });
    }

    public void hideMenu() {
        FolderSelectPopup menu = getMenu();
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
    }
}
