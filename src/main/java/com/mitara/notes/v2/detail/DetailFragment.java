/*
 * DetailFragment shows one note in a NotesMixedView that carries an inflated header bar and
 * footer, and it keeps the quick format bar, footer background and action bar state in step with
 * the keyboard and edit mode. onCreateView must run first: it assigns the mixedView that
 * createNotesMixedView returns, then calls initNotesMixedView to build the adapter and drag
 * controller. saveState writes the edit position, the text selection and the note id into a
 * Bundle, and restoreEditState reloads the note from the provider by that id. Deleting a note
 * plays one of two animations, hides the list and then reports the note id to the
 * NoteChangeListener.
 */
package com.mitara.notes.v2.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.mitara.notes.anime.SimpleAnimationListener;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.detail.DefaultDetailHeaderView;
import com.mitara.notes.detail.HeaderBar;
import com.mitara.notes.detail.DetailHeaderView;
import com.mitara.notes.detail.DetailTextActionListener;
import com.mitara.notes.detail.DetailViewHolder;
import com.mitara.notes.detail.NotesContentUtils;
import com.mitara.notes.detail.NotesMixedViewItem;
import com.mitara.notes.detail.RecycleBinAnimator;
import com.mitara.notes.rtf.QuickBarManager;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.DeviceUtils;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.DefaultNotesTitleBar;
import com.mitara.notes.widget.IActionBar;
import com.mitara.notes.widget.KeyboardRelativeLayout;
import com.mitara.notes.widget.NoteBackgroundDrawable;
import com.mitara.notes.widget.notespic.NotesMixedView;
import com.mitara.notes.widget.notespic.NotesMixedViewAdapter;
import com.mitara.notes.widget.notespic.NotesPicDragController;
import com.mitara.notes.widget.notespic.QuickInputKeyBoardView;
import com.mitara.notes.widget.notespic.VerticalRepeatDrawable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttInfo;
import unnamed.FolderSelectController;
import unnamed.NoteChangeListener;
import unnamed.NotesTable;
import unnamed.TextInfo;
import unnamed.Tracker;

public class DetailFragment extends NoteDetailFragment {

    /**
     * Set through setActionBar, or defaulted in onCreate when nothing was set before;
     * updateActionBarState does nothing while it is null.
     */
    private IActionBar actionBar;
    private DetailHeaderView headerView;
    private View footerView;
    /**
     * May stay null; both delete animation callbacks check it before reporting.
     */
    private NoteChangeListener fragmentCallback;
    /**
     * Null until initNotesMixedView runs from onCreateView, which is why onStart checks it.
     */
    private NotesMixedViewAdapter adapter2;
    private NotesMixedView mixedView;
    /**
     * Replaced on each showFolderSelector call and null before the first one; notifyNotesChanged
     * returns whichever was built last.
     */
    private FolderSelectController folderSelector;
    /**
     * A child of headerView found by id; the item decorator resets its background along with the
     * footer's.
     */
    private DefaultDetailHeaderView consolHeaderView;
    /**
     * Root view returned from onCreateView; it also hosts the delete animations and the quick
     * input keyboard that onStart looks up.
     */
    private KeyboardRelativeLayout keyboardLayout;

    /**
     * Scales the footer's current height, so it is only useful after layout; for example a height
     * of 101 at scale 1.2 gives 121.2, which the int cast truncates to 121.
     */
    private void adjustFooterHeight(float scale) {
        footerView.setMinimumHeight((int) (footerView.getHeight() * scale));
    }

    /**
     * Shows the note only when the query returns a row, built from the first row; with no row
     * nothing changes. The finally block closes the cursor even if building or showing the note
     * throws.
     */
    private void loadNote(long noteId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(NotesProvider.notesFileUri, NotesTable.getColumnNames(),
                "_id=" + noteId, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                NotesData data = new NotesData(cursor);
                onNoteShown(data);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void adjustHeaderHeight(float scale) {
        headerView.setMinimumHeight((int) (headerView.getHeight() * scale));
    }

    /**
     * Display types 1 and 2 count as rich text. The format bar is shown only if the keyboard is
     * up, or the view is in edit mode on a supported device; otherwise it is hidden. For example,
     * type 2 with the keyboard hidden and no edit mode hides it.
     */
    private void updateRtfFormatState() {
        int rtfDisplayType = NotesContentUtils.getDisplayType(notesData);
        boolean rtfFormat = rtfDisplayType == 2
           || rtfDisplayType == 1;
        if (rtfFormat && (keyboardLayout.isKeyBoardShow() || (mixedView.inEditMode() && DeviceUtils.isSupported(context)))) {
            QuickBarManager.getInstance().setFormatMode(rtfDisplayType);
        } else {
            QuickBarManager.getInstance().hide();
        }
    }

    /**
     * Returns the index of the first attachment in EDIT view mode, or -1 when none is being
     * edited.
     */
    private int findEditPosition() {
        List<AttInfo> infos = mixedView.getAttInfos();
        for (int i = 0; i < infos.size(); ++i) {
            if (infos.get(i).getViewMode() == AttInfo.ViewMode.EDIT) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Edit mode enters state 3 and view mode state 2; the flag is true when the note's folder type
     * is 3. Nothing happens without a note, without an action bar or while the fragment is hidden.
     */
    private void updateActionBarState() {
        if (notesData != null && actionBar != null && !isHidden()) {
            if (mixedView.inEditMode()) {
                actionBar.enterState(3,
                    notesData.getFolderType() == 3);
            } else {
                actionBar.enterState(2,
                    notesData.getFolderType() == 3);
            }
        }
    }

    /**
     * Sends a synthetic ACTION_CANCEL so that any gesture in progress, such as a picture drag,
     * ends before the content is cleared; it then scrolls back to the first item.
     */
    private void resetTouchState() {
        if (mixedView != null) {
            mixedView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0));
            mixedView.setSelection(0);
        }
    }

    /**
     * Drag mode gets a transparent item background. Otherwise each decorated item also resets the
     * header and footer backgrounds from NotesHelper, so all three follow the current theme.
     */
    private NotesMixedViewAdapter.NotesMixedViewItemDecorator itemDecorator =
            new NotesMixedViewAdapter.NotesMixedViewItemDecorator() {

                @Override
                public void decorator(NotesMixedViewItem item) {
                    if (mixedView.inDragMode()) {
                        item.setBackground(new VerticalRepeatDrawable(context,
                            R.drawable.mixed_view_item_bg_transparent));
                    } else {
                        item.setBackground(new VerticalRepeatDrawable(context, NotesHelper.getItemBgRes()));
                        consolHeaderView.setBackgroundResource(NotesHelper.getHeaderBgRes());
                        footerView.setBackgroundResource(NotesHelper.getFooterBgRes());
                    }
                }
            };

    /**
     * Re-evaluates the quick bar after the base class changes the format, since the display type
     * may have changed.
     */
    @Override
    protected void setTextFormat(int textSize) {
        super.setTextFormat(textSize);
        updateRtfFormatState();
    }

    @Override
    public void onStateChanged(int editMode, int oldState, int state) {
        super.onStateChanged(editMode, oldState, state);
        headerView.setCountText(editMode);
    }

    /**
     * Edit state is written only in edit mode; the selection is stored only when the edited item
     * is a TextInfo and the focused view is a TextView. The note id is stored in every case where
     * a note exists, so restoreEditState can reload it.
     */
    public void saveState(Bundle outState) {
        NoteDetailFragment.EditState editState = new NoteDetailFragment.EditState();
        if (mixedView.inEditMode()) {
            editState.atEnd = true;
            editState.attIndex = findEditPosition();
            Object object = adapter2.getItem(editState.attIndex);
            if (object instanceof TextInfo) {
               View v = mixedView.findFocus();
               if (v instanceof TextView) {
                   TextView text = (TextView) v;
                   editState.selectionStart = text.getSelectionStart();
                   editState.selectionEnd = text.getSelectionEnd();
                }
            }
            outState.putParcelable("edit-state", editState);
        }

        if (notesData != null) {
            outState.putLong("notes_id", notesData.getNoteId());
        }
    }

    @Override
    protected void updateNoteFormat(NotesData old, NotesData notesData) {
        super.updateNoteFormat(old, notesData);
        if (notesData != null) {
            headerView.setNoteData(notesData);
        }
    }

    /**
     * Does nothing without a note. A new controller is built on each call, and the listener checks
     * notesData again because hiding the fragment sets it to null while the menu may still be
     * open.
     */
    public void showFolderSelector(View anchor) {
        if (notesData == null) {
            return;
        }

        folderSelector = new FolderSelectController(context, this);
        folderSelector.showMenuAt(notesData.getFolderId());
        folderSelector.setOnFolderSelectedListener(new FolderSelectController.FolderSelectedListener() {

            @Override
            public void onFolderSelected(int folderId) {
                if (notesData == null) {
                    return;
                }

                notesData.setFolderId(folderId);
            }
        });

        folderSelector.showMenu(anchor);
    }

    public void setActionBar(IActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setFragmentCallback(NoteChangeListener fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onLimitChanged(boolean limited) {
        super.onLimitChanged(limited);
    }

    /**
     * Needs mixedView to be assigned first. The drag controller serves as both the float view
     * manager and the touch listener, and setAdapter passes the same adapter to the base class.
     */
    @Override
    protected void initNotesMixedView() {
        super.initNotesMixedView();
        adapter2 = new NotesMixedViewAdapter();
        adapter2.addNotesMixedViewItemDecorator(itemDecorator);
        mixedView.setAdapter(adapter2);
        NotesPicDragController controller = new NotesPicDragController(mixedView, adapter2);
        mixedView.setFloatViewManager(controller);
        mixedView.setOnTouchListener(controller);
        setAdapter(adapter2);
    }

    /**
     * After the base restore, reloads the note whose id saveState stored; bundles without that key
     * leave the view as it is.
     */
    @Override
    public void restoreEditState(Bundle state) {
        super.restoreEditState(state);

        if (state.containsKey("notes_id")) {
            loadNote(state.getLong("notes_id"));
        }
    }

    /**
     * Makes the list visible again, since both delete animations leave it INVISIBLE.
     */
    public void onNoteShown(NotesData note) {
        if (mixedView != null) {
            mixedView.setVisibility(View.VISIBLE);
        }
        super.showNotesByNotesData(note);
    }

    /**
     * Button 0 opens the folder selector and button 2 the format menu; other ids are ignored.
     */
    private HeaderBar.ButtonClickListener headerBarListener =
            new HeaderBar.ButtonClickListener() {

                @Override
                public void onButtonClick(int btnId, View anchor) {
                    switch (btnId) {
                        case 0:
                            showFolderSelector(anchor);
                            break;
                        case 2:
                            showFormatMenu(anchor);
                            break;
                    }

                }

                // Reports the tracker event only when starring, while both starring and unstarring
                // update the note flag.
                @Override
                public void onButtonClickWithFlag(int btnId, View anchor, boolean checked) {
                    if (checked) {
                        Tracker.reportEventValue("star_note", "origin", 2);
                    }
                    setNoteFlag(checked);
                }

            };

    /**
     * A true value plays the DetailViewHolder animation and reports true; false plays the recycle
     * bin animation and reports false. The animating flag is cleared only at the animation's end,
     * but the tracker event is sent right away.
     */
    @Override
    protected void saveNote(boolean updated) {
        if (updated) {
            setAnimating(true);
            DetailViewHolder holder = new DetailViewHolder(keyboardLayout);
            holder.startDeleteAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setAnimating(false);
                    mixedView.setVisibility(View.INVISIBLE);
                    if (fragmentCallback != null && notesData != null) {
                        fragmentCallback.onNoteChanged(notesData.getNoteId(), true);
                    }
                }

            });
        } else {
            setAnimating(true);
            RecycleBinAnimator recycleBinAnim = new RecycleBinAnimator(keyboardLayout);
            recycleBinAnim.playDeleteAnimation(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setAnimating(false);
                    mixedView.setVisibility(View.INVISIBLE);
                    if (fragmentCallback != null && notesData != null) {
                        fragmentCallback.onNoteChanged(notesData.getNoteId(), false);
                    }
                }
            });
        }

        Tracker.reportEventValue("delete_note", "origin", 2);
    }

    /**
     * Returns the current note as is, without reading anything back from the views; null while
     * hidden or before a note is shown.
     */
    public NotesData saveEditedContent() {
        return notesData;
    }

    @Override
    public void resetNoteType() {
        super.resetNoteType();
        updateActionBarState();
    }

    /**
     * Returns the inflated view, so it is null if called before onCreateView.
     */
    @Override
    protected NotesMixedView createNotesMixedView() {
        return mixedView;
    }

    public FolderSelectController notifyNotesChanged() {
        return folderSelector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (actionBar == null) {
            setActionBar(new DefaultNotesTitleBar(context, null));
        }
        setDialogController(new DetailDialogController(context));
    }

    /**
     * Cancels a running transition first. slide_out_to_right moves the view from 0 to the screen
     * width. slide_in_from_right moves it from the width back to 0 and also scales it from 0.933
     * to 1 over 150 ms after a 450 ms delay. Any other non-zero value snaps x to 0 and only
     * scales. A zero nextAnim or a missing view stores and returns null.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim = null;
        if (mTransactionAnimation != null && mTransactionAnimation.isRunning()) {
            mTransactionAnimation.cancel();
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        View view = getView();
        if (nextAnim != 0 && view != null) {
            if (nextAnim == R.id.slide_out_to_right) {
                anim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, new float[] {0, dm.widthPixels});
                anim.setDuration(context.getResources().getInteger(R.integer.transit_duration));
                anim.setInterpolator(new DecelerateInterpolator());
            } else {
                anim = new AnimatorSet();
                if (nextAnim == R.id.slide_in_from_right) {
                    Animator translateIn = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, new float[] {dm.widthPixels, 0.0f});
                    translateIn.setDuration(context.getResources().getInteger(R.integer.transit_duration));
                    translateIn.setInterpolator(new AccelerateDecelerateInterpolator());
                    ((AnimatorSet)anim).playTogether(translateIn);
                } else {
                    view.setX(0.0f);
                }
                // The scale is set up front so the view is not drawn at full size during the 450
                // ms start delay.
                view.setScaleX(0.933f);
                view.setScaleY(0.933f);
                Animator zoomX = ObjectAnimator.ofFloat(view, View.SCALE_X, new float[] {0.933f, 1.0f});
                zoomX.setDuration(150).setStartDelay(450);
                ((AnimatorSet)anim).playTogether(zoomX);
                Animator zoomY = ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[] {0.933f, 1.0f});
                zoomY.setDuration(150).setStartDelay(450);
                ((AnimatorSet)anim).playTogether(zoomY);
            }
        }
        mTransactionAnimation = anim;
        return mTransactionAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching to the container; the fragment returns it as its view.
        keyboardLayout = (KeyboardRelativeLayout) inflater.inflate(R.layout.fragment_detail, container, false);
        mixedView = (NotesMixedView) keyboardLayout.findViewById(R.id.notes_mixed_view);

        headerView = (DetailHeaderView) inflater.inflate(R.layout.mixed_view_header, null, false);
        headerView.setOnHeaderBarButtonClickListener(headerBarListener);
        mixedView.addHeaderView(headerView);
        consolHeaderView = (DefaultDetailHeaderView) headerView.findViewById(R.id.textview_consol_re_layout);
        consolHeaderView.setBackgroundResource(NotesHelper.getHeaderBgRes());

        footerView = inflater.inflate(R.layout.mixed_view_footer, null, false);
        footerView.setBackgroundResource(NotesHelper.getFooterBgRes());
        mixedView.addFooterView(footerView);

        // enlarge header and footer once they are laid out when the text scale is 1.2
        float textSize = NotesHelper.getTextScale();
        // Exact float equality, so only a scale of exactly 1.2F changes the heights; post runs
        // each resize after the view has a measured height.
        if (textSize == 1.2F) {
            headerView.post(() -> adjustHeaderHeight(textSize));
            footerView.post(() -> adjustFooterHeight(textSize));
        }

        // Builds a drag background whose transparent leading part is leadingHeight tall, above
        // item background content that is lastPartHeight tall; both parts are width wide.
        mixedView.setDragBackgroundFactory(new NotesMixedView.DragBackgroundFactory() {
            @Override
            public NoteBackgroundDrawable onCreateDragBackground(int leadingHeight, int lastPartHeight, int width) {
                return new NoteBackgroundDrawable.Builder(context).setHeader(android.R.color.transparent,
                    new Rect(0, 0, width, leadingHeight), leadingHeight).setContent(NotesHelper.getItemBgRes(),
                    new Rect(0, 0, width, lastPartHeight), lastPartHeight).build();
            }
        });

        // While the keyboard is up the footer uses the item background, and hiding the keyboard
        // restores the footer background; both cases re-evaluate the quick bar and relayout the
        // list.
        keyboardLayout.addOnKeyboardStateListener(new KeyboardRelativeLayout.OnKeyboardStateChangeListener() {
            @Override
            public void onKeyBoardShow(int keyboardHeight, int headerHeight) {
                footerView.setBackgroundResource(NotesHelper.getItemBgRes());
                updateRtfFormatState();
                mixedView.requestLayout();
            }

            @Override
            public void onKeyBoardHide() {
                footerView.setBackgroundResource(NotesHelper.getFooterBgRes());
                updateRtfFormatState();
                mixedView.requestLayout();
            }
        });
        initNotesMixedView();

        return keyboardLayout;
    }

    /**
     * The quick bar update is posted, so it runs after this method returns, including the super
     * call below; the action bar is updated only when forceUpdate is set.
     */
    @Override
    public void onEditModeChange(boolean editModel, boolean forceUpdate) {
        new Handler().post(new Runnable(){
            public void run() {
                updateRtfFormatState();
            }
        });
        if (forceUpdate) {
            updateActionBarState();
        }
        super.onEditModeChange(editModel, forceUpdate);
    }

    /**
     * Only hiding is handled: the gesture is cancelled, the list emptied, the note dropped and the
     * input method closed. Showing does nothing here, and the base class is not called.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        DebugLog.logDebug("DetailFragment : onHiddenChanged: " + hidden);
        if (hidden) {
            resetTouchState();
            if (mixedView != null) {
                mixedView.updateAdapterData(new ArrayList<>());
            }
            notesData = null;
            if (context != null) {
                NotesHelper.closeInputMethod(context);
            }
        }
    }

    /**
     * keyboardLayout must already be inflated here. The quick bar is attached to the layout's
     * quick input keyboard, with text actions applied to mixedView.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        QuickInputKeyBoardView quickInputKeyBoard = (QuickInputKeyBoardView) keyboardLayout.findViewById(R.id.quick_input_keyboard);
        QuickBarManager.getInstance().attach(quickInputKeyBoard, new DetailTextActionListener(mixedView));
    }
}
