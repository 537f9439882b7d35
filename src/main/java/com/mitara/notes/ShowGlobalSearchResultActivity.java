/*
 * Displays one note opened from a global search result in a DetailFragment and highlights the
 * search text in it. onCreate adds the fragment, wires the title bar buttons and hands the bar to
 * the fragment. The intent is handled at once only when network access is already granted;
 * otherwise agreeGrant handles it after the user agrees. onNewIntent replaces the stored intent
 * and handles it the same way. When the fragment reports a note change, the note is updated
 * through NotesDataManager and the activity finishes once that update completes.
 */
package com.mitara.notes;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.detail.DetailListeners;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.detail.DetailFragment;
import com.mitara.notes.widget.IActionBar;

import unnamed.NoteChangeAdapter;
import unnamed.NoteChangeListener;
import unnamed.NotesTable;

public class ShowGlobalSearchResultActivity extends NotesBaseActivity {

    private IActionBar actionBar;

    private DetailFragment detailFragment;

    /**
     * When isBeDeleted is true the note goes to the recycle bin, otherwise it is deleted; both
     * paths finish the activity from the update callback.
     */
    private NoteChangeListener searchResultCallback = new NoteChangeAdapter() {
        @Override
        public void onNoteChanged(long id, boolean isBeDeleted) {
            NotesDataManager manager = new NotesDataManager(ShowGlobalSearchResultActivity.this);
            NotesAsyncHelper.UpdateCallback updateCallback = new NotesAsyncHelper.UpdateCallback() {
                @Override
                public void onUpdated(int up) {
                    ShowGlobalSearchResultActivity.this.finish();
                }
            };
            if (isBeDeleted) {
                manager.moveToRecycleBin(id, updateCallback);
            } else {
                manager.deleteNote(id, updateCallback);
            }
        }
    };
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the one in agreeGrant, return this
        // newest intent instead of the one that created the activity.
        setIntent(intent);
        if (NotesHelper.isNetworkGranted()) {
            handleIntent(getIntent());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_global_search_result_activity);
        detailFragment = new DetailFragment();
        Bundle args = new Bundle();
        detailFragment.setArguments(args);
        detailFragment.setFragmentCallback(searchResultCallback);
        getFragmentManager().beginTransaction().add(R.id.fragment_container, detailFragment,
                DetailFragment.class.getName()).commit();
        initActionBar();
        detailFragment.setActionBar(actionBar);
        if (NotesHelper.isNetworkGranted()) {
            handleIntent(getIntent());
        }
    }

    /**
     * Handles the stored intent once the user grants access, which covers the case where onCreate
     * skipped it.
     */
    @Override
    public void agreeGrant() {
        super.agreeGrant();
        handleIntent(getIntent());
    }

    @Override
    public boolean shouldCheckMustPermission() {
        return !NotesHelper.isNetworkGranted();
    }

    protected void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        // Only a data URI whose text is exactly Notes opens a note. The intent action must then be
        // a decimal id within int range, or Integer.parseInt throws NumberFormatException.
        if (uri != null && uri.toString().equals("Notes")) {
            long id = Integer.parseInt(intent.getAction());
            openNote(id);
        }

        // Highlighting does not depend on the data URI, so an intent with only a user_query still
        // highlights text; an empty or missing query is ignored.
        String query = NotesHelper.getExtra(intent,"user_query");
        if (!TextUtils.isEmpty(query)) {
            detailFragment.setHighlightText(query);
        }
    }

    private void openNote(long id) {
        showNote(id, false);
    }

    protected void showNote(long id, boolean isEditing) {
        // Selects the row whose _ID equals id, so id 42 gives the selection _id=42. Only the first
        // row is read, and the cursor is closed whether or not a row was found.
        Cursor c = getContentResolver().query(NotesProvider.notesFileUri, NotesTable.getColumnNames(),
                BaseColumns._ID + '=' + id, null, null);
        NotesData note = null;
        if (c != null && c.moveToFirst()) {
            note = new NotesData(c);
        }
        if (c != null) {
            c.close();
        }
        // With no matching row nothing is shown, but the focus and action bar state below are
        // still applied.
        if (note != null) {
            detailFragment.onNoteShown(note);
        }
        if (isEditing) {
            detailFragment.focusLastTextItem();
        }
        actionBar.enterState(isEditing ? 3 : 2, NotesHelper.isInRecycleBin());
    }

    @Override
    public void onBackPressed() {
        // When the fragment consumes back, the activity closes only if the note content is empty;
        // otherwise the default back handling runs.
        if (detailFragment.handleBackPressed()) {
            if (detailFragment.isContentEmpty()) {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Request codes 1, 16 and 17 are started from the fragment so that their results return to
        // it; all other codes go through the activity.
        switch (requestCode) {
            case 1:
            case 16:
            case 17:
                detailFragment.startActivityForResult(intent, requestCode, options);
                break;
            default:
                super.startActivityForResult(intent, requestCode, options);
                break;
        }
    }

    @Override
    protected void onStatusBarClicked() {
        super.onStatusBarClicked();
        detailFragment.scrollToTop();
    }

    protected void initActionBar() {
        // The bar is looked up once and then reused, so a repeated call only rebinds the
        // listeners.
        if (actionBar == null) {
            actionBar = (IActionBar) findViewById(R.id.note_title_bar);
        }
        actionBar.updateBackBtn(true);
        DetailListeners detailListeners = new DetailListeners(this, this, detailFragment);
        actionBar.setBtnClickListener(IActionBar.ButtonID.BACK, detailListeners.exitListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.FULL_DELETE_NOTE, detailListeners.collapseListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.DELETE_NOTE, detailListeners.startEditListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.INSERT_IMAGE, detailListeners.secureListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.SHARE, detailListeners.dismissListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.EDIT_DONE, detailListeners.finishListener(false));
        actionBar.setBtnClickListener(IActionBar.ButtonID.TEXT_BOOM, detailListeners.textBoomListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.RESTORE_NOTE, detailListeners.restoreListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != actionBar) {
            actionBar.updateView();
        }
    }
}
