/*
 * Shows the notes of the current folder in a drag-sortable list topped by a search header, and
 * switches folders with an optional exit-then-enter animation. onCreateView inflates the page,
 * then wires the list, its drag controller, footer and search header, then prepares the animation
 * cache list. showFolder saves the new current folder and refreshes the title and action bar. It
 * then queries that folder's notes asynchronously; the result goes through swapCursor, which may
 * instead redirect an empty special folder to all notes. Search state gates other work: note
 * inserts are dropped while the search bar animates, and note-change callbacks are delayed while
 * search is active.
 */
package com.mitara.notes.v2.list;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;

import com.mitara.notes.NoteListDragSortController;
import com.mitara.notes.NotesActivity;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.anime.SimpleAnimationListener;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesAsyncHelper;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesDataManager;
import com.mitara.notes.dslv.SidebarDragListener;
import com.mitara.notes.dslv.DragSortListView;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.detail.DetailDialogController;
import com.mitara.notes.v2.folder.Folder;
import com.mitara.notes.v2.folder.FolderIdName;
import com.mitara.notes.v2.widget.SearchBar;
import com.mitara.notes.v2.widget.SearchBarController;
import com.mitara.notes.v2.widget.SearchBarHost;
import com.mitara.notes.widget.IActionBar;
import com.mitara.notes.widget.NoteListViewAnimCache;

import unnamed.BaseFolderController;
import unnamed.FolderActionHandler;
import unnamed.Tracker;

/**
 * Displays a list of notes. 
 */
public class ListFragment extends AbsListFragment {

    /**
     * Inflated in onCreateView; both createListView and loadPresetTip read it, so it must be set
     * before either runs.
     */
    private ListPage listFragmentView;
    /**
     * Null until loadPresetTip runs, which is why showFolder returns early while it is unset.
     */
    private NotesListView listView;
    private IActionBar actionBar;
    /**
     * Built in loadPresetTip; every public search method checks it for null, so calls before
     * onCreateView do nothing.
     */
    private SearchBarController searchBar;
    private SearchBarHost.SearchBarCallback searchBarListener;
    /**
     * Filled in onCreate and used only by onCreateAnimator for the slide distance.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; getSyncCallback casts it
     * back to FolderActionHandler.
     */
    private BaseFolderController presenter;

    private NoteListViewAnimCache animCache;

    /**
     * Returns true only when the current folder id is 2, 3 or 4, the cursor is null or empty, and
     * the list is not in filter mode; showFolder is then called with the all-notes folder without
     * animation, and the caller must not use the cursor it passed.
     */
    private boolean registerCursorObserver(Cursor cursor) {
        boolean registerd = false;
        int currentFolderId = NotesHelper.getCurrentFolder().getId();
        boolean shouldObserverCursor = (currentFolderId == 4 || currentFolderId == 3) || (currentFolderId == 2);
        if (shouldObserverCursor) {
            if (cursor == null || cursor.getCount() == 0) {
                if(!listView.isFilterMode()){
                    // Fall back to all notes when this folder has no notes.
                    Folder folder = NotesHelper.createAllNotesFolder(NotesApplication.getAppContext());
                    showFolder(folder, false);
                    registerd = true;
                }
            }
        }
        return registerd;
    }

    /**
     * Despite its name, it takes a folder id (showFolder passes folder.getId()) and shows that
     * folder's name from NotesHelper as the title.
     */
    public void toDataPosition(int position) {
        if (actionBar != null) {
            setTitle(NotesHelper.getFolderName(context.getApplicationContext(), position));
        }
    }

    /**
     * Must run before swapCursor, since it snapshots the adapter's current rows into animCache for
     * the exit animation.
     */
    private void updateVisibleAnimCache(Cursor cursor) {
        final NotesListView listView = this.listView;
        Cursor dataCursor = this.adapter.getCursor2();
        // Positions are turned into data rows by subtracting header views, then clamped so the
        // count is at least one; e.g. first 0, last 6 and one header give -1 clamped to 0 and 5,
        // so six rows starting at 0.
        int visifirst = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        visifirst = visifirst > 0 ? visifirst : 0;
        int visilast = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        visilast = visilast > visifirst ? visilast : visifirst;
        animCache.setData(dataCursor, visifirst, (visilast - visifirst + 1));
        // The cache is scrolled and animated only when the incoming cursor has rows.
        if (cursor != null && cursor.getCount() > 0) {
            int position = listView.getFirstVisiblePosition();
            final View childView = listView.getChildAt(0);
            int top = 0;
            // Position 0 is used while a header is still the first visible row, else 1; the top
            // offset of the first child keeps the cache aligned pixel-for-pixel with the real
            // list.
            if (position < listView.getHeaderViewsCount()) {
                position = 0;
            } else {
                position = 1;
            }
            if (childView != null) {
                top = childView.getTop();
            }
            animCache.setSelectionFromTop(position, top);
            animCache.startFolderExitAnimation();
        }
    }

    /**
     * Runs from onCreateView after the page is inflated; actionBar and searchBarListener are read
     * here, so setActionBar and setOnSearchBarChangeListener must be called before onCreateView to
     * take effect.
     */
    private void loadPresetTip() {
        listView = listFragmentView.getListView();
        listView.setEnableDragBg(true);
        // Spacer footer below the last note.
        View footerView = new View(context);
        // A 1-pixel-wide footer whose height comes from a dimension resource; it is added as not
        // selectable.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                1,
                (int)getResources().getDimension(R.dimen.note_list_footview_height));
        footerView.setLayoutParams(params);
        listView.addFooterView(footerView, null, false);
        NoteListDragSortController controller = new NoteListDragSortController(listView,
                R.id.linearlayout_detail,
                2,
                0);
        controller.setOnCreateFloatViewListener(floatViewListener);
        controller.setBackgroundColor(Color.TRANSPARENT);

        // The same controller serves as touch listener and float view manager, so drags start from
        // its touch handling.
        listView.setOnTouchListener(controller);
        listView.setFloatViewManager(controller);
        listView.setOnCancelDragListener(cancelDragListener);
        SidebarDragListener eventHandler = new SidebarDragListener(this, listView);
        listView.setDragEventHandler(eventHandler);
        SearchBar searchHeader = new SearchBar(context);
        //when not in search mode, searchheader acts as a button to enter search mode
        searchHeader.createEditText().setFocusable(false);            
        searchHeader.createEditText().setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                v.clearFocus();
                setSearchKeyword("", true);  
                Tracker.reportEvent("search_note");
            }
        });
        listView.addHeaderView(searchHeader.onEditorBlur());
        // The controller gets the same view that was added as the list header, plus the action bar
        // as it is at this point.
        searchBar = new SearchBarController(context, listFragmentView, searchHeader.onEditorBlur(),
                actionBar);       
        searchBar.setOnSearchBarChangeListener(searchBarListener);
    }

    /**
     * Shows the drag background as soon as a dragged row's float view exists; cancelDragListener
     * hides it again.
     */
    private final NoteListDragSortController.OnCreateFloatViewListener floatViewListener 
            = new NoteListDragSortController.OnCreateFloatViewListener() {
        @Override
        public void onFloatViewCreated(View float_view) {
            listView.showDragBackground();
        }
    };

    private final DragSortListView.OnCancelDragListener cancelDragListener = new DragSortListView.OnCancelDragListener() {
        @Override
        public void onCancelDrag() {
            listView.hideDragBackground();
        }
    };

    /**
     * True while the search bar animates or a fragment transaction is running.
     */
    private boolean isSearchBusy() {
        return searchBar.isAnimating() || isTransactionRunning();
    }

    @Override
    protected ListPage createListView(Context context, ViewGroup container) {
        return listFragmentView;
    }

    @Override
    public void swapCursor(final Cursor cursor, final boolean animate) {
        // The empty view is ensured before any cursor is shown.
        ensureEmptyView();
        if (!registerCursorObserver(cursor)) {
            super.swapCursor(cursor, animate);
        } else {
            // On the fallback path the cursor is never given to the adapter, so it is closed here.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void handleDeleteResult(Bundle bundle) {
        super.handleDeleteResult(bundle);
        // The search text is copied into the arguments before the attach check, so when called
        // detached it survives there; onActivityCreated later passes those arguments back here,
        // which runs the search and removes the key.
        String searchText = bundle.getString("search_text", null);
        Bundle localBundle = this.getArguments();
        if (null != localBundle && null != searchText) {
            localBundle.putString("search_text", searchText);
        }
        if (!isAttached()) {
            return;
        }
        if(searchText!=null){
            searchNotes(searchText);
            if (null != localBundle) {
                localBundle.remove("search_text");
            }
        }
    }

    public void getHolderFromView(View view) {
        presenter.showMenu(view);
    }

    @Override
    public void notifyNoteChanged (final NotesData notesData, final boolean isReload, final String searchText) {
        // While search is active the bar switches back to the action bar first, and the superclass
        // handling runs 200 ms later on the search view's handler.
        if (searchBar.isSearchActive()) {
            searchBar.switchToActionBar();
            searchBar.getSearchView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ListFragment.super.notifyNoteChanged(notesData, isReload, searchText);
                }                
            }, 200);
        } else {
            super.notifyNoteChanged(notesData, isReload, searchText);
        }
    }

    @Override
    public void showFolder(final Folder folder, final boolean animate) {
        // Re-selecting the current folder does nothing, and so does any call before loadPresetTip
        // has created the list.
        if (folder.getId() == NotesHelper.getCurrentFolder().getId()) {
            return; //ignore the same folder jump.
        }
        if(listView == null) {
            return;
        }
        setSearchBarVisible(true);
        // The folder is saved before updateActionBar, since that method reads the current folder
        // id to set the new-note button.
        NotesHelper.saveCurrentFolder(new FolderIdName(folder), folder.getTitle());
        updateSwipeThreshold();
        updateActionBar();
        // Ids of 100 or more use the folder's own title; lower ids look the name up by id.
        if(folder.getId() >= 100) {
            setTitle(folder.getTitle());
        } else {
          toDataPosition(folder.getId());
        }
        NotesDataManager manager = new NotesDataManager(listView.getContext());
        manager.queryFolderNotes(folder.getId(),new NotesAsyncHelper.QueryCallback() {
            @Override
            public boolean onQueried(Cursor cursor) {
                // A result that arrives after detaching is dropped and the callback returns false.
                if (!isAttached()) {
                    return false;
                }
                if (animate) {
                    updateVisibleAnimCache(cursor);
                }
                swapCursor(cursor, animate);
                // The enter animation plays only when animating and the new cursor has rows.
                if (animate && cursor != null && cursor.getCount() > 0) {
                    playLayoutAnimation();
                }
                return true;
            }
        });
    }

    @Override
    public void setAdapter(NotesListAdapter adapter) {
        super.setAdapter(adapter);
        // Rows hide their clip while the drag background is shown and show it otherwise.
        adapter.setOnItemSelectionListener(new NotesListAdapter.ItemSelectionListener() {            
            @Override
            public void onSelectionChanged(ListItemView listItemView) {
                PhoneNoteListItemView itemView = (PhoneNoteListItemView) listItemView.getItemViewLayout();
                itemView.setClipVisible(!listView.isDragBgShown());
            }
        });
    }

    public void setActionBar(IActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Writes nothing when there is no search bar or editor. The selection start is stored in
     * firstVisiblePosition and the selection end in selectedPosition, with focus as active and the
     * text as query, under the key "search-state".
     */
    public void saveSearchState(Bundle bundle) {
        SearchState state = null;
        EditText searchView = null;
        if (searchBar != null) {
            searchView = (EditText)searchBar.getSearchBar().getSearchEditor();
        }
        if (null == searchView) {
            return;
        }
        state = new SearchState();
        state.active = searchView.isFocused();
        state.firstVisiblePosition = searchView.getSelectionStart();
        state.selectedPosition = searchView.getSelectionEnd();
        state.query = searchView.getText().toString();
        bundle.putParcelable("search-state", state);
    }

    @Override
    public void insertNote(NotesData note) {
        // Inserts made while search is busy are dropped, not queued.
        if (isSearchBusy()) {
            return;
        }
        super.insertNote(note);
    }

    public void setSearchKeyword(String key, boolean keyboardShow) {
        if (searchBar != null) {
            searchBar.startSearch(keyboardShow, key);
        }
    }

    @Override
    public void setBottomBarVisible(boolean visible) {
        super.setBottomBarVisible(visible);
    }

    public void setTitle(String title) {
        if (actionBar != null) {
            actionBar.setButtonViewText(IActionBar.ButtonID.TITLE, title);
        }
    }

    public void setSearchBarVisible(boolean visible) {
        if (searchBar != null) {
            searchBar.animateClose(visible);
        }
    }

    public void searchNotes(String keyword) {
        setSearchKeyword(keyword, false);
    }

    private void updateActionBar() {
        // Skipped when there is no action bar, the fragment is hidden or in edit mode; the
        // new-note button is disabled only in folder 4.
        if (actionBar == null || isHidden() || isEditMode()) {
            return;
        }
        actionBar.enterState(1, NotesHelper.isInRecycleBin());
        boolean enabled = (NotesHelper.getCurrentFolder().getId() != 4);
        actionBar.setBtnEnable(IActionBar.ButtonID.NEW_NOTE, enabled);
    }

     /**
      * Runs on onStart when visible and whenever the fragment is shown again, so the title, action
      * bar and swipe threshold follow the current folder.
      */
     private void initListView() {
         reloadList();
         updateActionBar();
         updateSwipeThreshold();
     }

     /**
      * Run when the fragment is hidden: it refreshes the page and marks the list inactive, each
      * step guarded so it does nothing before the views exist.
      */
     private void scrollListToTop() {
         if (listFragmentView != null) {
             listFragmentView.refreshList();
         }
         if(listView != null) {
             listView.setListActive(false);
         }
     }

     /**
      * A ViewStub can be inflated only once, so the stub is inflated just when the list has no
      * empty view yet.
      */
     private void ensureEmptyView() {
         if (listView.getEmptyView() == null) {
             ViewStub emptyView = (ViewStub) listFragmentView.getListFragmentView().findViewById(R.id.empty_note_view);
             listView.setEmptyView(emptyView.inflate());
         }
     }

    /**
     * Read only in loadPresetTip, so it must be set before onCreateView.
     */
    public void setOnSearchBarChangeListener(SearchBarHost.SearchBarCallback listener) {
        searchBarListener = listener;
    }

    @Override
    protected void setRefreshable (boolean refreshable) {
        Activity activity = this.getActivity();
        // The flag is forwarded only when the host activity is a NotesActivity; otherwise it is
        // ignored.
        if (activity instanceof NotesActivity) {
            ((NotesActivity)activity).setRefreshable(refreshable);
        }
    }

    @Override
    public boolean closeSwipeMenuIfOpen(){
        // In filter mode the back action is used to restore the search bar and is reported as
        // handled.
        if(listView.isFilterMode()) {
            setSearchBarVisible(true);
            return true;
        } else {
            return super.closeSwipeMenuIfOpen();
        }
    }

    @Override
    public void reloadList() {
        super.reloadList();
        // The title is refreshed after the superclass reload, from the saved current folder.
        setTitle(NotesHelper.getCurrentFolderName(context.getApplicationContext()));
    }

    public void pullRefresh() {
        // Needs setActionBar to have been called; it hides the settings red dot, opens the
        // activity for the action string and sets a pop-up transition.
        actionBar.setBtnRedDotVisible(IActionBar.ButtonID.SETTINGS, View.GONE);
        Intent intent = new Intent();
        intent.setAction("mitara.intent.action.more_view");
        startActivity(intent);
        Activity mainActivity = getActivity();
        if (mainActivity != null) {
            mainActivity.overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
        }
    }

    public void initRefreshListener() {
        if (searchBar != null) {
            searchBar.switchToSearchView();
        }
    }

    public FolderActionHandler getSyncCallback() {
        // The cast holds because onCreate assigns a FolderActionHandler; it returns null before
        // onCreate.
        return (FolderActionHandler) presenter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.logDebug("ListFragment--onActivityCreated");
        Bundle bundle = getArguments();
        // Non-empty arguments are replayed into handleDeleteResult, which now runs while attached
        // and can finish a search saved earlier.
        if (bundle != null && !bundle.isEmpty()) {
            handleDeleteResult(bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBottomBar(new DetailDialogController(context));
        presenter = new FolderActionHandler(context, this);
        presenter.registerObserver();
        displayMetrics = new DisplayMetrics();
        // Screen width is read once here; the slide animators move the view by exactly this width.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Any running transition animator is cancelled and dropped, so only one is live at a time.
        if(mTransactionAnimation != null && mTransactionAnimation.isRunning()){
            mTransactionAnimation.cancel();
        }
        mTransactionAnimation = null;
        // A zero nextAnim and any id other than the two slide ids both yield null, leaving the
        // transition unanimated.
        if(nextAnim == 0){
            return mTransactionAnimation;
        }

        if (R.id.slide_in_from_left == nextAnim) {
            // With a 1080-pixel width, translationX runs from -1080 to 0, sliding the view in from
            // the left edge.
            mTransactionAnimation = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X,new float[] {-displayMetrics.widthPixels,0}).setDuration(getResources().getInteger(R.integer.transit_duration));
            mTransactionAnimation.setInterpolator(new DecelerateInterpolator());
        }else if(R.id.slide_out_to_left == nextAnim){
            mTransactionAnimation = ObjectAnimator.ofFloat(getView(), View.TRANSLATION_X,new float[] {0,-displayMetrics.widthPixels}).setDuration(getResources().getInteger(R.integer.transit_duration));
            mTransactionAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        return mTransactionAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come first, because loadPresetTip and reloadWithAnimation both read
        // listFragmentView and super.onCreateView follows them.
        listFragmentView = (ListFragmentView) LayoutInflater.from(context).inflate(R.layout.fragment_list, container, false);
        loadPresetTip();
        reloadWithAnimation();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unregisterObserver();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logDebug("ListFragment : onHiddenChanged: " + hidden);
        // Hiding resets the list; showing reloads it.
        if (hidden) {
            scrollListToTop();
        } else {
            initListView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.hideMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fragment that starts hidden is set up later by onHiddenChanged instead.
        if (!isHidden()) {
            initListView();
        }
    }

    /**
     * Waits for the next pre-draw so the new rows are laid out, then animates them in.
     */
    private void playLayoutAnimation(){
        final NotesListView list = listView;
        list.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the setup runs only once; alpha 0 hides the rows
                // until the animation starts.
                list.getViewTreeObserver().removeOnPreDrawListener(this);
                list.setAlpha(0.0f);
                AnimationSet set = new AnimationSet(true);
                set.setInterpolator(new DecelerateInterpolator());

                Animation alphaAnim = new AlphaAnimation(0f, 1f);
                alphaAnim.setDuration(200);
                set.addAnimation(alphaAnim);

                // Each row fades in and moves up from 30 pixels below over 200 ms, after a 200 ms
                // start offset.
                Animation transAnim = new TranslateAnimation(0,0,30,0);
                transAnim.setDuration(200);
                set.addAnimation(transAnim);

                set.setStartOffset(200);

                // A delay of 0.25 staggers each row by a quarter of the 200 ms duration, about 50
                // ms apart.
                LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);

                list.setLayoutAnimation(controller);
                list.startLayoutAnimation();
                list.setLayoutAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Alpha returns to 1 when the animation starts, since the per-row
                        // animation now controls visibility.
                        list.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The controller and listener are cleared at the end so later layouts do
                        // not replay the animation.
                        list.setLayoutAnimationListener(null);
                        list.setLayoutAnimation(null);
                    }
                });
                return true;
            }

        });
    }

    /**
     * Gives animCache one invisible header at position 0, which the 0 or 1 positions chosen in
     * updateVisibleAnimCache rely on; an exception from adding it is printed and ignored.
     */
    private void reloadWithAnimation(){
        animCache = (NoteListViewAnimCache) listFragmentView.getListFragmentView().findViewById(R.id.anim_list);
        LayoutInflater mInflater = LayoutInflater.from(getActivity().getApplicationContext());
        View searchHeader = mInflater.inflate(R.layout.list_fragment_search_view, null);
        searchHeader.setVisibility(View.INVISIBLE);
        try {
            animCache.addHeaderView(searchHeader, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
