/*
 * Folder popup used as a move target list. At construction it sets a title, makes the title
 * visible and installs a loaded-folders filter. It reports itself as not editable and positions
 * itself from its anchor view's screen location.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.folder.Folder;

import java.util.ArrayList;

public class MoveToFolderPopup extends FolderSelectPopup {
    // Hides the folders with ids 2, 3 and 4 from the move target list
    private OnFoldersLoadedListener filter = new OnFoldersLoadedListener() {
        @Override
        public void onFoldersLoaded(ArrayList<Folder> arrayList) {
            // Walks backwards, so removing an item never shifts indices still to be visited;
            // removing index 3 leaves 0 to 2 in place.
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                Folder folder = arrayList.get(size);
                if (folder.getId() == 2 || folder.getId() == 3 || folder.getId() == 4) {
                    arrayList.remove(size);
                }
            }
        }
    };

    public MoveToFolderPopup(Context context) {
        super(context);
        initViews2();
    }

    private void initViews2() {
        setMenuListTitle(this.context.getResources().getText(R.string.move_to_folder_title));
        setMenuListTitleVisible(true);
        setFoldersLoadedListener(this.filter);
    }

    @Override
    protected boolean isEditable() {
        // Reports the list as not editable to the superclass.
        return false;
    }

    @Override
    protected void showMenu() {
        View anchorView = getAnchorView();
        int[] iArr = new int[2];
        anchorView.getLocationOnScreen(iArr);
        // Passes the anchor's screen x negated (an anchor at x = 120 gives -120), the anchor
        // height minus getMenuOffset(), and 58.5 dp converted to pixels.
        show(0, -iArr[0], anchorView.getHeight() - getMenuOffset(), NotesHelper.dp2px(this.context, 58.5f), 0);
    }
}
