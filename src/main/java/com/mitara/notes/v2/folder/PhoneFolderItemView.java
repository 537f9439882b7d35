/*
 * A folder list row that inflates its layout into itself and switches between a normal look and an
 * edit look. In normal mode the folder icon shows and setSelected toggles a focus mark. In edit
 * mode the icon is hidden, the rename button and checkbox appear, and setSelectedInEditMode drives
 * the checkbox.
 */
package com.mitara.notes.v2.folder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.ViewFinder;
import com.mitara.notes.widget.FolderTextView;

public class PhoneFolderItemView extends FrameLayout {

    public interface ItemViewListener {

    }

    View rootView;
    ImageView folderIcon;
    FolderTextView folderNameAndCount;
    CheckBox selectBox;
    ImageButton renameButton;
    ImageView focusIcon;
    Context context;
    private ItemViewListener itemViewListener;
    private boolean editMode; // true in edit mode, where the rename button and select box are shown

    public PhoneFolderItemView(Context context) {
        super(context);

        this.context = context;
        this.setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the layout to this frame and returns the
        // frame, so rootView is this view.
        rootView = inflater.inflate(R.layout.folder_list_item, this);

        // Get views.
        folderIcon = (ImageView) ViewFinder.findView(rootView, R.id.folder_icon);
        folderNameAndCount = (FolderTextView) ViewFinder.findView(rootView, R.id.folder_name_and_count);

        renameButton = (ImageButton) ViewFinder.findView(rootView, R.id.folder_rename);
        selectBox = (CheckBox) ViewFinder.findView(rootView, R.id.folder_select);
        focusIcon = (ImageView) ViewFinder.findView(rootView, R.id.current_folder_focus);
    }

    /**
     * INVISIBLE keeps the space of a hidden view. The checkbox uses GONE instead, so it takes no
     * space outside edit mode.
     */
    private void updateEditModeViews() {
        folderIcon.setVisibility(isInEditMode() ? INVISIBLE : VISIBLE);
        renameButton.setVisibility(isInEditMode() ? VISIBLE : INVISIBLE);
        selectBox.setVisibility(isInEditMode() ? VISIBLE : GONE);
    }

    public View getItemViewLayout() {
        return this;
    }

    /**
     * Overrides View.isInEditMode, so any code that asks this view whether it is in the layout
     * editor gets this flag instead.
     */
    @Override
    public boolean isInEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Views are updated only when the flag changes, so until edit mode is first turned on they
        // keep the visibility the layout gives them.
        if (this.editMode != editMode) {
            this.editMode = editMode;
            updateEditModeViews();
        }
    }

    public void setItemViewListener(ItemViewListener listener) {
        itemViewListener = listener;
    }

    /**
     * super is not called, so the view's own selected state never changes. In edit mode the call
     * does nothing.
     */
    @Override
    public void setSelected(boolean selected) {
        if (!isInEditMode()) {
            focusIcon.setVisibility(selected ? VISIBLE : GONE);
        }
    }

    public void setSelectedInEditMode(boolean checked) {
        if (!isInEditMode()) {
            return;
        }
        selectBox.setChecked(checked);
    }
}
