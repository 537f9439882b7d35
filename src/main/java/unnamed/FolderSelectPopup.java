/*
 * Shows a popup list of note folders, with a bottom bar for creating, editing and deleting folders
 * and a button that switches the folder sort order between time and name. Callers pass a Cursor to
 * loadFolders, which filters the rows, reports them to the loaded listener and hands them to the
 * inner adapter, which sorts and draws them. Edit mode is entered from the left button and lets
 * custom folders be ticked. The ticks live in a SparseArray keyed by folder id, which the adapter,
 * the item click handler and the right button all share. Dismissing the popup scrolls the list
 * back to the top, leaves edit mode and clears the selection.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ViewFinder;
import com.mitara.notes.v2.folder.Folder;
import com.mitara.notes.widget.FolderTextView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FolderSelectPopup extends AnchoredPopupMenu {
    /**
     * Receives reloadMenu() after each sort toggle. It must be set through setSortListener before
     * the sort button is first tapped, because the click handler calls it without a null check.
     */
    private BaseFolderController sortListener;
    private ImageView sortButton;

    public interface OnFolderClickListener {
        void onFolderClick(Folder folder);
    }

    public interface OnActionListener {
        void onCreate();

        void onDelete(ArrayList<Folder> folderList);
    }

    public interface OnFoldersLoadedListener {
        void onFoldersLoaded(ArrayList<Folder> folderList);
    }

    private TextView rightButton;
    private TextView leftButton;
    private OnFolderClickListener folderClickListener = null;
    private OnFoldersLoadedListener foldersLoadedListener = null;
    private FolderAdapter adapter;
    /**
     * Id of the folder that gets the focus indicator; the mark only shows outside edit mode.
     */
    private int currentFolderId;
    /**
     * Ticked folders keyed by id, so ticking the same folder twice keeps one entry.
     * getSelectedFolders reads them back in ascending id order.
     */
    private SparseArray<Folder> selectedFolders = new SparseArray<Folder>();
    private boolean editMode = false;

    public FolderSelectPopup(Context context) {
        super(context);
        initViews2();
    }

    /**
     * Adds a sort button beside the right button, styles the left button, wires edit toggling and
     * installs the adapter. rightButton is used here without a null check, so the base class must
     * provide it by the time this runs.
     */
    private void initViews2() {
        rightButton = getRightButton();
        leftButton = getLeftButton();

        // The icon shows the order a tap would switch to: with TIME saved, it shows the name icon.
        final String tmpOrder = NotesHelper.getFolderSortOrder();
        RelativeLayout parent = (RelativeLayout) rightButton.getParent();
        sortButton = new ImageView(context);
        if ("TIME".equals(tmpOrder)) {
            sortButton.setImageResource(R.drawable.icon_folder_sort_name);
        } else {
            sortButton.setImageResource(R.drawable.icon_folder_sort_time);
        }
        sortButton.setBackgroundResource(R.drawable.folder_bottom_button_selector);
        sortButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        parent.addView(sortButton);


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sortButton.getLayoutParams();
        // A right margin of -20 pixels pulls the button that far toward the right button.
        params.setMargins(0, 0, -20, 0);
        params.addRule(RelativeLayout.LEFT_OF, rightButton.getId());
        sortButton.setLayoutParams(params);

        // Switches the saved order and sets the icon to the new opposite. It then asks the sort
        // listener to rebuild, refreshes the list and logs an event whose button_name is 0 when
        // the new order is TIME and 1 when it is NAME.
        sortButton.setOnClickListener(v -> {
            if ("TIME".equals(NotesHelper.getFolderSortOrder())) {
                sortButton.setImageResource(R.drawable.icon_folder_sort_time);
                NotesHelper.saveFolderSortOrder("NAME");
            } else {
                sortButton.setImageResource(R.drawable.icon_folder_sort_name);
                NotesHelper.saveFolderSortOrder("TIME");
            }
            sortListener.reloadMenu();
            adapter.notifyDataSetChanged();

            JSONObject object = new JSONObject();
            try{
                object.put("page","list page");
                object.put("button_name", "TIME".equals(NotesHelper.getFolderSortOrder()) ? 0 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLogHelper.reportEvent("Folderfear_click", object);
        });

        if (null != leftButton) {
            leftButton.setTextColor(context.getResources().getColorStateList(R.color.folder_item_text_color));
            // The left button is the edit toggle, so it is hidden when the popup is not editable.
            if (isEditable()) {
                leftButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setVisibility(View.GONE);
            }
        }
        setLeftButtonOnClickListener(v -> toggleEditMode());
        setBottomActionBarVisible(true);

        adapter = new FolderAdapter(context);
        setAdapter(adapter);

        // Runs after the adapter is set, because updateButtons always refreshes it.
        updateButtons();
    }

    /**
     * Copies the selection into a new list, so later ticks or clearSelection do not change what
     * the caller received.
     */
    private ArrayList<Folder> getSelectedFolders() {
        ArrayList<Folder> ls = new ArrayList<Folder>();
        for (int i = 0; i < selectedFolders.size(); i++) {
            ls.add(selectedFolders.valueAt(i));
        }
        return ls;
    }

    /**
     * Sets both bottom buttons for the current mode: Edit/Create normally, Cancel/Delete in edit
     * mode. Delete is enabled only when at least one folder is ticked, and the sort button is
     * hidden while editing. The list is refreshed so rows redraw their checkboxes; if either
     * button is missing, only that refresh happens.
     */
    private void updateButtons() {
        if (leftButton == null || rightButton == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        leftButton.setText(editMode ? R.string.cancel : R.string.folder_action_edit);
        rightButton.setText(editMode ? R.string.delete : R.string.folder_action_create);
        ColorStateList stateList = context.getResources().getColorStateList(editMode ? R.color.folder_delete_button_color : R.color.folder_item_text_color);
        rightButton.setTextColor(stateList);
        rightButton.setBackgroundResource(editMode ? R.drawable.folder_delete_buttn_background : R.drawable.folder_bottom_button_selector);
        int padding = (int) context.getResources().getDimension(R.dimen.popup_window_button_padding);
        rightButton.setPadding(padding, 0, padding, 0);
        rightButton.setEnabled(!editMode || selectedFolders.size() > 0);
        sortButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the popup is not editable or edit mode is already on.
     */
    private void enterEditMode() {
        if (!isEditable())
            return;
        if (editMode)
            return;
        editMode = true;
        updateButtons();
    }

    private void exitEditMode() {
        if (!editMode)
            return;
        editMode = false;
        updateButtons();
    }

    private void toggleEditMode() {
        if (editMode) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    /**
     * Leaves edit mode before emptying the selection. Because updateButtons then sees editMode as
     * false, the right button stays enabled whatever the stale count is.
     */
    private void clearSelection() {
        exitEditMode();
        selectedFolders.clear();
    }

    /**
     * Sizes the list to show at most five rows. With 8 folders of 48 pixels it becomes 240 pixels,
     * with 3 it becomes 144, and with none it becomes 0.
     */
    private void updateListHeight() {
        int itemHeight = adapter.getItemHeight();
        int itemCount = adapter.getCount();

        if (mListView != null) {
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            layoutParams.height = Math.min(itemCount, 5) * itemHeight;
            mListView.setLayoutParams(layoutParams);
        }
    }

    public void setCurrentFolderId(int folderId) {
        currentFolderId = folderId;
    }

    /**
     * Reads every cursor row into a Folder and drops unwanted ones. It then updates the edit
     * button, notifies the loaded listener and hands the list to the adapter. A null or empty
     * cursor gives an empty list, which disables the edit button and collapses the list.
     */
    public void loadFolders(Cursor cursor) {
        ArrayList<Folder> folders = new ArrayList<Folder>();
        boolean hasCustomFolder = false;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Folder folder = Folder.fromCursor(cursor);

                // Skip invalid ids and the empty star, recycle bin and call folders
                int folderId = folder.getId();
                // A negative id is always dropped; ids 2, 3 and 4 are dropped only when their
                // count is zero or less.
                if (folderId < 0 ||
                        (folder.getCount() <= 0 && (folderId == 2 ||
                                folderId == 3 ||
                                folderId == 4))) {
                    continue;
                }

                // Inserting at index 0 reverses the cursor order of built-in folders. The adapter
                // re-sorts them by position, but the loaded listener sees this unsorted order.
                if (folder.getId() < 100) {
                    // Built-in folders go to the top of the list
                    folders.add(0, folder);
                } else {
                    // Custom folders
                    folders.add(folder);
                    // Only custom folders can be ticked, so the edit button is enabled only when
                    // at least one exists.
                    hasCustomFolder = true;
                }
            } while (cursor.moveToNext());
        }
        if (leftButton != null) {
            leftButton.setEnabled(hasCustomFolder);
        }

        if (foldersLoadedListener != null) {
            foldersLoadedListener.onFoldersLoaded(folders);
        }

        adapter.setFolders(folders);
        updateListHeight();
    }

    /**
     * Adds or removes the folder by id and refreshes the Delete button's enabled state; removing
     * an id that is not present changes nothing.
     */
    public void setFolderSelected(Folder folder, boolean selected) {
        if (selected) {
            selectedFolders.put(folder.getId(), folder);
        } else {
            selectedFolders.remove(folder.getId());
        }
        rightButton.setEnabled(!editMode || selectedFolders.size() > 0);
    }

    public void setSortListener(BaseFolderController listener) {
        this.sortListener = listener;
    }

    /**
     * In edit mode the right button deletes the ticked folders; otherwise it asks to create one.
     * Either way the popup closes, which also clears the selection. listener must be non-null.
     */
    public void setActionListener(final OnActionListener listener) {
        setRightButtonOnClickListener(view -> {
            if (isEditMode()) {
                listener.onDelete(getSelectedFolders());
            } else {
                listener.onCreate();
            }
            dismiss();
        });
    }

    public void setFoldersLoadedListener(OnFoldersLoadedListener listener) {
        foldersLoadedListener = listener;
    }

    public void setFolderClickListener(OnFolderClickListener listener) {
        folderClickListener = listener;
    }

    /**
     * A subclass can return false here, which hides the edit button and blocks edit mode.
     */
    protected boolean isEditable() {
        return true;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void dismiss() {
        // Scrolls back to the top so the next showing starts at the first row.
        if(mListView != null)
            mListView.scrollTo(0, 0);
        super.dismiss();
        // Runs after the window is dismissed, so the next showing opens outside edit mode with
        // nothing ticked.
        clearSelection();
    }

    /**
     * Child views of one row, stored as the row's tag. Recycled rows skip the lookups, and the
     * item click handler can reach the checkbox.
     */
    private static class ViewHolder {
        ImageView icon;
        FolderTextView nameAndCount;
        ImageView focusIndicator;
        ImageButton renameButton;
        CheckBox checkBox;
    }

    private class FolderAdapter extends BaseAdapter {
        private ArrayList<Folder> folders = new ArrayList<Folder>();
        private Context context = null;
        private int itemHeight = 0;

        public FolderAdapter(Context context) {
            this.context = context;
        }

        /**
         * Common look for built-in rows: no rename button or checkbox, and the checkbox unticked.
         * In edit mode the name is disabled, the background is transparent and the icon is dimmed
         * to 30% alpha.
         */
        private void resetViewHolder(View convertView, ViewHolder holder) {
            holder.renameButton.setVisibility(View.INVISIBLE);
            holder.nameAndCount.setEnabled(!isEditMode());
            holder.checkBox.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(false);
            convertView.setBackgroundResource(isEditMode() ? android.R.color.transparent : R.drawable.folder_item_bg_selector);
            holder.icon.setAlpha(isEditMode() ? 0.3f : 1.0f);
        }

        /**
         * Fills one row from its folder. Listeners are attached before any checkbox state is set,
         * so any setChecked call below that changes the state also runs setFolderSelected.
         */
        private void bindFolder(View convertView, ViewHolder holder, final Folder folder) {
            holder.renameButton.setOnClickListener(v -> {
                if (folderClickListener != null) {
                    folderClickListener.onFolderClick(folder);
                }
            });
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> setFolderSelected(folder, isChecked));

            String name = "";
            // Ids 1 to 4 are the built-in all-notes, star, recycle-bin and calling rows, named
            // from string resources rather than the stored title.
            if (folder.getId() == 1) {
                holder.icon.setImageResource(R.drawable.ic_all_notes_folder);
                name = context.getString(R.string.folder_all_notes);
                resetViewHolder(convertView, holder);
            } else if (folder.getId() == 3) {
                holder.icon.setImageResource(R.drawable.ic_trash_folder);
                name = context.getString(R.string.folder_recycle_bin);
                resetViewHolder(convertView, holder);
            } else if (folder.getId() == 2) {
                holder.icon.setImageResource(R.drawable.ic_favorite_folder);
                name = context.getString(R.string.folder_star);
                resetViewHolder(convertView, holder);
            } else if (folder.getId() == 4) {
                holder.icon.setImageResource(R.drawable.ic_call_folder);
                name = context.getString(R.string.folder_calling);
                resetViewHolder(convertView, holder);
            } else {
                // Any other id is shown as a custom folder; in edit mode its rename button and
                // checkbox replace the icon.
                holder.icon.setImageResource(R.drawable.ic_document_folder);
                holder.icon.setAlpha(1.0f);
                convertView.setBackgroundResource(R.drawable.folder_item_bg_selector);
                name = folder.getTitle();
                holder.nameAndCount.setEnabled(true);
                holder.renameButton.setVisibility(isEditMode() ? View.VISIBLE : View.INVISIBLE);
                holder.checkBox.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
                holder.icon.setVisibility(isEditMode() ? View.INVISIBLE : View.VISIBLE);
                // Restores the tick from the shared selection, since recycled rows hold no state
                // of their own. Outside edit mode, the call that follows removes the folder from
                // the selection.
                boolean selected = selectedFolders.indexOfKey(folder.getId()) >= 0;
                holder.checkBox.setChecked(selected);
                setFolderSelected(folder, isEditMode() && selected);
            }
            holder.nameAndCount.setText(name, String.valueOf(folder.getCount()));
            holder.focusIndicator.setVisibility(View.GONE);
            // The current folder is marked only outside edit mode.
            if (currentFolderId == folder.getId() && !isEditMode()) {
                holder.focusIndicator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Orders by ascending position, so a folder at position 2 comes before one at position 5.
         */
        private static int compareByOrder(Folder folder, Folder other) {
            return folder.getPosition() - other.getPosition();
        }

        /**
         * Returns built-in folders (id below 100) sorted by position, followed by custom folders
         * in their incoming order. Collections.sort is stable, so folders with equal positions
         * keep their order.
         */
        private ArrayList sortFolders(ArrayList<Folder> folders) {
            ArrayList<Folder> defaults = new ArrayList<Folder>();
            ArrayList<Folder> custom = new ArrayList<Folder>();
            ArrayList<Folder> all = new ArrayList<Folder>();

            for (Folder folder : folders) {
                if (folder.getId() < 100) {
                    defaults.add(folder);
                } else {
                    custom.add(folder);
                }
            }
            Collections.sort(defaults, FolderSelectPopup.FolderAdapter::compareByOrder);
            all.addAll(defaults);
            all.addAll(custom);
            return all;
        }

        /**
         * On first use, inflates one row, measures it with no size limit and caches the height. If
         * the measured height is 0, the row is measured again on the next call.
         */
        int getItemHeight() {
            if (itemHeight == 0) {
                View measureView = LayoutInflater.from(context).inflate(R.layout.folder_list_item, null);
                measureView.measure(0, 0);
                itemHeight = measureView.getMeasuredHeight();
            }
            return itemHeight;
        }

        public Folder getFolder(int position) {
            return folders.get(position);
        }

        /**
         * Replaces the rows with a sorted copy; a null argument is ignored and the current rows
         * stay.
         */
        public void setFolders(ArrayList<Folder> folders) {
            if (folders != null) {
                this.folders.clear();
                this.folders.addAll(sortFolders(folders));
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return getFolder(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay the same across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Folder folder = folders.get(position);
            ViewHolder holder = null;
            // Only a new row is inflated and gets its child views looked up; a recycled row reuses
            // the holder from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.folder_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) ViewFinder.findView(convertView, R.id.folder_icon);
                holder.nameAndCount = (FolderTextView) ViewFinder.findView(convertView, R.id.folder_name_and_count);
                holder.renameButton = (ImageButton) ViewFinder.findView(convertView, R.id.folder_rename);
                holder.checkBox = (CheckBox) ViewFinder.findView(convertView, R.id.folder_select);
                holder.focusIndicator = (ImageView) ViewFinder.findView(convertView,R.id.current_folder_focus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindFolder(convertView, holder, folder);
            return convertView;
        }
    }

    @Override
    public int getPopupWindowWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point s = new Point();
        wm.getDefaultDisplay().getSize(s);
        return s.x;
    }

    public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
        // In edit mode a tap on a checkable row flips its checkbox, which updates the selection,
        // and the popup stays open. Any other tap reaches the listener and closes the popup.
        setOnItemClickListener(((parent, view, position, id) -> {
            if (view != null && isEditMode()) {
                ViewHolder h = (ViewHolder) view.getTag();
                // Only custom rows show the checkbox in edit mode, so taps on built-in rows fall
                // through even while editing.
                if (null != h && h.checkBox.getVisibility() == View.VISIBLE) {
                    boolean isChecked = h.checkBox.isChecked();
                    h.checkBox.setChecked(!isChecked);
                    return;
                }
            }
            // The popup closes after the tap even when no listener was given.
            if (null != listener) {
                listener.onItemClick(parent, view, position, id);
            }
            dismiss();
        }));
    }
}
