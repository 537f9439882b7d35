/*
 * Shows a note's header: a folder button, a favorite checkbox, the modify time, a format-mode icon
 * and a count. The base class calls bindNoteData with the current NotesData. It compares each
 * field against a BindState snapshot of the previous bind and touches only the widgets whose
 * values changed, or on a forced rebind for folder and time. The folder title is loaded through an
 * asynchronous NotesDataManager query, so the button text updates after the callback runs. Clicks
 * and checkbox changes are forwarded to the header button listener with the codes 0 (folder), 1
 * (favorite) and 2 (format mode). The views are resolved in onFinishInflate, so binding before
 * inflation finishes would hit null fields.
 */
package com.mitara.notes.detail;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.utils.NotesHelper;

public class DefaultDetailHeaderView extends DetailHeaderView implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Snapshot of the values last pushed into the widgets, used to skip redundant updates on the
     * next bind.
     */
    private static class BindState {
        int folderId = -1;
        int folderType = -1;
        boolean checked;
        long modifiedTime;
        int formatMode;

        BindState() {
        }

        /**
         * A null source leaves the defaults (folder id and type -1, unchecked, time 0, mode 0).
         */
        BindState(BindState copy) {
            if (copy == null) {
                return;
            }

            folderId = copy.folderId;
            folderType = copy.folderType;
            checked = copy.checked;
            modifiedTime = copy.modifiedTime;
            formatMode = copy.formatMode;
        }
    }

    private TextView countView;
    private View formatModeArea;
    private CheckBox favCheckBox;
    private TextView modifyTimeView;
    private TextView folderMoveView;
    private ImageButton formatModeButton;

    private ImageView formatModeStatus;

    /**
     * Null until the first bindNoteData; a null snapshot makes every field bind.
     */
    private BindState lastState;

    public DefaultDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the folder move button with the current folder information.
     *
     * @param folderId The current folder id of the note.
     * @param folderType The current folder type of the note.
     */
    private void bindFolder(int folderId, final int folderType) {
        final Context context = getContext();
        final NotesDataManager mgr = new NotesDataManager(context);
        // The callback runs after the query finishes, so the button keeps its old text until then.
        // The title comes from the row's "title" column; with no row it falls back to the
        // all-notes title, and the folder checks below may override either.
        mgr.queryNoteRow(folderId, new NotesAsyncHelper.QueryCallback() {

            @Override
            public boolean onQueried(Cursor cr) {
                String folderTitle = null;
                if (cr != null && cr.moveToFirst()) {
                    folderTitle = cr.getString(cr.getColumnIndex("title"));
                } else {
                    folderTitle = context.getString(R.string.folder_all_notes);
                }

                final TextView v = folderMoveView;
                // The top padding is captured before the background swap and re-applied
                // afterwards, because a new background drawable can reset the view's padding; the
                // other three sides are taken as they stand after the swap.
                int height = v.getPaddingTop();
                v.setClickable(true);
                // The normal colour and clickable flag are restored on every bind, so a button
                // last shown for the recycle bin regains them when the note moves elsewhere.
                v.setTextColor(context.getResources().getColor(R.color.time_color));
                // Folder type 3 is the recycle bin
                if (folderType == 3) {
                    v.setBackgroundResource(R.drawable.detail_delete_folder_btn_disable);
                    v.setTextColor(context.getResources().getColor(R.color.recycle_detail_folder_name));
                    v.setClickable(false);
                    folderTitle = context.getString(R.string.folder_recycle_bin);
                } else if (NotesHelper.isBelow100(folderId)) {
                    v.setBackgroundResource(R.drawable.detail_all_folder_btn);
                    folderTitle = context.getString(R.string.folder_all_notes);
                } else {
                    v.setBackgroundResource(R.drawable.detail_other_folder_btn);
                }

                v.setPadding(v.getPaddingLeft(), height, v.getPaddingRight(), v.getPaddingBottom());

                // An empty title leaves the previous button text in place.
                if (!TextUtils.isEmpty(folderTitle)) {
                    v.setText(folderTitle);
                }
                return false;
            }
        });
    }

    /**
     * Mode 0 hides the status icon, 1 shows the rich-text icon and 2 the markdown icon; any other
     * value leaves the icon as it was.
     */
    private void setFormatMode(int formatMode) {
        switch (formatMode) {
            case 0:
                formatModeStatus.setVisibility(View.GONE);
                break;
            case 1:
                formatModeStatus.setVisibility(View.VISIBLE);
                formatModeStatus.setBackgroundResource(R.drawable.rtf_active);
                break;
            case 2:
                formatModeStatus.setVisibility(View.VISIBLE);
                formatModeStatus.setBackgroundResource(R.drawable.md_active);
                break;
            default:
                break;
        }
    }

    private void setModifyTime(String time) {
        // Skips setText when the formatted time is unchanged, so the view isn't reset and re-laid
        // out for nothing.
        if (!TextUtils.equals(time, modifyTimeView.getText())) {
            modifyTimeView.setText(time);
        }
    }

    @Override
    protected void bindNoteData(NotesData noteData, boolean isRebind) {
        if (noteData == null) {
            return;
        }

        // state keeps the previous snapshot for the comparisons below, and lastState starts as a
        // copy of it, so fields that don't change carry over unchanged.
        BindState state = lastState;
        lastState = new BindState(state);

        // The folder is rebound when its id or type changes or on a forced rebind; favorite and
        // format mode below react only to actual changes.
        if (state == null || state.folderId != noteData.getFolderId()
                || state.folderType != noteData.getFolderType() || isRebind) {
            lastState.folderId = noteData.getFolderId();
            lastState.folderType = noteData.getFolderType();
            bindFolder(lastState.folderId, lastState.folderType);
        }
        if (state == null || state.checked != noteData.isFavorite()) {
            lastState.checked = noteData.isFavorite();
            // setChecked fires onCheckedChanged when the value flips, so a change coming from the
            // data also reaches the header listener with code 1.
            favCheckBox.setChecked(noteData.isFavorite());
        }
        // Visibility follows the global recycle-bin flag on every bind; INVISIBLE keeps the
        // checkbox's space so the layout doesn't shift.
        if (NotesHelper.isInRecycleBin()) {
            favCheckBox.setVisibility(View.INVISIBLE);
        } else {
            favCheckBox.setVisibility(View.VISIBLE);
        }

        // The time string is re-formatted on change or forced rebind, then setModifyTime avoids
        // rewriting identical text.
        if (state == null || state.modifiedTime != noteData.getModifyTime() || isRebind) {
            lastState.modifiedTime = noteData.getModifyTime();
            setModifyTime(NotesHelper.formatDateTime(noteData.getModifyTime()));
        }

        if (state == null || state.formatMode != noteData.getFormatMode()) {
            lastState.formatMode = noteData.getFormatMode();
            setFormatMode(noteData.getFormatMode());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no listener set, clicks and checkbox changes are dropped.
        if (headerButtonListener == null) {
            return;
        }

        if (buttonView.getId() == R.id.checkbox_fav) {
            headerButtonListener.onButtonClickWithFlag(1, favCheckBox, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (headerButtonListener == null) {
            return;
        }

        int id = v.getId();
        // The format-mode area and button both map to code 2 and report the button as the source
        // view.
        if (id == R.id.folder_move) {
            headerButtonListener.onButtonClick(0, folderMoveView);
        } else if (id == R.id.format_mode_area || id == R.id.format_mode) {
            headerButtonListener.onButtonClick(2, formatModeButton);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This view is registered below as the click and checked-change listener for its children,
        // so the ids here must match those tested in onClick and onCheckedChanged.
        formatModeArea = findViewById(R.id.format_mode_area);
        countView = (TextView) findViewById(R.id.textview_count);
        formatModeStatus = (ImageView) findViewById(R.id.format_mode_status);
        modifyTimeView = (TextView) findViewById(R.id.textview_ago);
        favCheckBox = (CheckBox) findViewById(R.id.checkbox_fav);
        folderMoveView = (TextView) findViewById(R.id.folder_move);
        formatModeButton = (ImageButton) findViewById(R.id.format_mode);

        favCheckBox.setOnCheckedChangeListener(this);

        folderMoveView.setOnClickListener(this);
        formatModeButton.setOnClickListener(this);
        formatModeArea.setOnClickListener(this);
    }

    @Override
    public void setCountText(int count) {
        // The count is shown as a plain decimal number with no formatting.
        countView.setText(String.valueOf(count));
    }

}
