/*
 * Runs the phone notes screen, where a FragmentSwitcher swaps a list fragment and a detail
 * fragment and a four-value ActivityState picks which one is shown and how the action bar is set
 * up. Launches, new intents, permission grants and restores all go through initFromBundle. From
 * there handleIntent opens a note by id, starts a search, imports a plain text file as a new note
 * or falls back to the list. Callbacks from the fragments, the search bar and a content observer
 * on the side bar's folder URI all drive the screen by calling setState. setState retries itself
 * after 200 ms while either fragment has a transaction running, and dispatchTouchEvent swallows
 * touches during such switches. The listener and observer registered in onCreate are removed in
 * onDestroy.
 */
package com.mitara.notes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitara.notes.base.R;
import com.mitara.notes.data.ConflictManager;
import com.mitara.notes.data.FolderCountUpdater;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.data.SelectionBuilder;
import com.mitara.notes.detail.DetailListeners;
import com.mitara.notes.detail.ListListeners;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.sidebar.provider.LeftSideBarProvider;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.utils.TextFileUtils;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.v2.detail.DetailFragment;
import com.mitara.notes.v2.folder.Folder;
import com.mitara.notes.v2.folder.FolderIdName;
import com.mitara.notes.v2.list.ListFragment;
import com.mitara.notes.v2.list.NotesListAdapter;
import com.mitara.notes.v2.list.ListItemView;
import com.mitara.notes.v2.list.NotesListAdapter2;
import com.mitara.notes.v2.list.PhoneNoteListItemView;
import com.mitara.notes.v2.widget.SearchBarHost;
import com.mitara.notes.widget.IActionBar;
import com.mitara.notes.widget.notespic.NotesMixedView;

import java.util.Map;

import unnamed.CloudSyncConfig;
import unnamed.NoteChangeAdapter;
import unnamed.NoteChangeListener;
import unnamed.PermissionTipHelper;
import unnamed.SurveyManager;

public class NotesActivity extends NotesBaseActivity {

    /*
     * The notes activity can operate in 4 states:
     *
     * It starts with <InitState>.
     * * When the list is shown, it moves to <ListState>, with the list fragment visible
     * * when a note is opened, it enters <DetailState>, and the detail fragment is
     *   switched in
     * * creating or editing a note enters the <CreateOrEdit> state
     */
    public enum ActivityState {
        InitState, ListState, DetailState, CreateOrEdit;

        /**
         * Maps each state to 1..4 so it can be stored in a Bundle. onSaveInstanceState relies on
         * values above 2 meaning a detail state (DetailState 3, CreateOrEdit 4). The default label
         * shares the InitState branch, so only a null argument could miss every case, and that
         * throws at the switch.
         */
        public static int toIntValue(ActivityState state) {
            switch (state) {
                case InitState:
                default:
                    return 1;
                case ListState:
                    return 2;
                case DetailState:
                    return 3;
                case CreateOrEdit:
                    return 4;
            }
        }

        /**
         * Inverse of toIntValue. Any number outside 1..4 maps to InitState, including the 0 that
         * Bundle.getInt returns when "last_state" is absent.
         */
        public static ActivityState valueOf(int i) {
            switch (i) {
                case 1:
                default:
                    return InitState;
                case 2:
                    return ListState;
                case 3:
                    return DetailState;
                case 4:
                    return CreateOrEdit;
            }
        }
    }

    /**
     * Posted by setState to retry a state change after a fragment transaction. If a switch is
     * still running when it fires, setState posts another one, so the retry repeats every 200 ms
     * until both fragments are idle.
     */
    private class DeferredStateChange implements Runnable {
        private ActivityState targetState;

        DeferredStateChange(ActivityState newTarget) {
            targetState = newTarget;
        }

        @Override
        public void run() {
            setState(targetState);
        }
    }

    /**
     * Set through setTouchBlocked. While true, dispatchTouchEvent consumes every touch.
     */
    private boolean touchBlocked = false;

    private Handler handler = new Handler();
    private IActionBar actionBar;
    private NotesActivity.ActivityState state = NotesActivity.ActivityState.InitState;
    /**
     * Shared callback: the list fragment gets it through setOperationListener, the detail fragment
     * through setFragmentCallback, and openNote calls it directly after a query.
     */
    private NoteChangeListener noteChangeListener = new NoteChangeAdapter() {

        @Override
        public void onNoteMoved(NotesData noteData, boolean isNew, String highlight) {
            // A new note opens in CreateOrEdit and an existing one in DetailState. setState runs
            // before the note is handed to the detail fragment. If a transaction is running,
            // though, setState only posts a retry, so the note is loaded before the switch
            // happens.
            ActivityState state;
            if (isNew) {
                state = ActivityState.CreateOrEdit;
            } else {
                state = ActivityState.DetailState;
            }
            setState(state);
            onNoteUpdated(noteData, highlight);
            // Focus is moved only after onNoteUpdated has given the detail fragment the note, so
            // there is a last text item to focus.
            if (isNew) {
                fragmentSwitcher.getDetailFragment().focusLastTextItem();
            }
        }

        @Override
        public void onNoteChanged(long noteId, boolean softDelete) {
            // Returns to the list and passes the note id and soft-delete flag under the keys
            // "delete_note_id" and "soft_delete" in a Bundle for handleDeleteResult.
            setState(ActivityState.ListState);
            Bundle bundle = new Bundle();
            bundle.putLong("delete_note_id", noteId);
            bundle.putBoolean("soft_delete", softDelete);
            fragmentSwitcher.getListFragment().handleDeleteResult(bundle);
        }

        @Override
        public void onNoteUpdated(NotesData noteData, String highlightText) {
            // Runs the adapter's default handling first, then sets the highlight before
            // onNoteShown so the highlight is already in place when the note is shown.
            super.onNoteUpdated(noteData, highlightText);
            DetailFragment detailFragment = fragmentSwitcher.getDetailFragment();
            detailFragment.setHighlightText(highlightText);
            detailFragment.onNoteShown(noteData);
        }
    };

    /**
     * Set by onPreferenceChanged when the text scale preference changes. onResume checks it to
     * restart the activity.
     */
    private boolean textScaleChanged = false;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private ImageView searchAnimBg;
    private NotesDataManager notesDataManager;

    /**
     * Forwards search input to the list fragment, ties the list's edit mode to whether search is
     * active, and shows or hides the search animation background.
     */
    private final SearchBarHost.SearchBarCallback searchBarListener = new SearchBarHost.SearchBarCallback() {
        private boolean searchActive;
        private boolean updatePending = false;
        private Handler delayHandler = new Handler();

        // Coalesces updates. Only one runnable is pending at a time, and it reads searchActive
        // when it fires 300 ms after the first toggle. Example: search opens at 0 ms and closes at
        // 100 ms; one update runs at 300 ms, with the button enabled because searchActive is then
        // false.
        private void scheduleClearFolderUpdate() {
            if (!updatePending) {
                updatePending = true;
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePending = false;
                        if (actionBar != null) {
                            actionBar.setBtnEnable(IActionBar.ButtonID.CLEAR_FOLDER, !searchActive);
                        }
                    }
                }, 300L);
            }
        }

        @Override
        public void onTextChanged(String text) {
            fragmentSwitcher.getListFragment().search(text);
        }

        @Override
        public void onSearchStateChanged(boolean active) {
            // The flag is stored before scheduling so the delayed runnable sees the latest value.
            searchActive = active;
            if (searchAnimBg != null) {
                searchAnimBg.setVisibility(View.GONE);
            }
            if (active) {
                fragmentSwitcher.getListFragment().enterEditMode();
            } else {
                fragmentSwitcher.getListFragment().exitEditMode();
            }
            scheduleClearFolderUpdate();
        }

        @Override
        public void onSearchOpened() {
            if (searchAnimBg != null) {
                searchAnimBg.setVisibility(View.VISIBLE);
            }
        }
    };

    // handles folder commands coming from the side bar provider
    private ContentObserver sideBarObserver = new ContentObserver(null) {
        // The observer was built with a null Handler, so onChange may arrive off the main thread.
        // Parsing happens here and the UI work is posted with runOnUiThread. A missing or
        // non-numeric "folderId" makes Integer.parseInt throw NumberFormatException.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Map params = LeftSideBarProvider.parseQuery(uri);
            if (params == null) {
                return;
            }
            String cmd = (String) params.get("cmd");
            if (TextUtils.isEmpty(cmd)) {
                return;
            }
            String folderName = (String) params.get("folderName");
            int folderId = Integer.parseInt((String) params.get("folderId"));
            String folderSourceId = (String) params.get("folderSourceId");
            Folder folder = new Folder();
            folder.setId(folderId);
            folder.setTitle(folderName);
            folder.setSourceId(folderSourceId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opening a folder is refused with a toast while any edit is active: the
                    // CreateOrEdit state, the detail fragment's edit controller, or the list
                    // fragment's edit controller. Otherwise the list is shown, both edit
                    // controllers exit, and the folder is loaded.
                    if ("CMD_OPEN_FOLDER".equals(cmd)) {
                        ActivityState current = getState();
                        boolean inEditMode;
                        if (current == ActivityState.CreateOrEdit) {
                            inEditMode = true;
                        } else {
                            inEditMode = false;
                        }
                        DetailFragment detailFragment = fragmentSwitcher.getDetailFragment();
                        if (detailFragment != null && detailFragment.getEditController() != null) {
                            inEditMode |= detailFragment.getEditController().isActive();
                        }
                        ListFragment listFragment = fragmentSwitcher.getListFragment();
                        // When the list has an edit controller, its active flag is ORed in;
                        // otherwise only the earlier result counts.
                        if (listFragment != null && listFragment.getEditController() != null
                                ? inEditMode | listFragment.getEditController().isActive()
                                : inEditMode) {
                            ToastHelper.showToast(R.string.toast_msg_exit_edit_mode, Toast.LENGTH_SHORT);
                            return;
                        }
                        setState(ActivityState.ListState);
                        if (listFragment != null && listFragment.getEditController() != null) {
                            listFragment.getEditController().exit();
                        }
                        if (detailFragment != null && detailFragment.getEditController() != null) {
                            detailFragment.getEditController().exit();
                        }
                        // current was read before setState, so coming from a detail state into the
                        // same folder still reloads it. The "already in this folder" toast appears
                        // only if the list was showing already.
                        if (current == ActivityState.ListState
                                && folder.getId() == NotesHelper.getCurrentFolder().getId()) {
                            ToastHelper.showToast(R.string.toast_msg_already_in_this_folder, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (listFragment != null) {
                            listFragment.showFolder(folder, true);
                        }
                    } else if ("CMD_DROP_ITEM".equals(cmd)) {
                        // A drop is acted on only while the list is showing. The note id from the
                        // query is moved into the folder parsed above.
                        if (getState() != ActivityState.ListState) {
                            return;
                        }
                        int noteId = Integer.parseInt((String) params.get("noteId"));
                        notesDataManager.moveNoteToFolder(noteId, folder.getId(), null);
                    }
                }
            });
        }
    };

    /**
     * Owns the list and detail fragments. Nearly every method here goes through it, so it must
     * exist before any listener is wired.
     */
    protected FragmentSwitcher fragmentSwitcher;

    /** Set by the list while its rows animate (it drops reloads until they end). */
    private boolean listRefreshing;

    /**
     * Stores the flag that the list sets while its rows animate.
     */
    public void setRefreshable(boolean refreshing) {
        listRefreshing = refreshing;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.activity_notes);
        DebugLog.logDebug("NotesActivity-onCreate  ");

        searchAnimBg = (ImageView) findViewById(R.id.search_mold_anim_bg);
        notesDataManager = new NotesDataManager(getApplicationContext());

        getWindow().setBackgroundDrawableResource(R.color.window_bg_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xff786353);
        }
        // Uses the platform FragmentManager, matching the getFragmentManager call.
        fragmentSwitcher = new FragmentSwitcher(getFragmentManager());

        fragmentSwitcher.ensureFragments();
        initActionBar();
        setupListFragment();
        setupDetailListeners();

        // The conflict tracker and folder count updater are started one second after onCreate, keeping
        // them off the first frame.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConflictManager.getInstance().init(getApplicationContext());
                FolderCountUpdater.getInstance().start(getApplicationContext());
            }
        }, 1000);

        // Restores the saved state or handles the launch intent, which may already move the screen
        // to the list or a note.
        initFromBundle(savedState);
        registerPreferenceListener();
        getContentResolver().registerContentObserver(LeftSideBarProvider.FOLDER_URI, true, sideBarObserver);
        // onInitSuccess runs here only when network use is already granted.
        if (NotesHelper.isNetworkGranted()) {
            onInitSuccess();
        }
    }

    /**
     * A null Bundle means "handle the current intent"; onNewIntent and agreeGrant pass null on
     * purpose. A non-null Bundle restores the saved state, and a missing "last_state" gives 0,
     * which maps to InitState.
     */
    private void initFromBundle(Bundle savedState) {
        if (savedState == null) {
            handleIntent(getIntent());
        } else {
            int n = savedState.getInt("last_state");
            setState(ActivityState.valueOf(n));
            // Called whatever the restored state is, so the detail fragment reads its own saved
            // keys even when the list is showing.
            fragmentSwitcher.getDetailFragment().restoreEditState(savedState);
            DebugLog.logDebug("NotesActivity- initState restore saveState state=" + n);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.logDebug("NotesActivity-onDestroy  ");
        // Paired with registerPreferenceListener and the side-bar observer in onCreate. Both hold
        // this activity, so they must be removed here.
        NotesHelper.getNotesPrefs().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        getContentResolver().unregisterContentObserver(sideBarObserver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so both handleIntent and a later onResume restart see the
        // newest one.
        setIntent(intent);
        initFromBundle(null);
    }

    private void setupListFragment() {
        ListFragment listFragment = fragmentSwitcher.getListFragment();
        // Each list row is inflated from list_notes_item through the factory passed to
        // setOnItemSwipeListener.
        NotesListAdapter listAdapter = new NotesListAdapter2(this, null);
        listAdapter.setOnItemSwipeListener(new ListItemView.ItemViewFactory() {
            @Override
            public ListItemView createItemView() {
                return (PhoneNoteListItemView) LayoutInflater.from(NotesActivity.this).inflate(
                        R.layout.list_notes_item, null);
            }
        });
        listFragment.setAdapter(listAdapter);
        listFragment.setOnSearchBarChangeListener(searchBarListener);
        listFragment.setOperationListener(noteChangeListener);
        listFragment.setActionBar(actionBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts with the current intent so the new text scale is applied to freshly inflated
        // views.
        if (textScaleChanged) {
            finish();
            this.startActivity(getIntent());
        }
    }

    private void registerPreferenceListener() {
        // Kept in a field because SharedPreferences holds its listeners weakly; the field also
        // lets onDestroy unregister the same instance.
        preferenceListener = (sharedPreferences, key) -> NotesActivity.this.onPreferenceChanged(sharedPreferences, key);
        NotesHelper.getNotesPrefs().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the text scale key matters. Other keys are ignored.
        if ("pref_text_scale_key".equals(key)) {
            textScaleChanged = true;
        }
    }

    private void setupDetailListeners() {
        DetailFragment detailFragment = fragmentSwitcher.getDetailFragment();
        detailFragment.setFragmentCallback(noteChangeListener);
        detailFragment.setOnEditModeChangedListener(new NotesMixedView.OnEditModeChangeListener() {
            @Override
            public void onEditModeChange(boolean isEdit, boolean changed) {
                // Leaving edit mode with an empty note goes back to the list. Any other mode
                // change switches state only when changed is true.
                if (!isEdit && detailFragment.isContentEmpty()) {
                    setState(ActivityState.ListState);
                } else if (changed) {
                    setState(isEdit ? ActivityState.CreateOrEdit : ActivityState.DetailState);
                }
            }
        });
        detailFragment.setActionBar(actionBar);
    }

    /**
     * Initialize action bar
     */
    protected void initActionBar() {
        // findViewById runs only on the first call, so later calls reuse the same bar and just
        // re-bind its title and listeners.
        if (actionBar == null) {
            actionBar = (IActionBar) findViewById(R.id.note_title_bar);
        }

        // Resets the bar to its default title and listeners.
        actionBar.updateBackBtn(false);

        // The title comes from the saved current folder, so it matches what the list shows.
        String title = NotesHelper.getCurrentFolderName(getApplicationContext());
        actionBar.setButtonViewText(IActionBar.ButtonID.TITLE, title);

        // The detail-related buttons are bound to one DetailListeners instance built around the
        // detail fragment.
        DetailListeners detailActionBarListeners = new DetailListeners(this, this, fragmentSwitcher.getDetailFragment());
        actionBar.setBtnClickListener(IActionBar.ButtonID.BACK, detailActionBarListeners.exitListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.FULL_DELETE_NOTE, detailActionBarListeners.collapseListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.DELETE_NOTE, detailActionBarListeners.startEditListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.INSERT_IMAGE, detailActionBarListeners.secureListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.SHARE, detailActionBarListeners.dismissListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.EDIT_DONE, detailActionBarListeners.finishListener(true));
        actionBar.setBtnClickListener(IActionBar.ButtonID.TEXT_BOOM, detailActionBarListeners.textBoomListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.RESTORE_NOTE, detailActionBarListeners.restoreListener());

        // The list-related buttons are bound to one ListListeners instance built around the list
        // fragment.
        ListListeners listActionBarListeners = new ListListeners(this, fragmentSwitcher.getListFragment());
        actionBar.setBtnClickListener(IActionBar.ButtonID.NEW_NOTE, listActionBarListeners.createNoteListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.NOTE_LIST_SORT, listActionBarListeners.sortListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.SETTINGS, listActionBarListeners.syncListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.TITLE, listActionBarListeners.selectListener());
        actionBar.setBtnClickListener(IActionBar.ButtonID.CLEAR_FOLDER, listActionBarListeners.editListener());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hides the current permission tip before the results are handed to the base class and
        // PermissionUtils.
        PermissionTipHelper.hideCurrent();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStorageLow() {
        // Warns the user and forces the list, because showDetail refuses to switch while storage
        // is low.
        super.onStorageLow();
        ToastHelper.showToast(R.string.storage_warning_title, Toast.LENGTH_SHORT);
        setState(ActivityState.ListState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the bar refresh its views each time the activity becomes visible.
        if (actionBar != null) {
            actionBar.updateView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStatusBarClicked() {
        super.onStatusBarClicked();
        // Scrolls both fragments, whichever one is visible.
        fragmentSwitcher.getListFragment().scrollToTop();
        fragmentSwitcher.getDetailFragment().scrollToTop();
    }

    /**
     * Checks in order: low storage, the "action_name" extra, the search action, ACTION_VIEW, then
     * the "notes_id" extra. Each of the first three returns once handled.
     */
    private void handleIntent(Intent intent) {

        if (isStorageLow()) {
            ToastHelper.showToast(R.string.storage_warning_title, Toast.LENGTH_SHORT);
            setState(ActivityState.ListState);
            return;
        }

        String action = NotesHelper.getExtraOrDefault(intent, "action_name", null);
        if (!TextUtils.isEmpty(action)) {
            handleAction(action);
            return;
        }

        String intentAction = intent.getAction();
        if (TextUtils.equals(intentAction, "com.mitara.action.SEARCH")) {
            String queryStr = NotesHelper.getExtraOrDefault(intent, "search_key", null);
            if (queryStr != null) {
                startSearch(queryStr);
            }
            return;
        }

        // If the file cannot be handled, the toast is shown and control falls through to the
        // "notes_id" check. That usually finds -1 and shows the list.
        if (TextUtils.equals(intentAction, Intent.ACTION_VIEW)) {
            Uri fileUri = intent.getData();
            String mimeType = null;
            if (fileUri != null) {
                mimeType = NotesHelper.resolveMimeType(this, fileUri);
                if (handleViewUri(fileUri, mimeType)) return;
            }
            ToastHelper.showToast(R.string.unsupport_file_type, Toast.LENGTH_SHORT);
        }

        // A missing extra gives -1, and any id of 0 or below is treated as "no note".
        long id = intent.getLongExtra("notes_id", -1);
        DebugLog.logVerbose("NotesActivity- parseIntent id" + id);

        if (id <= 0) {
            ActivityState cur = getState();
            // Only InitState moves to the list. A new intent without an id leaves an open note
            // where it is.
            setState(cur == NotesActivity.ActivityState.InitState ? NotesActivity.ActivityState.ListState : cur);
        } else {
            openNote(id);
        }
    }

    /**
     * The lookup is asynchronous. isAlive guards against a result arriving after the activity has
     * gone. Every opened note goes through onNoteMoved with isNew false, so it lands in
     * DetailState.
     */
    private void openNote(long id) {
        notesDataManager.queryNoteById(id, new NotesAsyncHelper.QueryCallback() {
            @Override
            public boolean onQueried(Cursor cursor) {
                if (cursor != null && cursor.moveToFirst() && isAlive()) {
                    NotesData noteData = new NotesData(cursor);
                    noteChangeListener.onNoteMoved(noteData, false, "");
                }
                return false;
            }
        });
    }

    private void handleAction(String action) {
        // Makes the all-notes folder current, inserts an empty note through the provider on the
        // calling thread, takes the id from the returned Uri, and opens it.
        if (TextUtils.equals(action, "create_note")) {
            Folder allNotesFolder = NotesHelper.createAllNotesFolder(this);
            NotesHelper.saveCurrentFolder(new FolderIdName(allNotesFolder), allNotesFolder.getTitle());
            ContentValues values = NoteSaver.toContentValues(NoteSaver.createNoteFromFolder(new FolderIdName(allNotesFolder)));
            Uri result = getContentResolver().insert(NotesProvider.notesFileUri, values);
            long id = ContentUris.parseId(result);
            openNote(id);
            return;
        }

        // Finds the most recently modified note with deleted != 1 and folder_type != 3. The row
        // limit rides in the sort order, giving "modify_time DESC LIMIT 1". With no match, the
        // list is shown instead.
        if (TextUtils.equals(action, "show_recent_note")) {
            SelectionBuilder builder;
            builder = new SelectionBuilder();
            builder.where("deleted !=1", new String[0]);
            builder.where("folder_type != 3", new String[0]);
            final String sortOrder = String.format("%s DESC LIMIT 1", "modify_time");
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(NotesProvider.notesFileUri, new String[] { "_id" }, builder.getSelection(), builder.getSelectionArgs(), sortOrder);
                if (cursor != null && cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    openNote(id);
                } else {
                    setState(ActivityState.ListState);
                }
            } finally {
                // The cursor is closed in finally even if the query or reads throw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (TextUtils.equals(action, "search_note")) {
            // Opens search with an empty query.
            startSearch("");
        }
    }

    /**
     * Makes the all-notes folder current in NotesHelper and shows its title, so the list and the
     * title agree.
     */
    private void updateTitleFromFolder() {
        Folder folder = NotesHelper.createAllNotesFolder(this);
        NotesHelper.saveCurrentFolder(new FolderIdName(folder), folder.getTitle());
        actionBar.setButtonViewText(IActionBar.ButtonID.TITLE, folder.getTitle());
    }

    /**
     * Resets to the all-notes folder, shows the list, and hands the query to the list fragment
     * under "search_text".
     */
    private void startSearch(String text) {
        updateTitleFromFolder();
        setState(ActivityState.ListState);
        ListFragment listFragment = fragmentSwitcher.getListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_text", text);
        listFragment.handleDeleteResult(bundle);
    }

    /**
     * Handles only text/plain with non-empty content, which becomes a new note in the all-notes
     * folder. Any other type or an empty file returns false, so handleIntent shows the
     * unsupported-type toast.
     */
    private boolean handleViewUri(Uri fileUri, String mimeType) {
        if (TextUtils.equals("text/plain", mimeType)) {
            String content = TextFileUtils.readText(this, fileUri);
            if (!TextUtils.isEmpty(content)) {
                updateTitleFromFolder();
                ContentValues values = NoteSaver.toContentValues(NoteSaver.buildNote(content,
                        new FolderIdName(NotesHelper.createAllNotesFolder(this)), null));
                Uri result = getContentResolver().insert(NotesProvider.notesFileUri, values);
                long id = ContentUris.parseId(result);
                openNote(id);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (state == ActivityState.DetailState || state == ActivityState.CreateOrEdit) {
            DetailFragment detailFragment = fragmentSwitcher.getDetailFragment();
            if (detailFragment.handleBackPressed()) {
                return;
            }
            detailFragment.exitEditMode();
            setState(ActivityState.ListState);
        } else if (state != ActivityState.ListState) {
            super.onBackPressed();
        } else {
            ListFragment listFragment = fragmentSwitcher.getListFragment();
            // A detached list fragment, or no menu to close, lets the default back finish the
            // activity.
            if (listFragment.isDetached() || !listFragment.closeSwipeMenuIfOpen()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        int val = ActivityState.toIntValue(this.state);
        state.putInt("last_state", val);
        if (val > 2) {
            DetailFragment detailFragment = fragmentSwitcher.getDetailFragment();
            if (detailFragment != null) {
                detailFragment.saveState(state);
            }
        }
        DebugLog.logDebug("-onSaveInstanceState, last status is " + state);
        super.onSaveInstanceState(state);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetailFragment detailFragment = fragmentSwitcher.getDetailFragment();
        if (this.state != NotesActivity.ActivityState.ListState) {
            if (detailFragment.isAnimating() || detailFragment.isHidden()) {
                return true;
            }
        } else if (fragmentSwitcher.getListFragment().isHidden()) {
            return true;
        }
        if (isSwitching()) {
            return true;
        }
        if (touchBlocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public NotesActivity.ActivityState getState() {
        return state;
    }

    /**
     * While a transaction runs, the change is only posted, and state keeps its old value until the
     * retry. Setting the current state again does nothing. Moving to the list animates unless
     * coming from InitState.
     */
    public void setState(NotesActivity.ActivityState newState) {
        DebugLog.logDebug("NotesActivity--setState state=" + newState);
        if (isSwitching()) {
            DebugLog.logDebug("NotesActivity--setState transaction running, try later...");
            handler.postDelayed(new NotesActivity.DeferredStateChange(newState), 200);
            return;
        }

        ActivityState oldState = state;
        state = newState;

        // Reaching the list from a detail state with a non-empty note scrolls the list to that
        // note. A clearToken call is then posted for 300 ms later.
        if (oldState != newState) {
            if (state == ActivityState.ListState) {
                showList(oldState != ActivityState.InitState);
                boolean isNotInit = oldState != ActivityState.InitState;
                if (isNotInit) {
                    if (!fragmentSwitcher.getDetailFragment().isContentEmpty()) {
                        NotesData noteData = fragmentSwitcher.getDetailFragment().getNoteData();
                        fragmentSwitcher.getListFragment().scrollToNote(noteData);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CloudSyncConfig.clearToken(NotesActivity.this, CloudSyncConfig.token);
                            }
                        }, 300);
                    }
                }
            } else if (state == ActivityState.DetailState) {
                showDetail();
            } else if (state == ActivityState.CreateOrEdit) {
                showDetail();
            }
        }
    }

    /**
     * With low storage it shows a warning and returns without switching fragments, after setState
     * has already updated state. The action bar gets mode 2 for DetailState and 3 for
     * CreateOrEdit.
     */
    private void showDetail() {
        DebugLog.logDebug("NotesActivity--showDetail, storageFull=" + isStorageLow());

        if (isStorageLow()) {
            ToastHelper.showToast(R.string.storage_warning_title, Toast.LENGTH_SHORT);
            return;
        }
        fragmentSwitcher.showDetail();
        actionBar.enterState(state == NotesActivity.ActivityState.DetailState ? 2 : 3, NotesHelper.isInRecycleBin());
    }

    /**
     * Folder counts are refreshed on every return to the list. In edit mode the list reloads;
     * otherwise the action bar enters list mode 1.
     */
    private void showList(boolean animated) {
        DebugLog.logDebug("NotesActivity--showList...");
        notesDataManager.refreshFolderCounts();
        fragmentSwitcher.showListFragment(animated);
        ListFragment listFragment = fragmentSwitcher.getListFragment();
        if (listFragment.isEditMode()) {
            listFragment.reloadList();
        } else {
            actionBar.enterState(1, NotesHelper.isInRecycleBin());
        }
    }

    /**
     * True while either fragment reports a running transaction. setState and dispatchTouchEvent
     * both depend on it.
     */
    protected boolean isSwitching() {
        DetailFragment detailFragment = fragmentSwitcher.getDetailFragment();
        return fragmentSwitcher.getListFragment().isTransactionRunning()
                || detailFragment.isTransactionRunning();
    }

    @Override
    public void agreeGrant() {
        super.agreeGrant();
        initFromBundle(null);
    }

    @Override
    protected void onInitSuccess() {
        super.onInitSuccess();
        triggerSurvey();
        com.bytedance.news.common.settings.SettingsManager.updateSettings(true);
    }

    /**
     * The survey callback may run off the main thread, so postRedDotUpdate moves to the UI thread.
     * updateRedDot then skips a finishing or destroyed activity.
     */
    private void triggerSurvey() {
        SurveyManager.triggerAsync(() -> NotesActivity.this.postRedDotUpdate());
    }

    private void postRedDotUpdate() {
        runOnUiThread(() -> NotesActivity.this.updateRedDot());
    }

    private void updateRedDot() {
        if (!isFinishing() && !isDestroyed() && SurveyManager.shouldShowRedDot()) {
            actionBar.setBtnRedDotVisible(IActionBar.ButtonID.SETTINGS, View.VISIBLE);
        }
    }

    // while set, touch events are consumed without being dispatched
    public void setTouchBlocked(boolean touchBlocked) {
        this.touchBlocked = touchBlocked;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (requestCode != 1) {
            if (requestCode == 17) {
                fragmentSwitcher.getDetailFragment().startActivityForResult(intent, requestCode, options);
            } else if (requestCode == 16) {
                checkCameraPermission((granted) -> {
                    if (granted) {
                        fragmentSwitcher.getDetailFragment().startActivityForResult(intent, requestCode, options);
                    }
                });
            } else {
                super.startActivityForResult(intent, requestCode, options);
            }
        } else {
            fragmentSwitcher.getDetailFragment().startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public void onSwitchToTablet() {
        Bundle bundle = new Bundle();
        ListFragment fragment = fragmentSwitcher.getListFragment();
        if (!fragment.isHidden()) {
            fragment.saveSearchState(bundle);
        }
        DetailFragment fragment1 = fragmentSwitcher.getDetailFragment();
        if (!fragment1.isHidden()) {
            fragment1.saveState(bundle);
        }
        try {
            Intent intent = new Intent(this, Class.forName("com.mitara.notes.extend.ExtendNotesActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            intent.putExtra("bundle-params", bundle);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewGroup getPermissionDescParent() {
        return (ViewGroup) findViewById(R.id.mainRootLayout);
    }

    @Override
    public boolean shouldCheckOptionPermission() {
        return true;
    }
}
