/*
 * Shows the notes of the current folder, or the search results within it, in a swipeable list, and
 * turns swipe, click, drag and sync events into data changes. Each reload asks NotesDataManager
 * for a cursor through an async callback, swaps that cursor into the list view and registers a
 * CursorObserver on it, which batches later data changes into one delayed reload. Item actions
 * write through the same manager and then reload. A shared frozen flag drops query results and
 * blocks pull-to-refresh while items animate out. Subclasses supply the page view and the refresh
 * toggle.
 */
package com.mitara.notes.v2.list;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.draberen.applogdeviceid.AppLogDeviceIdAgent;
import com.draberen.libcommon.LogHelper;
import com.mitara.notes.BaseFragment;
import com.mitara.notes.DeviceIdCollector;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.NotesBaseActivity;
import com.mitara.notes.PermissionCheckActivity;
import com.mitara.notes.anime.SimpleAnimationListener;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.detail.NoteSaver;
import com.mitara.notes.hslv.HorizontalScrollListView;
import com.mitara.notes.sync.SyncPermissionHelper;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.v2.detail.DetailDialogCallback;
import com.mitara.notes.v2.folder.Folder;
import com.mitara.notes.v2.folder.FolderIdName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.NoteChangeListener;
import unnamed.PresetNotesInserter;
import unnamed.Tracker;

/**
 * Subclasses provide the ListPage through createListView and must react to setRefreshable.
 * setAdapter must be called before onCreateView, because initListView wires listeners into the
 * adapter.
 */
public abstract class AbsListFragment extends BaseFragment {
    /**
     * Log prefix. Most messages add another "-", so lines read "AbsListFragment--onCreate".
     */
    public static final String TAG = AbsListFragment.class.getSimpleName()+"-";

    /**
     * The hosting activity, set in onCreate; null before that.
     */
    protected Context context;
    /**
     * Created on the fragment's thread. It runs the auto-unfreeze timer, the batched cursor
     * reloads and posted sync error handling.
     */
    private final Handler handler = new Handler();

    /**
     * Supplied by setAdapter. initListView and onDestroyView dereference it without checks.
     */
    protected NotesListAdapter adapter;
    /**
     * Current filter. Empty or null means a plain folder query in queryList.
     */
    private String searchText;
    /**
     * Kept across view recreation: initListView re-enters filter mode when this is still true.
     */
    private boolean editMode;

    /**
     * Built by createListView in onCreateView; it owns the list view and the pull-to-refresh
     * control.
     */
    private ListPage listFragmentView;
    private NotesListView listView;
    /**
     * Created lazily by getSyncCallback so that one instance can be both added and removed as an
     * application state listener.
     */
    private SyncCallback syncCallback;
    /**
     * Receives clicked, inserted and changed notes through notifyNoteChanged.
     */
    private NoteChangeListener operationListener;
    /**
     * Set from outside; setBottomBarVisible(true) uses it without a null check.
     */
    private DetailDialogCallback bottomBar;

    /**
     * A single observer that swapCursor moves from the old cursor to each new one.
     */
    private CursorObserver cursorObserver = new CursorObserver();
    /**
     * Created in onCreate. queryList and loadFolderNotes do nothing while it is null.
     */
    private NotesDataManager notesDao;
    /**
     * While true, queryCompleteListener and reloadIfNotFrozen discard reloads, so a running
     * swipe-out animation is not disturbed by new rows. setRefreshable gets the inverse.
     */
    private boolean frozen = false;
    /**
     * Posted by a modal freeze and run 2000 ms later unless setFrozen(false) removes it first, so
     * an animation that never reports its end cannot leave the list frozen.
     */
    private Runnable autoUnfreezeTask = new Runnable() {
        @Override
        public void run() {
            DebugLog.logDebug(TAG + "-Auto unfreeze run, did you forget to unfreeze by yourself?");
            setFrozen(false);
        }
    };

    /**
     * Parcelable snapshot of a search: whether it is active, scroll and selection positions, and
     * the query text.
     */
    public static class SearchState implements Parcelable {
        public boolean active;
        public int firstVisiblePosition;
        public int selectedPosition;
        public String query;
        public SearchState() {}
        /**
         * Reads fields in exactly the order writeToParcel writes them. The boolean travels as a
         * byte, where any non-zero value means true.
         */
        protected SearchState(Parcel in) {
            active = in.readByte() != 0;
            firstVisiblePosition = in.readInt();
            selectedPosition = in.readInt();
            query = in.readString();
        }
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (active ? 1 : 0));
            dest.writeInt(firstVisiblePosition);
            dest.writeInt(selectedPosition);
            dest.writeString(query);
        }

        /**
         * Standard Parcelable factory that Android looks up by the name CREATOR.
         */
        public static final Parcelable.Creator<SearchState> CREATOR = new Parcelable.Creator<SearchState>() {
            @Override
            public SearchState createFromParcel(Parcel in) {
                return new SearchState(in);
            }

            @Override
            public SearchState[] newArray(int size) {
                return new SearchState[size];
            }
        };
    }

    /**
     * Called once per onCreateView. The returned page must supply the list view, the root view and
     * a refresh listener hook.
     */
    protected abstract ListPage createListView(Context contextInit, ViewGroup container);
    /**
     * Called with false whenever the list is frozen and true when unfrozen.
     */
    protected abstract void setRefreshable(boolean enabled);

    public void setAdapter(NotesListAdapter listAdapter) {
        adapter = listAdapter;
    }

    public void setBottomBar(DetailDialogCallback callback) {
        bottomBar = callback;
    }

    /**
     * Ends a pull-to-refresh by calling listFragmentView.refreshList(). This is skipped when the
     * fragment is detached or the page is not built yet.
     */
    public void stopRefreshing() {
        if (!isAttached()) {
            return;
        }
        if (null != listFragmentView) {
            listFragmentView.refreshList();
        }
    }

    /**
     * Does nothing before the view exists. Otherwise it stores the folder as current, loads its
     * notes, and recomputes the swipe widths, since the recycle bin uses a different slider.
     */
    public void showFolder(Folder folder, boolean keepPosition) {
        if (listView == null) {
            return;
        }
        loadFolderNotes(folder, keepPosition);
        updateSwipeThreshold();
    }

    public void scrollToTop() {
        scrollListToTop();
    }

    /**
     * Passes false to the list view, while onPause and closeSwipeMenuIfOpen pass true. The result
     * is whatever the list view reports.
     */
    public boolean closeSwipeMenu() {
        return listView.closeSwipeMenu(false);
    }

    public boolean closeSwipeMenuIfOpen() {
        if (listView.closeSwipeMenu(true)) {
            return true;
        }
        return false;
    }

    public void setOperationListener(NoteChangeListener listener) {
        operationListener = listener;
    }

    /**
     * A non-modal freeze sets no timer. Unfreezing also cancels any pending auto-unfreeze.
     */
    public void setFrozen(boolean freeze) {
        setFrozenWithTimeout(freeze, false);
    }

    /**
     * When the host activity reports low storage, a toast is shown and nothing is written.
     * Otherwise the note is inserted through the content resolver, given the id parsed from the
     * returned URI, and reported with dataSetChanged true and an empty search text.
     */
    public void insertNote(NotesData note) {
        if (context instanceof NotesBaseActivity) {
            if (((NotesBaseActivity)context).isStorageLow()) {
                ToastHelper.showToast(R.string.storage_warning_title, Toast.LENGTH_SHORT);
                return;
            }
        }

        // Converts the note model into provider columns. The id assigned by the provider is read
        // back from the insert URI on the next lines.
        ContentValues newNote = NoteSaver.toContentValues(note);
        final Uri newInsert = context.getContentResolver().insert(NotesProvider.notesFileUri, newNote);
        long noteId = ContentUris.parseId(newInsert);
        note.setNoteId(noteId);
        notifyNoteChanged(note, true, "");
    }

    /**
     * Non-forced, so repeating the current text or passing null causes no reload.
     */
    public void search(String text) {
        setSearchKeyword(text, false);
    }

    /**
     * When visible, the bottom bar is shown with the current item count, and its click runs the
     * animated purge-and-reload. When hidden, that purge-and-reload starts immediately. With a
     * null adapter nothing happens.
     */
    public void setBottomBarVisible(boolean dialogvisible) {
        if (dialogvisible) {
            if (null == adapter) {
                return;
            }
            int count = adapter.getCount();
            bottomBar.showDialogAt(count, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadWithAnimation();
                }
            });
        }else {
            reloadWithAnimation();
        }
    }

    /**
     * Always the animated path. An id not among the visible rows is still deleted, just without
     * animation.
     */
    public void removeNote(long noteId, boolean softDelete) {
        removeNoteAnimated(noteId, softDelete, true);
    }

    /**
     * Writes the top flag asynchronously and reloads once the update callback fires, so the new
     * order comes from a fresh query.
     */
    public void setStarred(boolean top, long noteId) {
        getNotesDao().setTop(top, noteId, new NotesAsyncHelper.UpdateCallback() {
			@Override
			public void onUpdated(int result) {
				reloadList();
			}
		});
    }

    /**
     * Refuses, returning false, in the recycle bin or the calling folder. Otherwise it builds a
     * note from the text in the current folder, hands it to insertNote and returns true, even if
     * insertNote then stops on low storage.
     */
    public boolean searchIfIdle(String text) {
        boolean isInRecycleBin = NotesHelper.isInRecycleBin();
        boolean isInCallingFolder = NotesHelper.isInCallingFolder();
        if (isInRecycleBin || isInCallingFolder) {
            return false;
        }
        NotesData newNote = NoteSaver.buildNote(text, NotesHelper.getCurrentFolder(), null);
        insertNote(newNote);
        return true;
    }

    public boolean clearSearch() {
        return searchIfIdle("");
    }

    public void notifyNoteChanged(NotesData data, boolean dataSetChanged, String searchText) {
        if (operationListener != null) {
            operationListener.onNoteMoved(data, dataSetChanged ,searchText);
        }
    }

    /**
     * Expects "delete_note_id" as a long and optional "soft_delete", which defaults to true. Ids
     * of 0 or less, including the -1 default, are ignored.
     */
    public void handleDeleteResult(Bundle idResult) {
        if (!isAttached()) {
            return;
        }
        if (idResult.containsKey("delete_note_id")) {
            long noteId = idResult.getLong("delete_note_id", -1);
            boolean softDelete = idResult.getBoolean("soft_delete", true);
            if (noteId > 0) {
                removeNote(noteId, softDelete);
            }
        }
    }

    /**
     * Entry point for CursorObserver. While frozen, the change is dropped rather than queued;
     * whoever unfreezes reloads explicitly.
     */
    public void reloadIfNotFrozen() {
        if (frozen) {
            return;
        }
        reloadList();
    }

    /**
     * Idempotent. Any refresh in progress is ended before the list switches to filter mode.
     */
    public void enterEditMode() {
        if (editMode) {
            return;
        }
        editMode = true;
        stopRefreshing();
        if (null != listView) {
            listView.enterFilterMode();
        }
    }

    /**
     * If after leaving filter mode only header and footer children remain, the list is reloaded.
     * In folder id 3, a list with no note rows is replaced by the all-notes folder.
     */
    public void exitEditMode() {
        if (!editMode) {
            return;
        }
        editMode = false;
        if (null != listView) {
            listView.exitFilterMode();
            if (listView.getChildCount() == (listView.getHeaderViewsCount() + listView.getFooterViewsCount())) {
                this.reloadList();
            }
        }
        if (NotesHelper.getCurrentFolder().getId() == 3) {
            if (listView.getChildCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0) {
                this.showFolder(NotesHelper.createAllNotesFolder(NotesApplication.getAppContext()), false);
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** The list's edit mode as the activity sees it. */
    public interface EditController {
        boolean isActive();

        void exit();
    }

    /**
     * Gives callers edit-mode state and exit without exposing the fragment itself; it reads the
     * live editMode field.
     */
    private final EditController editController = new EditController() {
        @Override
        public boolean isActive() {
            return editMode;
        }

        @Override
        public void exit() {
            exitEditMode();
        }
    };

    public EditController getEditController() {
        return editController;
    }

    /**
     * Public path for cursors queried elsewhere; it gets the same observer and close handling as
     * internal reloads.
     */
    public void updateCursor(Cursor cursor, boolean keepPosition) {
        swapCursor(cursor, keepPosition);
    }

    public void setDragEnabled(boolean enabled) {
        if (listView != null) {
            listView.setDragEnabled(enabled);
        }
    }

    /**
     * Sets the swipe distance at which a row starts revealing its buttons, and the maximum swipe,
     * which is that distance plus the slop from resources.
     */
    protected void updateSwipeThreshold() {
        if (listView == null) {
            return;
        }
        int min;
        final Resources res = NotesApplication.getAppContext().getResources();
        if (NotesHelper.isInRecycleBin()) {
            // In the recycle bin the threshold is 70% of the slider drawable's width; a 200 px
            // drawable gives 140.
            min = (int)(res.getDrawable(R.drawable.note_item_delete_restore_slider).getIntrinsicWidth() * 0.7);
        } else {
            String text = res.getText(R.string.delete).toString();
            TextPaint paint = new TextPaint();
            paint.setTextSize(res.getDimension(R.dimen.button_text_size));
            // Elsewhere the threshold is the width of the "delete" label at button text size, plus
            // 68 dp of padding. A 40 px label at density 1.5 gives 40 + 102 = 142. The compound +=
            // truncates the float back to int.
            min =(int)Layout.getDesiredWidth(text, 0,text.length(),paint);
            //extra dencity
            min += 68 * res.getDisplayMetrics().density;
        }
        // Extra pixels allowed past the threshold. With min 142 and slop 20, the maximum is 162.
        int slop = res.getInteger(R.integer.list_item_delete_edge_extra);
        listView.setHorizontalScrollThreshold(min);
        listView.setHorizontalScrollMaxValue(min + slop);
    }

    /**
     * All regular reloads go through queryCompleteListener, which honours the frozen flag.
     */
    public void reloadList() {
        queryList(queryCompleteListener);
    }

    /**
     * Runs a one-time preset tip query only when the saved locale differs from the current one.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        DebugLog.logDebug(TAG + "-onCreate");
        context = getActivity();
        notesDao = new NotesDataManager((Activity) context);
        // read the preset tip
        if (NotesHelper.isLocaleChanged(context.getResources().getConfiguration().locale)) {
            loadPresetTip();
        }
    }

    /**
     * createListView must run first, because initListView and initRefreshListener both read
     * listFragmentView. It also removes this fragment's sync callback from the application's state
     * listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logDebug(TAG + "-onCreateView");
        listFragmentView = createListView(context, container);
        initListView();
        initRefreshListener();
        ((NotesApplication) (getActivity().getApplication())).removeStateListener(getSyncCallback());
        return listFragmentView.getListFragmentView();
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebug(TAG + "onDestroy...");
        super.onDestroy();
    }

    /**
     * Clears all application state listeners and detaches the adapter's cursor before the view
     * goes away.
     */
    @Override
    public void onDestroyView() {
        DebugLog.logDebug(TAG + "onDestroyView...");
        ((NotesApplication) (getActivity().getApplication())).clearStateListeners();
        adapter.swapCursor(null);
        super.onDestroyView();
    }

    /**
     * Closes any open swipe menu so a row is not left half-revealed when the user returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        DebugLog.logDebug(TAG + "onPause...");
        // close swipe menu when onPause
        listView.closeSwipeMenu(true);
    }

    /**
     * Reloads on every resume so changes made elsewhere, such as in a detail screen, appear, and
     * recomputes the swipe widths in case resources changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadList();
        updateSwipeThreshold();
        DebugLog.logDebug(TAG + "onResume...");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.logDebug(TAG + "onStart...");
    }

    /**
     * Ends any visible pull-to-refresh when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopRefreshing();
        DebugLog.logDebug(TAG + "onStop...");
    }

    /**
     * The observer moves first, since registerCursorObserver reads the adapter's existing cursor
     * as the old one. If the list view refuses the new cursor, it is closed here because nothing
     * else holds it.
     */
    protected void swapCursor(Cursor cursor, boolean keepPosition) {
        registerCursorObserver(cursor);
        // we should know when the cursor can not swap, need close it here
        if (!listView.updateCursor(cursor, keepPosition)) {
            // A null or already closed cursor needs no cleanup.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Default query callback. It returns true only when the cursor was handed to the list. Results
     * that arrive while detached or frozen are dropped and false is returned.
     */
    private NotesAsyncHelper.QueryCallback queryCompleteListener = new NotesAsyncHelper.QueryCallback() {
        @Override
        public boolean onQueried(Cursor cursor) {
            if (!isAttached() || frozen) {
                return false;
            }
            if (cursor == null) {
                DebugLog.logMessage(TAG + "-onQueryComplete, cursor is null");
                return false;
            }
            swapCursor(cursor, false);
            return true;
        }
    };

    /**
     * While a row is dragged sideways, focus is cleared and that row's delete buttons are shown.
     * They are hidden again once the swipe settles to idle.
     */
    private HorizontalScrollListView.OnScrollStateChangeListener swipeListener = new HorizontalScrollListView.OnScrollStateChangeListener() {
        @Override
        public void onScrollStart(View parent) {
            View childView = listView.getFocusedChild();
            if (childView != null) {
                childView.clearFocus();
            }
            ListItemView holder = getHolderFromView(parent);
            if (holder != null) {
                holder.setDeleteButtonsLayoutVisible(true);
            }
        }

        @Override
        public void onScrollStateChanged(View parent, int scrollState) {
            if (scrollState == HorizontalScrollListView.SCROLL_STATE_IDLE) {
                ListItemView holder = getHolderFromView(parent);
                if (holder != null) {
                    holder.setDeleteButtonsLayoutVisible(false);
                }
            }
        }
    };

    /**
     * Called after a drag reorder. The drag background is always hidden. Equal from and to
     * positions mean nothing moved; otherwise the cursor range is passed to the data manager.
     */
    private final NotesListAdapter.CursorChangeListener dragListener = new NotesListAdapter.CursorChangeListener() {
        @Override
        public void onCursorRangeChanged(Cursor cursor, int from, int to) {
            listView.hideDragBackground();
            if (from == to) {
                return;// no drag happened. ignore.
            }
            Tracker.reportEvent("drag_note");
            if (null != cursor) {
                notesDao.loadCursorRange(cursor, from, to);
            }
        }
    };

    /**
     * Row button handlers. Each returns early when the row has no bound note. All except the star
     * toggle then play the dismiss animation with dismissItem.
     */
    private final NotesListAdapter.ItemButtonClickListener itemButtonListener = new NotesListAdapter.ItemButtonClickListener() {
        @Override
        public void onItemSelected(int position, final ListItemView item) {
            Tracker.reportEventValue("delete_note", "origin", 1);
            if (item == null || item.getBindNoteData() == null) {
                return;
            }
            NotesData notesData = item.getBindNoteData();
            removeNoteAnimated(notesData.getNoteId(), true, false);
            dismissItem(item, position);
        }

        @Override
        public void onItemChecked(int position, final ListItemView item) {
            if (item == null || item.getBindNoteData() == null) {
                return;
            }
            notesDao.restoreNote(item.getBindNoteData().getNoteId(), null);
            dismissItem(item, position);
        }

        // Sets the favorite flag asynchronously. In edit mode it then forces the same search again
        // to refresh the filtered rows. Unfavoriting a row in folder id 2 animates that row away
        // at once.
        @Override
        public void onItemSelectedChanged(int position, final ListItemView item, boolean isSelected) {
            if (isSelected) {
                Tracker.reportEventValue("star_note", "origin", 1);
            }
            if (item == null || item.getBindNoteData() == null) {
                return;
            }
            notesDao.setFavorite(isSelected, item.getBindNoteData().getNoteId(),
                    new NotesAsyncHelper.UpdateCallback() {
                        @Override
                        public void onUpdated(int result) {
                        	if (isEditMode()) {
                        	    setSearchKeyword(searchText, true);
                        	}
                        }
                    });
            if (!isSelected) {
                if ((NotesHelper.getCurrentFolder().getId() == 2)) {
                    dismissItem(item, position);
                }
            }
        }

        @Override
        public void onItemCheckedChanged(int position, final ListItemView item, boolean isChecked) {
            if (item == null || item.getBindNoteData() == null) {
                return;
            }
            closeSwipeMenu();
            setStarred(isChecked, item.getBindNoteData().getNoteId());
        }

        @Override
        public void onItemLongPressed(int position, final ListItemView item) {
            if (item == null || item.getBindNoteData() == null) {
                return;
            }
            removeNoteAnimated(item.getBindNoteData().getNoteId(), false, false);
            dismissItem(item, position);
        }
    };

    /**
     * With hasAnim true and the note visible, the row is swiped out and collapsed, then the note
     * is moved to the recycle bin or deleted, and the callback reloads and unfreezes. If the note
     * is not visible, or hasAnim is false, the write and reload happen without animation, because
     * callers animate themselves.
     */
    private void removeNoteAnimated(final long noteId, final boolean softDelete, boolean hasAnim) {
        if (hasAnim) {
            if (noteId < 0) {
                return;
            }
            int pos = findPositionByNoteId(noteId);
            if (pos >= 0) {
                int dataPosition = toDataPosition(pos);
                final ListItemView item = getHolderAt(pos);
                if (item == null) {
                    return;
                }
                animateItemOut(item, dataPosition, new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        queryNote(noteId, softDelete, new NotesAsyncHelper.UpdateCallback() {
                            @Override
                            public void onUpdated(int result) {
                                // will trigger query reload, unconditionally
                                reloadList();
                                setFrozen(false);
                            }
                        });
                    }
                });
            } else {
                queryNote(noteId, softDelete, new NotesAsyncHelper.UpdateCallback() {
                    @Override
                    public void onUpdated(int result) {
                        reloadList();
                    }
                });
            }
        } else {
            queryNote(noteId, softDelete, new NotesAsyncHelper.UpdateCallback() {
                @Override
                public void onUpdated(int result) {
                    reloadList();
                }
            });
        }
    }

    /**
     * Negative ids write nothing, so the callback never fires and no reload follows.
     */
    private void queryNote(long noteId, boolean softDelete, NotesAsyncHelper.UpdateCallback listener) {
        if (noteId >= 0) {
            if (softDelete) {
                notesDao.moveToRecycleBin(noteId, listener);
            } else {
                notesDao.deleteNote(noteId, listener);
            }
        }
    }

    /**
     * Moves cursorObserver from the adapter's current cursor to the new one. Any exception is
     * swallowed, so a failed registration only loses automatic reloads.
     */
    private void registerCursorObserver(Cursor cursor) {
        try {
            Cursor oldCursor = adapter.getCursor2();
            if (oldCursor != null && cursorObserver != null) {
                oldCursor.unregisterContentObserver(cursorObserver);
            }
            if (cursor != null && cursorObserver != null) {
                cursor.registerContentObserver(cursorObserver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The current folder is read fresh on each call. Non-empty searchText searches within that
     * folder; otherwise all its notes are queried.
     */
    private void queryList(NotesAsyncHelper.QueryCallback listener) {
        if (notesDao == null) {
            return;
        }
        int folderId = NotesHelper.getCurrentFolder().getId();
        if (!TextUtils.isEmpty(searchText)) {
            notesDao.querySearchNotes(searchText, folderId, listener);
        } else {
            notesDao.queryFolderNotes(folderId, listener);
        }
    }

    /**
     * No listener, so animateItemOut reloads and unfreezes by itself at the end.
     */
    private void dismissItem(final ListItemView item, final int position) {
        animateItemOut(item, position, null);
    }

    /**
     * Freezes modally, so reloads wait and the 2000 ms safety timer starts. The row is swiped out
     * and hidden, then the list animation runs. Its end either hands off to the caller's listener
     * or reloads and unfreezes.
     */
    private void animateItemOut(final ListItemView item, final int position, final SimpleAnimationListener listener) {
        setFrozenWithTimeout(true, true);
        item.animateSwipe(false, new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                item.setHidden(true);
                listView.startListAnimation(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        } else {
                            reloadList();
                            setFrozen(false);
                        }
                    }

                    // Rows up to and including the dismissed one keep their place. With first
                    // visible 0, one header and position 2, children 0 to 3 have their animations
                    // cleared.
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // items up to the dismissed one do not animate
                        int firstVisiblePosition = listView.getFirstVisiblePosition();
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            if (firstVisiblePosition + i <= position + listView.getHeaderViewsCount()) {
                                listView.getChildAt(i).clearAnimation();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The modal flag only matters when freezing. Each modal freeze restarts the 2000 ms timer, and
     * any unfreeze cancels it.
     */
    private void setFrozenWithTimeout(boolean freeze, boolean modal) {
        frozen = freeze;
        setRefreshable(!frozen);
        if (freeze && modal) {
            handler.removeCallbacks(autoUnfreezeTask);
            handler.postDelayed(autoUnfreezeTask, 2 * 1000);
        }
        if (!freeze) {
            handler.removeCallbacks(autoUnfreezeTask);
        }
    }

    /**
     * The position is a child index among the visible rows, not an adapter position. Indexes
     * outside 0 to childCount-1 give null.
     */
    private ListItemView getHolderAt(int wantedPosition) {
        View view;
        // check if wanted position within the range of visible item
        if (wantedPosition < 0 || wantedPosition > listView.getChildCount() - 1) {
            return null;
        }
        view = listView.getChildAt(wantedPosition);
        // parse the view to get the item holder
        return getHolderFromView(view);
    }

    /**
     * Row views may wrap the item. The search follows the first child downward until a view's tag
     * is a ListItemView, and returns null when the chain ends first.
     */
    private ListItemView getHolderFromView(View view) {
        View childView = view;
        Object o;
        while (childView != null) {
            if ((o = childView.getTag()) instanceof ListItemView) {
                return (ListItemView) o;
            }
            if (childView instanceof ViewGroup) {
                childView = ((ViewGroup) childView).getChildAt(0);
            } else {
                childView = null;
            }
        }
        return null;
    }

    /**
     * Saves the folder as current before querying, so later reloads use it. Unlike
     * queryCompleteListener, this callback swaps the cursor even when frozen, and it keeps the
     * scroll position when asked.
     */
    private void loadFolderNotes(Folder folder, boolean keepPosition) {
        if (notesDao == null) {
            return;
        }
        NotesHelper.saveCurrentFolder(new FolderIdName(folder), folder.getTitle());
        final boolean f = keepPosition;
        notesDao.queryFolderNotes(folder.getId(), new NotesAsyncHelper.QueryCallback() {
            @Override
            public boolean onQueried(Cursor cursor) {
                if (!isAttached()) {
                    return false;
                }
                swapCursor(cursor, f);
                return true;
            }
        });
    }

    /**
     * Checks only visible rows and returns the child index of the match, or -1 when the note is
     * off screen.
     */
    private int findPositionByNoteId(long noteId) {
        ListItemView holder;
        int visibleItemCount = listView.getChildCount();
        for (int i = 0; i < visibleItemCount; i++) {
            holder = getHolderAt(i);
            if (holder == null || holder.getBindNoteData() == null) {
                continue;
            }
            if (holder.getBindNoteData().getNoteId() == noteId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts a child index to an adapter data position: index 2 with first visible 5 and one
     * header gives 6. A header row gives a negative result, which is clamped to 0.
     */
    private int toDataPosition(int listPosition) {
        int pos = listPosition + listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    /**
     * Unforced calls with null or the unchanged text stop early. Forced calls re-apply and requery
     * the same text. Otherwise the adapter's highlight filter is updated and the list reloads.
     */
    private void setSearchKeyword(String text, boolean forced) {
        if (!forced && (text == null || TextUtils.equals(text, searchText))) {
            return;
        }
        searchText = text;
        if (adapter != null) {
            adapter.setFilterText(searchText);
        }
        reloadList();
    }

    /**
     * The error is handled on a later handler pass, and only when attached and the code is
     * non-empty. The refresh indicator is ended in every case.
     */
    void onSyncFailed(final String errorCode, final boolean forUserToDisplay) {
        if (isAttached() && !TextUtils.isEmpty(errorCode)) {
            handler.post(() -> handleSyncError(errorCode, forUserToDisplay));
        }
        stopRefreshing();
    }

    /**
     * Some codes open dialogs whether or not the sync was user-started. The "429" code and unknown
     * codes only log, and only when displayErrorMessage is true.
     */
    private void handleSyncError(String errorCode, boolean displayErrorMessage) {
        final boolean silent = !displayErrorMessage;
        if ("1010".equals(errorCode)) {
            NotesHelper.showSyncErrorDialog(getActivity(), null);
        } else if ("1602".equals(errorCode) ||
                "1225".equals(errorCode)) {
            NotesHelper.showResetPasswordDialog(getActivity(), null);
        } else if (TextUtils.equals(errorCode, "429")) {
            if (!silent) {
                LogHelper.logWarning("sync fail, too many requests.");
            }
        } else if (TextUtils.equals(errorCode, "-999")) {
            NotesHelper.showNoWifiDialog(getActivity(), null);
        } else if (!silent) {
            LogHelper.logWarning("sync fail for unkown reason:" + errorCode + ", trace:" + LogHelper.getTraceString());
        }
    }

    /**
     * Offline, the spinner is ended and a toast shown. Online, the shared sync callback is marked
     * as retry pending and added as an application state listener, so an error from this sync is
     * treated as one to show.
     */
    private void pullRefresh() {
        if (!NotesHelper.isNetworkAvailable(context)) {
            stopRefreshing();
            ToastHelper.showToast(R.string.toast_no_internet, Toast.LENGTH_SHORT);
        } else {
            if (!isAttached()) {
                return;
            }
            Tracker.reportEvent("pull_refresh");
            NotesApplication application = (NotesApplication) getActivity().getApplication();
            SyncCallback listener = getSyncCallback();
            listener.setRetryPending(true);
            application.addStateListener(listener);
        }
    }
    
    private void scrollListToTop() {
        if (listView == null || isHidden()) {
            return;
        }
        listView.smoothScrollToPosition(0);
    }

    /**
     * Lazily creates the single callback, so add and remove calls get the same object.
     */
    private SyncCallback getSyncCallback() {
        if (syncCallback == null) {
            syncCallback = new SyncCallback(this);
        }
        return syncCallback;
    }

    /**
     * Held by the application, so it keeps the fragment only through a weak reference. Once the
     * fragment is collected, events are ignored.
     */
    private static class SyncCallback implements NotesApplication.LoadCallback {
        /**
         * Cleared when the fragment is garbage collected. Each callback method checks for that
         * before using it.
         */
        private WeakReference<AbsListFragment> fragmentRef;
        /**
         * Set by pullRefresh. It is passed to onSyncFailed as the display flag and reset after one
         * error, so later errors stay quiet.
         */
        private boolean retryPending = false;

        SyncCallback(AbsListFragment fragment) {
            fragmentRef = new WeakReference<AbsListFragment>(fragment);
        }
        @Override
        public void onCancelled() {
            DebugLog.logDebug("Notes sync cancelled");
            AbsListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.stopRefreshing();
            }
        }
        @Override
        public void onError(String err) {
            DebugLog.logDebug("error code " + err);
            AbsListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Only the first error after a pull-to-refresh is passed as one to display.
            fragment.onSyncFailed(err, retryPending);
            if (retryPending) {
                retryPending = false;
            }
        }

        public void setRetryPending(boolean retry) {
            retryPending = retry;
        }
        @Override
        public void onLoaded() {
            DebugLog.logDebug("Notes sync success");
            AbsListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.stopRefreshing();
        }
    };

    // coalesces cursor change notifications into one reload after 500 ms
    private class CursorObserver extends ContentObserver {
        /**
         * True while a reload is scheduled. Further changes in that window are absorbed, so a
         * burst of notifications gives one reload.
         */
        private boolean reloadPending = false;

        /**
         * Its own Handler is bound to the creating thread, like the fragment's handler.
         */
        public CursorObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        /**
         * Schedules reloadIfNotFrozen 500 ms later. If the list is frozen then, the change is
         * dropped.
         */
        @Override
        public void onChange(boolean selfChange) {
            if (reloadPending) {
                return;
            }
            reloadPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadPending = false;
                    reloadIfNotFrozen();
                }
            }, 500L);
        }
    }

    /**
     * Queries rows whose preset_tip column is 1, reading _id and detail, and passes the cursor to
     * PresetNotesInserter.
     */
    private void loadPresetTip() {
        String where = String.format("( %s = 1)",
                "preset_tip");
        String[] projection = new String[] {
                "_id", "detail"
        };
        notesDao.asyncQueryUri(NotesProvider.notesFileUri, projection, where, null, null, new NotesAsyncHelper.QueryCallback() {

            @Override
            public boolean onQueried(Cursor cursor) {
                // Applies the current locale and font scale to the application resources on the
                // main thread and saves that locale, so the locale check in onCreate no longer
                // fires.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        Configuration config = new Configuration();
                        Resources resources = NotesApplication.getAppContext().getResources();
                        config.locale = resources.getConfiguration().locale;
                        config.fontScale = resources.getConfiguration().fontScale;
                        resources.updateConfiguration(config,resources.getDisplayMetrics());
                        NotesHelper.saveLocale(config.locale);
                    }
                });
                // Runs in the query callback itself, not on the posted main-thread runnable. The
                // callback returns false, as queryCompleteListener does for cursors it does not
                // put into the list.
                PresetNotesInserter presetNotesInserter = new PresetNotesInserter();
                presetNotesInserter.initPresetNotes(cursor);
                return false;
            }
        });

    }

    /**
     * A pull starts a sync permission request. When granted, the sync waits until a device id is
     * either saved or available from the device id agent; otherwise it is deferred until the
     * collector reports one. A denied request ends the spinner.
     */
    private void initRefreshListener() {
        listFragmentView.setOnRefreshListener(new ListPage.RefreshListener() {

            @Override
            public void onRefreshStart() {
                PermissionCheckActivity activity = (PermissionCheckActivity) getActivity();
                new SyncPermissionHelper().requestPermission(activity, new PermissionCheckActivity.PermissionResultCallback() {
                    @Override
                    public void onRequestPermissionsResult(boolean granted) {
                        if (granted) {
                            DeviceIdCollector deviceIdManager = ((NotesApplication) getActivity().getApplication()).getDeviceIdManager();
                            // A saved id or a non-empty agent id lets the sync start now. A failed
                            // id lookup leaves the spinner running.
                            if (deviceIdManager.isDeviceIdSaved()) {
                                pullRefresh();
                            } else {
                                String did = AppLogDeviceIdAgent.getInstance().getDid();
                                if (!TextUtils.isEmpty(did)) {
                                    pullRefresh();
                                } else {
                                    deviceIdManager.setListener(new DeviceIdCollector.DeviceIdCallback() {
                                        @Override
                                        public void onDeviceIdReady() {
                                            pullRefresh();
                                        }
                                        @Override
                                        public void onDeviceIdFailed() {
                                        }
                                    });
                                }
                            }
                        } else {
                            // Same call stopRefreshing makes, which ends the pull when permission
                            // is refused.
                            listFragmentView.refreshList();
                        }
                    }
                });
            }

            @Override
            public void onRefreshEnd() {

            }
        });
    }

    /**
     * Must follow createListView and setAdapter. A row click marks the row selected and checked,
     * then reports its note to the operation listener with the current search text.
     */
    private void initListView() {
        listView = listFragmentView.getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (null == view) {
                    return;
                }

                ListItemView holder = getHolderFromView(view);
                if (holder == null) {
                    return;
                }
                NotesData data = null;
                if ((data = holder.getBindNoteData()) == null) {
                    return;
                }
                view.setSelected(true);
                listView.setItemChecked(position,true);
                notifyNoteChanged(data, false, searchText);

            }

        });
        // Lets the list take focus before its rows, which the requestFocus call below relies on.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        listView.setOnScrollStateChangeListener(swipeListener);
        adapter.setOnItemButtonClickListener(itemButtonListener);
        adapter.setOnCursorChangeListener(dragListener);
        listView.setAdapter(adapter);
        listView.requestFocus();
        // Restores filter mode if the fragment was already in edit mode before its view was
        // rebuilt.
        if (editMode) {
            listView.enterFilterMode();
        }
    }

    /**
     * Freezes modally, purges recycled notes, then swipes every visible row out. Unfreezing comes
     * before reloadList because queryCompleteListener discards results while frozen. If detached,
     * it only unfreezes.
     */
    private void reloadWithAnimation() {
        setFrozenWithTimeout(true, true);
        notesDao.deleteRecycledNotes(new NotesAsyncHelper.UpdateCallback() {
            @Override
            public void onUpdated(int result) {
                if (!isAttached()) {
                    setFrozen(false);
                    return;
                }
                animateAllItems(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setFrozen(false);
                        reloadList();
                    }
                });
            }
        });
    }

    /**
     * Swipes out visible note rows one after another, 50 ms apart, and calls the listener once a
     * row finishes at or after the expected end time.
     */
    public void animateAllItems(final Animation.AnimationListener listener) {
        int childCount = listView.getChildCount();
        // Skips header children still on screen. With one header and first visible 0, the start is
        // child 1. Once scrolled past the header the result is negative and clamped to 0.
        int startIndex = listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        if (startIndex <= 0) {
            startIndex = 0;
        }
        List<ListItemView> visibleHolders = new ArrayList<ListItemView>();
        for (int i = startIndex; i < childCount; i++) {
            ListItemView holder = getHolderAt(i);
            if (holder != null) {
                visibleHolders.add(holder);
            }
        }

        // Stagger between rows and the assumed duration of one swipe.
        long delayMillis = 50;
        long duration = 200;

        // For 4 rows the end is now + 3 × 50 + 200 = now + 350 ms. Only rows finishing at or after
        // this time call the listener.
        long endTime = AnimationUtils.currentAnimationTimeMillis() +
                (visibleHolders.size() - 1) * delayMillis + duration;

        for (int i = 0; i < visibleHolders.size(); i++) {
            final ListItemView item = visibleHolders.get(i);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (item == null) {
                        return;
                    }
                    item.animateSwipe(false,new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Finished rows stay invisible until the following reload rebinds
                            // them.
                            item.getItemViewLayout().setAlpha(0);
                            //in case of the last item animation not completed
                            if (AnimationUtils.currentAnimationTimeMillis() >= endTime) {
                                listener.onAnimationEnd(animation);
                            }
                        }
                    });

                }
            }, i * delayMillis);
        }
    }

    /**
     * Looks through all adapter positions for the note's id. A match whose stored pos equals the
     * given note's pos is left alone; otherwise the list jumps to the top when the match falls
     * within the visible span, or to the match's position.
     */
    public void scrollToNote(NotesData data) {
        if (data == null) {
            return;
        }
        int count = listView.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            NotesData itemData = (NotesData) listView.getItemAtPosition(i);
            // For example, last visible 7, first visible 0 and one header give 6. A match at 3
            // selects 0, and a match at 10 selects 10.
            int visibleChildCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            if (itemData != null && itemData.getNoteId() == data.getNoteId()) {
                if (itemData.getPos() == data.getPos()) {
                    continue;
                }
                if (i < visibleChildCount) {
                    listView.setSelection(0);
                } else {
                    listView.setSelection(i);
                }
            }
        }
    }

}
