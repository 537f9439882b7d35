/*
 * A row for preset folders whose checkbox never follows setSelectedInEditMode.
 */
package com.mitara.notes.v2.folder;

import android.content.Context;

public class PhonePresetFolderItemView extends PhoneFolderItemView {

    public PhonePresetFolderItemView(Context context) {
        super(context);
    }

    @Override
    public void setSelected(boolean selected) {
        if (!isInEditMode()) {
            focusIcon.setVisibility(selected ? VISIBLE : GONE);
        }
    }

    /**
     * Left empty, so checks made in edit mode are ignored for preset rows.
     */
    @Override
    public void setSelectedInEditMode(boolean checked) {
    }
}
