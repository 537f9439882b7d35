/*
 * Shows a note's mixed content, text and image items held as AttInfo objects in a
 * NotesMixedViewAdapter, as a list with drag-to-reorder, an edit mode and drops of outside text. A
 * per-position height cache drives the pixel-based scrollbar math, the offset of the lined
 * background drawn in drag mode, and the stretching of the bottom adjustable item to the tallest
 * height the view has had. The cache is filled from laid-out children on each scroll and rebuilt
 * from the heights stored in each AttInfo when adapter data changes. Edit mode tracks one editing
 * AttInfo: requestChildEditMode moves a shared length filter and text listener onto it, and
 * exitEditMode merges the list and switches every item to preview. List changes made here go
 * through updateAdapterData, which keeps a trailing text item unless in drag mode and sets each
 * item's view mode before swapping the list in; setTextCounter must come before setAdapter, since
 * hooking up an adapter schedules a text count at once.
 */
package com.mitara.notes.widget.notespic;

import android.content.ClipData;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.detail.NoteStatsCounter;
import com.mitara.notes.detail.NotesMixedViewItem;
import com.mitara.notes.dslv.DragSortItemView;
import com.mitara.notes.dslv.DragSortListView;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.NoteBackgroundDrawable;

import java.util.List;

import unnamed.AttInfo;
import unnamed.BoomTextLauncher;
import unnamed.ImageInfo;
import unnamed.TextInfo;

/**
 * Implements RecyclerListener so recycled rows drop a stretched height, and DropListener so
 * drag-sort drops reorder the adapter's AttInfo list.
 */
public class NotesMixedView extends DragSortListView implements AbsListView.RecyclerListener, DragSortListView.DropListener {
    private static final String TAG = NotesMixedView.class.getSimpleName();

    /**
     * Duration in milliseconds passed to smoothScrollBy for the page up, page down and end keys.
     */
    private static final int SCROLL_DURATION = 200;

    private static final boolean DEBUG_ITEM_HEIGHT = false;
    private static final boolean DEBUG = false;

    private NotesMixedViewAdapter mAdapter;
    private int mTextFormat;

    /**
     * Largest height this view has had; onSizeChanged only ever raises it, so it does not shrink
     * while the view is shorter. layoutChildren stretches content up to it, and drag mode gives
     * the footer this height.
     */
    private int mMinimumContentHeight = 0;

    private NoteBackgroundDrawable mBackgroundDrawable;

    private OnEditModeChangeListener mOnEditModeChangeListener;

    private Context mContext;
    private NoteStatsCounter mTextCounter;

    /**
     * Pixel height per adapter position, covering headers, data items and footers; positions with
     * no entry read as 0. Rebuilt by initItemsHeightCache on data changes and refreshed from
     * visible children on every scroll.
     */
    private SparseIntArray mItemsHeightCache = new SparseIntArray();

    private DragBackgroundFactory mBackgroundFactory;
    private BoomTextLauncher.BoomTextCallback mTextBoomListener;
    private OnSizeChangeListener mOnSizeChangeListener;
    private OnVisibilityChangedListener mOnVisibilityChangedListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    /**
     * Kept so setAdapter can unregister it from the previous adapter.
     */
    private AdapterDataSetObserver mDataSetObserver;
    /**
     * Only the most recently added footer is remembered; drag mode hides and resizes it.
     */
    private View mFooterView;
    private boolean mInDragMode = false;

    private boolean mInEditMode = false;
    /**
     * The one item put in EDIT view mode, compared by identity; null outside edit mode.
     */
    private AttInfo mEditingAttInfo;
    /**
     * A single shared instance, so removeInputFilter can detach exactly the filter that
     * requestChildEditMode attached.
     */
    private LengthFilter mLengthFilter = new LengthFilter();

    private class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Rebuilding the cache needs a measured width, so the work is posted and the runnable
            // reposts itself until the width is positive; if the view is not shown it stops and
            // the cache keeps its old contents.
            super.onChanged();

            post(new Runnable() {
                @Override
                public void run() {
                    if (getMeasuredWidth() <= 0) {
                        if (isShown()) {
                            post(this);
                        }
                    } else {
                        initItemsHeightCache();
                    }
                }
            });

            // Runs on every change, including the direct call from setAdapter, so mTextCounter
            // must already be set.
            mTextCounter.scheduleCount(NotesMixedView.this);
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

    private DetailNoteTextLayout.OnEditTextChangeListener mOnEditTextChangeListener = new DetailNoteTextLayout.OnEditTextChangeListener() {
        @Override
        public void onTextChanged(DetailNoteTextLayout view, Editable s, int start, int before, int count) {
            // Recounts only when the net length changes; replacing 3 characters with 3 others
            // gives count - before = 0 and skips the count.
            if (count - before != 0) {
                mTextCounter.scheduleCount(NotesMixedView.this);
            }
        }
    };

    public NotesMixedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * Sums cached heights for positions startPosition through lastPosition inclusive, adding the
     * divider height before every position except 0. A negative lastPosition counts from the end,
     * so -1 means the last position, and it is clamped to the last position. With cached heights
     * 40, 100, 60 and divider d, (0, 2) gives 200 + 2d. Returns 0 without an adapter or with an
     * empty cache.
     */
    private int getChildrenHeight(int startPosition, int lastPosition) {
        int dividerHeight = getDividerHeight(), lastIndex;
        int childrenHeight = 0;

        ListAdapter adapter = getAdapter();
        if (adapter != null && mItemsHeightCache.size() > 0) {
            if (lastPosition < 0) {
                lastPosition = adapter.getCount() + lastPosition;
            }
            lastIndex = Math.min(lastPosition, adapter.getCount() - 1);
            while (startPosition <= lastIndex) {
                if (startPosition > 0) {
                    childrenHeight += dividerHeight;
                }

                childrenHeight += mItemsHeightCache.get(startPosition);
                startPosition++;
            }
        }

        return childrenHeight;
    }

    /**
     * Returns the layout params height, which may be WRAP_CONTENT or MATCH_PARENT, or 0 when the
     * view or its params are null.
     */
    private int getLayoutParamsHeightSafe(View child) {
        int height = 0;
        if (child != null) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params != null) {
                height = params.height;
            }
        }

        return height;
    }

    /**
     * Builds the drag background once from the factory, passing the summed header heights, the
     * scaled line height and the current width; it stays null without a factory, and
     * resetBackgroundDrawable clears it so the next call rebuilds it.
     */
    private void initBackgroundDrawableIfNeed() {
        if (mBackgroundDrawable == null) {
            int headerHeights = 0;
            int headerViewCount = getHeaderViewsCount();
            for (int i = 0; i < headerViewCount; i++) {
                headerHeights += getHeightForPositionInternal(i);
            }

            int spaceBetweenLines = NotesHelper.getScaledLineHeight(mContext);
            int width = getWidth();

            if (mBackgroundFactory != null) {
                mBackgroundDrawable = mBackgroundFactory.onCreateDragBackground(headerHeights, spaceBetweenLines, width);
            }
        }
    }

    /**
     * Replaces the cache instead of editing it. Header heights are copied from the old cache by
     * position when the old cache has more than i entries, otherwise 0; data heights come from
     * each AttInfo's getIndex, which updateItemsHeightCache writes; footer heights are read fresh
     * from getHeightForPositionInternal.
     */
    private void initItemsHeightCache() {
        SparseIntArray old = mItemsHeightCache;
        mItemsHeightCache = new SparseIntArray();

        int len = getAdapter().getCount();
        int headerViewCount = getHeaderViewsCount();
        int footerViewCount = getFooterViewsCount();

        for (int i = 0; i < headerViewCount; i++) {
            if (old.size() > i) {
                mItemsHeightCache.put(i, old.get(i));
            } else {
                mItemsHeightCache.put(i, 0);
            }
        }

        // Data items that are not AttInfo get no entry and count as 0.
        for (int i = headerViewCount; i < len - footerViewCount; i++) {
            Object info = getAdapter().getItem(i);
            if (info instanceof AttInfo) {
                AttInfo attInfo = (AttInfo) info;
                mItemsHeightCache.put(i, attInfo.getIndex());
            }
        }

        // i counts down from footerViewCount, so index walks the footer positions from len -
        // footerViewCount to len - 1.
        for (int i = footerViewCount; i > 0; i--) {
            int index = len - i;
            mItemsHeightCache.put(index, getHeightForPositionInternal(index));
        }
    }

    /**
     * Installed inside a PauseOnScrollListener; keeps the background offset and the height cache
     * in step with scrolling before passing events on to the client listener given to
     * setOnScrollListener.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The offset is computed before the cache refresh, so it uses the heights recorded on
            // the previous pass.
            offsetBackgroundDrawable();
            updateItemsHeightCache();

            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    private void initView(Context context) {
        setDivider(null);

        mContext = context;
        // Lets editable views inside rows take focus instead of the list keeping it.
        setItemsCanFocus(true);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The wrapper pauses image loading only while flinging (pauseOnScroll false, pauseOnFling
        // true) and forwards every event to mScrollListener.
        PauseOnScrollListener tmpScrollListener = new PauseOnScrollListener(imageLoader, false, true, mScrollListener);
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        if (imageLoader != null) {
            // Resumes the shared loader in case an earlier fling left it paused.
            imageLoader.resume();
        }

        // Goes through superSetOnScrollListener because setOnScrollListener here only stores the
        // client listener.
        superSetOnScrollListener(tmpScrollListener);
        setRecyclerListener(this);
        setDropListener(this);
    }

    /**
     * Appends text to the last item, first adding an empty TextInfo when the last item is not
     * text; does nothing for an empty list or empty text. With an image last and text "abc", a new
     * TextInfo holding "abc" is added and edited with the cursor at 3.
     */
    private void insertTextToLast(String text) {
        List<AttInfo> infos = getAttInfos();
        if (infos == null || infos.size() == 0 || TextUtils.isEmpty(text)) {
            return;
        }

        int count = infos.size();
        AttInfo info = infos.get(count - 1);
        TextInfo lastTextInfo;
        if (!(info instanceof TextInfo)) {
            lastTextInfo = NotesPicDragHelper.createNewTextInfo(mContext, "");
            infos.add(lastTextInfo);
        } else {
            lastTextInfo = (TextInfo) info;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(lastTextInfo.getText().toString()).append(text);
        lastTextInfo.setText(builder);
        // The adapter only needs new data when an item was added; a text change on an existing
        // TextInfo is already in the list.
        if (infos.size() != count) {
            updateAdapterData(infos);
        }
        // The cursor goes to builder.length(), the end of the combined text, and the list then
        // scrolls to that item's data index.
        forceChildEdit(lastTextInfo, builder.length());
        scrollToFocusPosition(infos.indexOf(lastTextInfo));
    }

    /**
     * Finds how far content has scrolled past the top: cached heights through the first visible
     * position minus the first child's bottom edge. With heights 40 and 100, the second row first
     * visible at top -30 and no divider, this gives 140 - 70 = 70. When the sum is 0 no correction
     * is applied.
     */
    private void offsetBackgroundDrawable() {
        int y = getChildrenHeight(0, getFirstVisiblePosition());

        View firstChild = getChildAt(0);
        if (y > 0 && firstChild != null) {
            y -= (firstChild.getTop() + firstChild.getHeight());
        }

        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.offsetContent(y);
        }
    }

    /**
     * Brings the caret line of a focused rich text or image description editor on screen. The line
     * is clamped to maxLines - 1; on the last line the rectangle is extended by one scaled line
     * height so space shows below the caret. The rectangle is shifted by the editor's scrollY
     * before requestRectangleOnScreen.
     */
    private void scrollToFocusedView() {
        View child = findFocus();
        if ((child instanceof RichEditTextView) || (child instanceof DetailNoteImageDesEdit)) {
            TextView textView = (TextView) child;
            int index = textView.getSelectionEnd();
            if (index >= 0) {
                Layout layout = textView.getLayout();
                if (layout != null) {
                    int line = layout.getLineForOffset(index);
                    int lastLine = layout.getLineCount() - 1;
                    Rect r = new Rect();
                    // for max line
                    int maxline = textView.getMaxLines();
                    if (maxline > 0 && line > (maxline - 1)) {
                        line = maxline - 1;
                    }
                    int next = line + 1;
                    if (line == lastLine) {
                        int top = layout.getLineTop(line);
                        int bottom = layout.getLineTop(next) + NotesHelper.getScaledLineHeight(mContext);
                        r.set(0, top, textView.getWidth(), bottom);
                    } else {
                        r.set(0, layout.getLineTop(line), textView.getWidth(), layout.getLineTop(next));
                    }
                    r.offset(0, textView.getScrollY());
                    textView.requestRectangleOnScreen(r);
                }
            }
        }
    }

    /**
     * Writes the height without calling requestLayout; does nothing when the view or its params
     * are null.
     */
    private void setLayoutParamsHeightSafe(View child, int height) {
        if (child != null) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params != null) {
                params.height = height;
            }
        }
    }

    /**
     * Acts only when the editing item's row is currently a child and is a DetailNoteTextLayout;
     * otherwise the selection is left alone.
     */
    private void setSelectionToEnd() {
        NotesMixedViewItem child = findChildByAttInfo(mEditingAttInfo);
        if (child instanceof DetailNoteTextLayout) {
            DetailNoteTextLayout textLayout = (DetailNoteTextLayout) child;
            textLayout.getRichEditTextView().setSelection(mEditingAttInfo.getText().length());
        }
    }

    /**
     * Child i of the visible range is adapter position firstVisible + i. Each height is also
     * stored on its AttInfo through setIndex, where initItemsHeightCache and getLineCount read it
     * back. Any exception, such as a missing adapter, silently ends the pass.
     */
    private void updateItemsHeightCache() {
        try {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                int position = getFirstVisiblePosition() + i;
                int childHeight = child.getHeight();

                mItemsHeightCache.put(position, childHeight);
                Object object = getAdapter().getItem(position);
                if (object instanceof AttInfo) {
                    ((AttInfo) object).setIndex(childHeight);
                }
            }
        } catch (Exception e) {
            // NOP
        }
    }

    /**
     * Remembers the footer so drag mode can hide it and change its height.
     */
    public void addFooterView(View v) {
        mFooterView = v;
        super.addFooterView(v);
    }

    /**
     * Delegates to the text counter; LengthFilter drops typed text when this returns true.
     */
    public boolean checkTooLongContent(int add) {
        return mTextCounter.canAddItem(add);
    }

    /**
     * Extent, offset and range are all in pixels, so the extent is simply the view height.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // Pixels scrolled past the top: cached heights through the first visible position, minus
        // the first child's bottom, plus scrollY. Heights 40, 100, 60 with no divider and position
        // 2 first visible at top -20 give 200 - 40 = 160.
        int offset = 0;
        int position = getFirstVisiblePosition();
        int count = getChildCount();
        if (position >= 0 && count > 0) {
            offset = getChildrenHeight(0, position);

            View firstChild = getChildAt(0);
            offset = offset - (firstChild.getTop() + firstChild.getHeight()) + getScrollY();
        }

        return offset;
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Passing -1 sums every cached position; the absolute scrollY lets the range grow with any
        // overscroll.
        int range = getChildrenHeight(0, -1);
        return range + Math.abs(getScrollY());
    }

    //Dismiss the action menu of DetailNoteTextLayout.
    public void dismissActionMenu() {
        // Rows are DragSortItemView wrappers whose first child is the item view; rows that fail
        // either cast, such as headers or rows whose content is not a DetailNoteTextLayout, are
        // skipped by the catch.
        for (int i = 0; i < getChildCount(); i++) {
            DetailNoteTextLayout child;
            try {
                DragSortItemView v = (DragSortItemView) getChildAt(i);
                child = (DetailNoteTextLayout) v.getChildAt(0);
                if (child == null) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }

            child.dismissActiveSpan();
        }
    }

    // Page up/down and home/end keys scroll the list.
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Page keys scroll by one view height and are consumed on both key down and key up but
        // only move on down. Home and end act on every action of their key. Other keys go to the
        // superclass, and an exception there is reported as not handled.
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_PAGE_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    smoothScrollBy(-getHeight(), SCROLL_DURATION);
                }
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    smoothScrollBy(getHeight(), SCROLL_DURATION);
                }
                return true;
            case KeyEvent.KEYCODE_MOVE_HOME:
                smoothScrollToPosition(0);
                return true;
            case KeyEvent.KEYCODE_MOVE_END:
                // Integer.MAX_VALUE pixels asks for a scroll past any content height, carrying the
                // list to the bottom.
                smoothScrollBy(Integer.MAX_VALUE, SCROLL_DURATION);
                return true;
            default:
                try {
                    return super.dispatchKeyEvent(event);
                } catch (Exception e) {
                    return false;
                }
        }
    }

    /**
     * from and to index the adapter's AttInfo list. A target past the end is clamped to the last
     * index, so with 4 items drop(1, 5) moves item 1 to index 3. Removal happens first, so to is
     * an index into the shortened list.
     */
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        if (mAdapter != null) {
            List<AttInfo> infos = mAdapter.getAttInfos();

            if (infos != null) {
                int cnt = infos.size();
                to = to >= cnt ? cnt - 1 : to;
                AttInfo tmp = infos.remove(from);
                infos.add(to, tmp);
            }
            // Without force, updateAdapterData appends no trailing text item while in drag mode.
            updateAdapterData(infos);
        }
    }

    /**
     * Does nothing if already in drag mode. The footer stays in the layout but invisible, with its
     * height set to mMinimumContentHeight to hold that much space below the items.
     */
    public void enterDragMode() {
        if (!mInDragMode) {
            mInDragMode = true;

            if (mFooterView != null) {
                mFooterView.setVisibility(View.INVISIBLE);

                ViewGroup.LayoutParams layoutParams = mFooterView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = mMinimumContentHeight;
                }
            }

            initBackgroundDrawableIfNeed();

            // Offsetting right away lines the background up with the current scroll position
            // instead of waiting for the next scroll event.
            if (mBackgroundDrawable != null) {
                mBackgroundDrawable.setVisible(true, false);
                offsetBackgroundDrawable();
            }
        }
    }

    /**
     * Needs an adapter. View modes are set only on first entry; calls while already editing do
     * nothing, and the listener is told animate true.
     */
    public void enterEditMode() {
        if (!mInEditMode) {
            mInEditMode = true;

            List<AttInfo> infos = mAdapter.getAttInfos();
            for (AttInfo info : infos) {
                info.setViewMode(info == mEditingAttInfo ? AttInfo.ViewMode.EDIT : AttInfo.ViewMode.NORMAL);
            }

            if (mOnEditModeChangeListener != null) {
                mOnEditModeChangeListener.onEditModeChange(true, true);
            }
        }
    }

    /**
     * Restores the footer to visible and WRAP_CONTENT; the background drawable is hidden but kept
     * for the next drag.
     */
    public void exitDragMode() {
        if (!mInDragMode) {
            return;
        }

        mInDragMode = false;
        if (mFooterView != null) {
            mFooterView.setVisibility(View.VISIBLE);
            setLayoutParamsHeightSafe(mFooterView, LayoutParams.WRAP_CONTENT);
        }

        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setVisible(false, false);
        }
    }

    /**
     * mInEditMode and mEditingAttInfo are cleared first so updateAdapterData assigns PREVIEW to
     * every item instead of EDIT or NORMAL. The list passes through NotesHelper.mergeTextInfos
     * before it is swapped in, and the input method is closed last.
     */
    public void exitEditMode(boolean animated) {
        if (mInEditMode) {
            mInEditMode = false;
            mEditingAttInfo = null;

            List<AttInfo> infos = NotesHelper.mergeTextInfos(mAdapter.getAttInfos());
            for (AttInfo info : infos) {
                info.setViewMode(AttInfo.ViewMode.PREVIEW);
            }
            updateAdapterData(infos);

            if (mOnEditModeChangeListener != null) {
                mOnEditModeChangeListener.onEditModeChange(false, animated);
            }
            NotesHelper.closeInputMethod(mContext);
        }
    }

    /* To find the specified child which displays the same info with param's info */
    public NotesMixedViewItem findChildByAttInfo(AttInfo info) {
        // Searches only rows currently on screen and matches by identity, so an equal but distinct
        // AttInfo is not found; rows that are not DragSortItemView wrappers are skipped.
        for (int i = 0; i < getChildCount(); i++) {
            NotesMixedViewItem child = null;
            try {
                DragSortItemView v = (DragSortItemView) getChildAt(i);
                child = (NotesMixedViewItem) v.getChildAt(0);
            } catch (Exception e) {
                // NOP
                continue;
            }

            if (child != null && child.getAttInfo() == info) {
                return child;
            }
        }

        return null;
    }

    /**
     * Marks the item EDIT and passes {cursor, cursor} to setStyleIds before requesting edit mode
     * through the AttInfo overload.
     */
    public void forceChildEdit(TextInfo info, int cursor) {
        info.setViewMode(AttInfo.ViewMode.EDIT);
        info.setStyleIds(new int[] {cursor, cursor});
        requestChildEditMode(info);
    }

    public List<AttInfo> getAttInfos() {
        return mAdapter.getAttInfos();
    }

    /**
     * Returns -1 for a null info or when no adapter is set, otherwise the adapter's getInfoIndex
     * result.
     */
    public int getInfoPosition(AttInfo info) {
        if (info != null && mAdapter != null) {
            return mAdapter.getInfoIndex(info);
        } else {
            return -1;
        }
    }

    /**
     * Adds up the heights each AttInfo holds in getIndex, as written by updateItemsHeightCache,
     * and divides by the scaled line height, truncating. Items of 120 and 80 pixels with 40-pixel
     * lines give 5. Headers and footers are not counted, and 0 is returned without an adapter.
     */
    public int getLineCount() {
        int lineCount = 0;

        if (mAdapter != null) {
            AttInfo item;
            int childHeight = 0;
            List<AttInfo> infos = mAdapter.getAttInfos();

            for (int i = 0; i < infos.size(); i ++) {
                item = infos.get(i);
                childHeight += item.getIndex();
            }

            lineCount = childHeight / NotesHelper.getScaledLineHeight(mContext);
        }

        return lineCount;
    }

    public boolean inDragMode() {
        return mInDragMode;
    }

    public boolean inEditMode() {
        return mInEditMode;
    }

    /**
     * An empty list counts as empty, as do items holding only whitespace; any ImageInfo makes the
     * content non-empty at once.
     */
    public boolean isContentEmpty() {
        if (mAdapter == null) {
            return true;
        }

        for (AttInfo info : mAdapter.getAttInfos()) {
            if (info instanceof ImageInfo) {
                return false;
            }
            String content = info.getText().toString();
            if (content != null) {
                if (!TextUtils.isEmpty(content.trim())) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void layoutChildren() {
        // After normal layout, the bottom-most visible item the adapter allows to resize is
        // stretched so the items above plus it reach at least mMinimumContentHeight. Skipped in
        // drag mode, where the footer holds that space instead.
        super.layoutChildren();

        if (mAdapter != null && !mInDragMode) {
            int minimumContentHeight = mMinimumContentHeight;
            int childCount = getChildCount();
            int firstVisiblePos = getFirstVisiblePosition();

            // Walks from the last visible row upward and returns at the first adjustable item, so
            // at most one item is adjusted per layout.
            for (int i = childCount - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child instanceof DragSortItemView) {
                    child = ((ViewGroup) child).getChildAt(0);
                } else {
                    continue;
                }

                int position = firstVisiblePos + i;
                // The adapter is asked with a data index, the list position minus the header
                // count.
                if (mAdapter.canAdjustItemHeight(position - getHeaderViewsCount())) {
                    int heightAdjusted = 0;
                    int orgLayoutParamsHeight = getLayoutParamsHeightSafe(child);
                    // With WRAP_CONTENT the cached height of this position is already its natural
                    // height, so the sum runs through position. A fixed height may be a stretch
                    // from an earlier pass, so the natural height is remeasured under WRAP_CONTENT
                    // and added to the heights above.
                    if (orgLayoutParamsHeight == LayoutParams.WRAP_CONTENT) {
                        heightAdjusted = position >= 0 ? getChildrenHeight(0, position) : 0;
                    } else {
                        heightAdjusted = position >= 1 ? getChildrenHeight(0, position - 1) : 0;
                        setLayoutParamsHeightSafe(child, LayoutParams.WRAP_CONTENT);

                        measureItem((View) child.getParent());
                        heightAdjusted += ((View) child.getParent()).getMeasuredHeight();
                    }

                    // The original height is put back so the comparison below sees the height the
                    // child actually has.
                    setLayoutParamsHeightSafe(child, orgLayoutParamsHeight);

                    // Stretch the item so the content fills at least the minimum height, rounded up to whole lines.
                    if (minimumContentHeight > heightAdjusted) {
                        // Example: minimum 1000, natural total 700, row measured at 300 gives 300
                        // + 300 = 600; with 48-pixel lines the remainder 24 rounds it up to 624.
                        heightAdjusted = (minimumContentHeight - heightAdjusted) + ((View) child.getParent()).getMeasuredHeight();

                        int lineInterval = NotesHelper.getScaledLineHeight(mContext);
                        int remainder = heightAdjusted % lineInterval;
                        if (remainder != 0) {
                            heightAdjusted += (lineInterval - remainder);
                        }
                    } else {
                        // Content already fills the minimum, so the item reverts to its natural
                        // height.
                        heightAdjusted = LayoutParams.WRAP_CONTENT;
                    }

                    // requestLayout is called only when the height really changes, which keeps
                    // repeated layout passes from feeding each other.
                    if (getLayoutParamsHeightSafe(child) != heightAdjusted) {
                        setLayoutParamsHeightSafe(child, heightAdjusted);
                        child.requestLayout();
                    }

                    return;
                }
            }
        }
    }

    /**
     * Delegates to DragSortListView; layoutChildren calls it on a row wrapper to measure the
     * item's natural height.
     */
    @Override
    public void measureItem(View view) {
        super.measureItem(view);
    }

    /**
     * Notifies the adapter directly; the data set observer then rebuilds the height cache and
     * schedules a text count.
     */
    public void notifyImageChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Returning true for every non-drop action keeps this view receiving the drag, since a
        // view that declines ACTION_DRAG_STARTED gets no further events for that drag.
        if (DragEvent.ACTION_DROP != event.getAction()) {
            return true;
        }

        ClipData clipData = event.getClipData();
        if (clipData != null) {
            String data = null;
            String fromPkgName = null;

            try {
                // Reads the source package from the clip description extras and converts the clip
                // to text; an exception leaves the data null, so nothing is inserted. Missing
                // extras give a null package, which does not match this app, so such drops go
                // ahead.
                PersistableBundle extras = event.getClipData().getDescription().getExtras();
                fromPkgName = extras != null ? extras.getString("android.content.extra.PACKAGE_NAME", "") : null;
                data = NotesHelper.processClipData(mContext, event.getClipData());
            } catch (Exception e) {
                // NOP
            }

            // Drags started from this app are not handled here.
            if (TextUtils.equals(fromPkgName, mContext.getPackageName())) {
                return false;
            }

            if (!TextUtils.isEmpty(data)) {
                insertTextToLast(data);
            }
        }

        // A drop without ClipData is still reported as handled.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drag background is drawn first, under the list content, with bounds reset to the
        // whole view on each draw.
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            mBackgroundDrawable.draw(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode every key goes to the superclass.
        if (mInEditMode) {
            return super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                // To disable side-navigations among sibling items.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return false;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * A row stretched by layoutChildren would carry its fixed height into whatever position reuses
     * it, so recycled text rows are reset to WRAP_CONTENT. Other rows fail the cast and are
     * ignored.
     */
    public void onMovedToScrapHeap(View view) {
        try {
            DetailNoteTextLayout textLayout = (DetailNoteTextLayout) ((ViewGroup) view).getChildAt(0);
            if (textLayout instanceof DetailNoteTextLayout && getLayoutParamsHeightSafe(textLayout) != LayoutParams.WRAP_CONTENT) {
                setLayoutParamsHeightSafe(textLayout, LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            // NOP
        }
    }

    public void onPause() {
        DebugLog.logDebug(TAG + "-onPause...");
    }

    public void onResume() {
        DebugLog.logDebug(TAG + "-onResume...");
        // Resumes image loading in case the scroll wrapper left the loader paused.
        ImageLoader.getInstance().resume();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // mMinimumContentHeight only grows, keeping the largest height seen. The superclass hears
        // only the first sizing, when oldh is 0.
        mMinimumContentHeight = Math.max(h, mMinimumContentHeight);
        if (oldh == 0) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        // scroll to the focused view when size shrinks
        if (oldh > h) {
            scrollToFocusedView();
        }
        updateScrollStarts();

        if (mOnSizeChangeListener != null) {
            mOnSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Forwards to the callback from setTextBoomListener; does nothing when none is set.
     */
    public void onTextBoom(View view, int span, int step, int slice) {
        if (mTextBoomListener != null) {
            mTextBoomListener.onPositionChanged(view, span, step, slice);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Reports only changes to this view itself, not visibility changes inherited from
        // ancestors.
        if (changedView == this) {
            if (mOnVisibilityChangedListener != null) {
                mOnVisibilityChangedListener.onVisibilityChanged(changedView, visibility);
            }
        }
    }

    /**
     * Request modifying text content for specified NotesMixedViewItem in edit
     * mode
     */
    public void requestChildEditMode(NotesMixedViewItem child) {
        // Attaches the shared length filter, and for text items the text listener, to the new
        // child. The list is then pinned so the child's row keeps its current top, using the
        // adapter index plus the header count, before the AttInfo overload switches the editing
        // item.
        child.addInputFilter(mLengthFilter);
        if (child instanceof DetailNoteTextLayout) {
            ((DetailNoteTextLayout) child).addOnEditTextChangeListener(mOnEditTextChangeListener);
        }
        // setup selection before the child got focus
        setSelectionFromTop(mAdapter.getInfoIndex(child.getAttInfo()) + getHeaderViewsCount(), ((View) child.getParent()).getTop());
        requestChildEditMode(child.getAttInfo());
    }

    /**
     * Request modifying text content for specified attInfo in edit mode
     */
    public void requestChildEditMode(final AttInfo info) {
        // Does nothing when the info is already the editing item. The previous item drops to
        // NORMAL and, if its row is on screen, loses the filter and listener. If edit mode is
        // already on, enterEditMode returns at once, so the new item keeps whatever view mode the
        // caller gave it.
        if (mEditingAttInfo != info) {
            if (mEditingAttInfo != null) {
                mEditingAttInfo.setViewMode(AttInfo.ViewMode.NORMAL);

                NotesMixedViewItem child = findChildByAttInfo(mEditingAttInfo);
                if (child != null) {
                    child.removeInputFilter(mLengthFilter);
                    if (child instanceof DetailNoteTextLayout) {
                        ((DetailNoteTextLayout) child).removeOnEditTextChangeListener(mOnEditTextChangeListener);
                    }
                }
            }
            mEditingAttInfo = info;
            setSelectionToEnd();
            enterEditMode();
        }
    }

    /**
     * The next enterDragMode builds a new drawable from the factory.
     */
    public void resetBackgroundDrawable() {
        mBackgroundDrawable = null;
    }

    /**
     * focusPosition is a data index; the header count is added to get the list position. Posted so
     * it runs after pending layout. An off-screen row is smooth-scrolled to; an on-screen row
     * whose content bottom is below the view is scrolled so that bottom ends one line above the
     * view's bottom, so view height 800, content 300 and 40-pixel lines put its top at 460.
     */
    public void scrollToFocusPosition(final int focusPosition) {
        post(new Runnable() {

            @Override
            public void run() {

                final int firstVisiblePosition = getFirstVisiblePosition();
                final int firstDataVisiblePosition = focusPosition + getHeaderViewsCount();

                View child = getChildAt(firstDataVisiblePosition - firstVisiblePosition);
                if (child == null) {
                    smoothScrollToPosition(firstDataVisiblePosition);
                } else {

                    int childHeight = child.getHeight();
                    // Prefers the item's content height, falling back to the row height when the
                    // row is not a wrapped NotesMixedViewItem.
                    try {
                        childHeight = ((NotesMixedViewItem) ((DragSortItemView) child).getChildAt(0)).getContentHeight();
                    } catch (Exception e) {
                        // NOP
                    }
                    if ((child.getTop() + childHeight) > getHeight()) {
                        int offset = getHeight() - childHeight - NotesHelper.getScaledLineHeight(getContext());
                        smoothScrollToPositionFromTop(firstDataVisiblePosition, offset);
                    }
                }
            }
        });
    }

    /**
     * The adapter must be a NotesMixedViewAdapter, since it is cast. The observer moves from the
     * old adapter to the new one and is run once at once, so the height cache and text count start
     * from the new data.
     */
    public void setAdapter(ListAdapter adapter) {
        ListAdapter oldAdapter = getAdapter();

        if (oldAdapter != null && mDataSetObserver != null) {
            oldAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = (NotesMixedViewAdapter) adapter;
        super.setAdapter(adapter);

        ListAdapter newAdapter = getAdapter();

        if (newAdapter != null) {
            mDataSetObserver = new AdapterDataSetObserver();
            newAdapter.registerDataSetObserver(mDataSetObserver);
            mDataSetObserver.onChanged();
        }
    }

    public void setDragBackgroundFactory(DragBackgroundFactory factory) {
        mBackgroundFactory = factory;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener l) {
        mOnEditModeChangeListener = l;
    }

    /**
     * Stores the client listener only; the installed PauseOnScrollListener wrapper keeps receiving
     * events and forwards them through mScrollListener.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        mOnSizeChangeListener = listener;
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener l) {
        mOnVisibilityChangedListener = l;
    }

    public void setTextBoomListener(BoomTextLauncher.BoomTextCallback l) {
        mTextBoomListener = l;
    }

    public void setTextCounter(NoteStatsCounter textCounter) {
        mTextCounter = textCounter;
    }

    /**
     * Installs a listener on the superclass directly, replacing the wrapper set up in initView.
     */
    public void superSetOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    public void updateAdapterData(List<AttInfo> infos) {
        updateAdapterData(infos, false);
    }

    /**
     * Outside drag mode, or when forced, the list is made to end with a text item: an empty
     * TextInfo is appended when the list is empty or its last item is of image type. The caller's
     * list is changed in place and then swapped into the adapter.
     */
    public void updateAdapterData(List<AttInfo> infos, boolean force) {
        if (force || (!inDragMode())) {
            if (infos.size() > 0) {
                AttInfo lastInfo = infos.get(infos.size() - 1);
                if (lastInfo != null && lastInfo.getType() == NotesPicDragHelper.Type.IMAGE) {
                    infos.add(NotesPicDragHelper.createNewTextInfo(mContext, ""));
                }
            } else {
                infos.add(NotesPicDragHelper.createNewTextInfo(mContext, ""));
            }
        }
        // View modes follow the edit state: EDIT for the editing item and NORMAL for the rest
        // while editing, PREVIEW otherwise.
        for (AttInfo info : infos) {
            if (mInEditMode) {
                info.setViewMode(info == mEditingAttInfo ? AttInfo.ViewMode.EDIT : AttInfo.ViewMode.NORMAL);
            } else {
                info.setViewMode(AttInfo.ViewMode.PREVIEW);
            }
        }
        mAdapter.swapDatas(infos);
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // Recognizing the background drawable lets its invalidations redraw this view.
        return who == mBackgroundDrawable || super.verifyDrawable(who);
    }

    /**
     * Limits edits through the text counter, measuring changes in code points.
     */
    private class LengthFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int startIndex, int endIndex, Spanned dest, int dstart, int dend) {
            // The net change is inserted code points minus replaced ones; replacing "ab" with
            // "xyz" gives 1. Net deletions are accepted without a check. Into a non-empty field
            // the input is dropped when checkTooLongContent returns true; into an empty one the
            // check still runs but the input is kept. Any exception keeps the input.
            try {
                String newAddContent = source.subSequence(startIndex, endIndex).toString();
                String originalContent = dest.subSequence(dstart, dend).toString();
                int mIndex = NotesHelper.countCodePoints(newAddContent) - NotesHelper.countCodePoints(originalContent);
                if (mIndex < 0) {
                    return null;
                }

                if (dest.length() > 0) {
                    if (checkTooLongContent(mIndex)) {
                        return "";
                    } else {
                        return null;
                    }
                } else {
                    checkTooLongContent(mIndex);
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

    }

    /**
     * Supplies the lined drawable shown behind items in drag mode; the arguments are the summed
     * header heights, the scaled line height and the view width.
     */
    public interface DragBackgroundFactory {
        NoteBackgroundDrawable onCreateDragBackground(int headerHeight, int interval, int width);

    }

    /**
     * animate is true on entering, and on leaving it is the value passed to exitEditMode.
     */
    public interface OnEditModeChangeListener {
        void onEditModeChange(boolean inEditMode, boolean animate);

    }

    /**
     * Receives every size change, after mMinimumContentHeight and the scroll starts are updated.
     */
    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);

    }

    /**
     * Called only for visibility changes of this view itself.
     */
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(View changedView, int visibility);
    }


    /** The note's format (0 plain, 1 rich text, 2 markdown); items and key handling read it. */
    public int getTextFormat() {
        return mTextFormat;
    }

    public void setTextFormat(int format) {
        mTextFormat = format;
    }
}
