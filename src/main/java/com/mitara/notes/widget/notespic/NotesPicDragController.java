/*
 * Drives drag-to-reorder of image items in a NotesMixedView. startDragPosition accepts a touch
 * only on an IMAGE item and records that item and the raw touch point. startDrag then enters drag
 * mode and swaps in a list where each composite text item is split into one ParagraphTextInfo per
 * laid-out line. On the next pre-draw it shrinks the image row and hands over to the base drag.
 * When the float view is destroyed, onDragEnd merges mergeable neighbours back into text items and
 * keeps the scroll position through SparseIntArray position maps. It then plays a stretch
 * animation before leaving drag mode. The single shared animator's running state blocks new drags
 * and makes onTouch consume move events.
 */
package com.mitara.notes.widget.notespic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.mitara.notes.base.R;
import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.dslv.DragSortController;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.SpanUtils;
import com.mitara.notes.widget.notespic.NotesPicDragHelper.Type;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttInfo;
import unnamed.ImageInfo;
import unnamed.ParagraphTextInfo;
import unnamed.TextInfo;
import unnamed.Tracker;

/**
 * Removal is switched off in the constructor, so dragging only reorders items.
 */
public class NotesPicDragController extends DragSortController {
    private static final boolean DEBUG = false;
    private Bitmap mFloatBitmap;
    private ImageView mImageView;
    /**
     * Both positions stay -1 until the float view is created and destroyed; onDragEnd compares
     * them to pick the scroll target.
     */
    private int mDragPosition;
    private int mDragEndPosition;
    private NotesMixedViewAdapter mAdapter;
    private NotesMixedView mDslv;
    private DetailNoteImageLayout.ImageLayoutAnimator mDetailNoteImageLayoutAnimator;
    /**
     * Set by startDragPosition; startDrag finds the dragged image in the split list by reference
     * identity against this item.
     */
    private AttInfo mTouchData;
    private float mTouchRawX;
    private float mTouchRawY;

    public NotesPicDragController(NotesMixedView dslv, NotesMixedViewAdapter adapter) {
        super(dslv, R.id.drag, 3, 0);
        this.mDragPosition = -1;
        this.mDragEndPosition = -1;
        this.mDetailNoteImageLayoutAnimator = new DetailNoteImageLayout.ImageLayoutAnimator();
        setRemoveEnabled(false);
        this.mDslv = dslv;
        this.mAdapter = adapter;
    }

    /**
     * The list's context is cast to Activity, so it must be one; focus is cleared and the keyboard
     * hidden before the rows are replaced.
     */
    private void beforeDrag() {
        Activity activity = (Activity) this.mDslv.getContext();
        View currentFocusView = activity.getCurrentFocus();
        if (currentFocusView != null) {
            currentFocusView.clearFocus();
        }
        NotesHelper.postHideKeyboard(currentFocusView);
    }

    /**
     * Drops the last item when its text is empty; an empty list is returned unchanged.
     */
    private List<AttInfo> getAttInfosTrimEmpty() {
        List<AttInfo> result = this.mAdapter.getAttInfos();
        if (result.size() > 0) {
            int emptyIndex = result.size() - 1;
            if (TextUtils.isEmpty(result.get(emptyIndex).getText())) {
                result.remove(emptyIndex);
            }
        }
        return result;
    }

    /**
     * Rebuilds normal items from the drag list. Each entry becomes a TextInfo copy carrying text,
     * type and, for text items, alignment and checked state. An entry that is not mergeable with
     * its predecessor starts a new result item (an image keeps its own object); otherwise its text
     * is appended to the last result item. index maps each drag position to its result position;
     * for example, if entries 1 and 2 merge into entry 0, drag positions 0, 1 and 2 all map to 0.
     */
    private List<AttInfo> makeDataListFromDragList(Context context, List<AttInfo> dragData, SparseIntArray index) {
        List<AttInfo> result = new ArrayList();
        int len = dragData.size();
        int index2;
        for (index2 = 0; index2 < len; index2++) {
            AttInfo preAtt;
            AttInfo nextAtt;
            if (index2 > 0) {
                preAtt = dragData.get(index2 - 1);
            } else {
                preAtt = null;
            }
            AttInfo curAtt = dragData.get(index2);
            TextInfo temp = new TextInfo(context, curAtt.getText());
            temp.applyType(curAtt.getType());
            if (curAtt instanceof TextInfo) {
                TextInfo textInfo = (TextInfo) curAtt;
                temp.setAlignment(textInfo.getLayoutType());
                temp.setChecked(textInfo.isChecked());
            }
            if (index2 < len - 1) {
                nextAtt = dragData.get(index2 + 1);
            } else {
                nextAtt = null;
            }
            // A paragraph uses its stored spannable when it is last or mergeable with the next
            // entry.
            if ((nextAtt == null || curAtt.isMergeableWith(nextAtt)) && (curAtt instanceof ParagraphTextInfo)) {
                temp.setText(((ParagraphTextInfo) curAtt).getSpannable());
            }
            if (preAtt == null || !preAtt.isMergeableWith(curAtt)) {
                if (curAtt instanceof ImageInfo) {
                    result.add(curAtt);
                } else {
                    result.add(temp);
                }
                index.put(index2, result.size() - 1);
            } else {
                boolean reduceHeight = false;
                // The casts throw unless both entries are ParagraphTextInfo; the exception is
                // caught, reduceHeight stays false and the text is appended with no newline.
                try {
                    reduceHeight = ((ParagraphTextInfo) curAtt).getKind() != ((ParagraphTextInfo) preAtt).getKind();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AttInfo preItem = result.get(result.size() - 1);
                SpannableStringBuilder preText = new SpannableStringBuilder(preItem.getText());
                // Kind holds the source index set during splitting, so different kinds mean the
                // lines came from different original items and need a newline between them.
                if (reduceHeight) {
                    preText.append("\n");
                }
                SpanUtils.appendWithSpans(preText, temp.getText());
                preItem.setText(preText);
                index.put(index2, result.size() - 1);
            }
        }
        return result;
    }

    /**
     * Splits text for dragging. Non-composite items pass through unchanged. A composite TextInfo
     * is bound to an offscreen inflated row and measured, so its RichEditTextView has a Layout;
     * each layout line then becomes a ParagraphTextInfo cut at that line's start and end. index
     * maps each original position to the first split position it produced; for example, [text with
     * 3 lines, image] gives lines at 0 to 2, the image at 3, and index {0:0, 1:3}.
     */
    private List<AttInfo> makeDragListFromDataList(Context context, SparseIntArray index) {
        List<AttInfo> attInfos = getAttInfosTrimEmpty();
        DetailNoteTextLayout mVirtualItem = (DetailNoteTextLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.mixed_view_rich_edit_view_item, null, false);
        RichEditTextView real = (RichEditTextView) mVirtualItem.findViewById(R.id.list_rtf_view);
        List<AttInfo> result = new ArrayList();
        int len = attInfos.size();
        for (int i = 0; i < len; i++) {
            AttInfo curAtt = attInfos.get(i);
            if (!curAtt.isComposite()) {
                result.add(curAtt);
                // Only the first entry for an original item is recorded, because indexOfKey is
                // checked first.
                if (index.indexOfKey(i) < 0) {
                    index.put(i, result.size() - 1);
                }
            } else if (curAtt instanceof TextInfo) {
                int j;
                TextInfo textInfo = (TextInfo) curAtt;
                mVirtualItem.setAttInfo(textInfo);
                this.mDslv.measureItem(mVirtualItem);
                Spannable spannable = textInfo.getText();
                Layout layout = real.getLayout();
                for (j = 0; j < layout.getLineCount(); j++) {
                    int start = layout.getLineStart(j);
                    int end = layout.getLineEnd(j);
                    ParagraphTextInfo paragraph = new ParagraphTextInfo(context, new SpannableStringBuilder(""));
                    SpannableStringBuilder builder = new SpannableStringBuilder(spannable.subSequence(start, end));
                    paragraph.setText(builder);
                    paragraph.setSpannable(builder);
                    paragraph.applyType(textInfo.getType());
                    paragraph.setAlignment(textInfo.getLayoutType());
                    paragraph.setChecked(textInfo.isChecked());
                    // Marks every line with its source index i, which makeDataListFromDragList
                    // reads when joining lines back together.
                    paragraph.setKind(i);
                    result.add(paragraph);
                    if (index.indexOfKey(i) < 0) {
                        index.put(i, result.size() - 1);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The first visible position and its top offset are read before the data is swapped, because
     * the swap changes both.
     */
    private void onDragEnd(final View floatView) {
        if (this.mAdapter != null && this.mDslv.inDragMode()) {
            int headerCount = this.mDslv.getHeaderViewsCount();
            int position = this.mDslv.getFirstVisiblePosition();
            int offset = this.mDslv.getChildAt(0).getTop();
            int textHeight = NotesHelper.getScaledLineHeight(this.mDslv.getContext());
            SparseIntArray index = new SparseIntArray();
            this.mDslv.updateAdapterData(makeDataListFromDragList(this.mDslv.getContext(), this.mAdapter.getAttInfos(), index), true);
            this.mAdapter.notifyDataSetChanged();
            if (position >= headerCount) {
                // SparseIntArray.get returns 0 for a missing key. Example: with 1 header and first
                // visible position 3, drag position 2 is looked up and its merged position plus 1
                // is used.
                position = index.get(position - headerCount) + headerCount;
                // Near the top, within two scaled line heights, the selection depends on the drag.
                // For example, from 4 to 5 (a move of 1) the row stays at position, while from 4
                // to 8, or any upward move, it becomes position + 1.
                if (((float) Math.abs(offset)) < ((float) textHeight) * 2.0f) {
                    if (this.mDragEndPosition - this.mDragPosition > 2) {
                        this.mDslv.setSelection(position + 1);
                    } else if (this.mDragEndPosition <= this.mDragPosition) {
                        this.mDslv.setSelection(position + 1);
                    } else {
                        this.mDslv.setSelection(position);
                    }
                } else {
                    this.mDslv.setSelectionFromTop(position, offset);
                }
            }
            // The listener removes itself so it runs once; returning false cancels this frame's
            // draw while the drop animation or exit begins.
            this.mDslv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    NotesPicDragController.this.mDslv.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (floatView != null) {
                        NotesPicDragController.this.playImageDropAnim(floatView);
                    } else if (NotesPicDragController.this.mAdapter != null) {
                        NotesPicDragController.this.mDslv.exitDragMode();
                        NotesPicDragController.this.mAdapter.notifyDataSetChanged();
                    }
                    return false;
                }
            });
            // The drag_image event is reported only when the image ends at a position different
            // from where it started.
            if (floatView != null) {
                AttInfo att = (AttInfo) floatView.getTag();
                if (att != null) {
                    int curPosition = this.mDslv.getInfoPosition(att);
                    if (curPosition >= 0 && this.mDragPosition >= 0 && curPosition != this.mDragPosition) {
                        Tracker.reportEvent("drag_image");
                    }
                }
            }
        }
    }

    /**
     * Finds the dropped image's row by its AttInfo. If no row is visible, the image mode goes back
     * to NORMAL and drag mode ends at once; otherwise drag mode ends when the stretch animation
     * finishes.
     */
    private void playImageDropAnim(View floatView) {
        View child = null;
        AttInfo detailImageView = null;
        if (floatView != null) {
            detailImageView = (AttInfo) floatView.getTag();
            child = this.mDslv.findChildByAttInfo(detailImageView);
        }
        if (child == null) {
            if (detailImageView != null) {
                ((ImageInfo) detailImageView).setImageMode(ImageInfo.ImageMode.NORMAL);
            }
            if (this.mAdapter != null) {
                this.mDslv.exitDragMode();
                this.mAdapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        DetailNoteImageLayout detailImageLayout = (DetailNoteImageLayout) child.findViewById(R.id.detail_note_image_layout);
        if (detailImageLayout.getAttInfo() != null) {
            this.mDetailNoteImageLayoutAnimator.playStretchAnimation(detailImageLayout, new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    NotesPicDragController.this.mDslv.exitDragMode();
                    NotesPicDragController.this.mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shrinks the image row before the real drag starts. The row index adds the headers and
     * subtracts the first visible position; when no row is found, drag mode is left straight away.
     */
    private void playShrinkAnimOnDragImageItem(final int position, final int x, final int y) {
        int firstPosition = this.mDslv.getFirstVisiblePosition();
        View child = this.mDslv.getChildAt((this.mDslv.getHeaderViewsCount() + position) - firstPosition);
        if (child != null && position <= this.mDslv.getCount()) {
            DetailNoteImageLayout detailImageLayout = (DetailNoteImageLayout) child.findViewById(R.id.detail_note_image_layout);
            if (detailImageLayout.getAttInfo() != null) {
                int initialH = detailImageLayout.getHeight();
                // The target is two scaled lines, capped at one pixel below the current height;
                // for example, a line height of 40 and an image 60 high give 80, which is capped
                // to 59.
                int targetH = NotesHelper.getScaledLineHeight(this.mDslv.getContext()) * 2;
                if (targetH >= initialH) {
                    targetH = initialH - 1;
                }
                int initialW = detailImageLayout.getWidth();
                int targetW = detailImageLayout.getWidth();
                // The width changes only when getTextFormat returns 1, losing half of the image
                // content width.
                if (this.mDslv.getTextFormat() == 1) {
                    targetW -= detailImageLayout.findViewById(R.id.image_content).getWidth() / 2;
                }
                this.mDetailNoteImageLayoutAnimator.setValue(initialW, targetW, initialH, targetH);
                this.mDetailNoteImageLayoutAnimator.playShrinkAnimation(detailImageLayout, new AnimatorListenerAdapter() {
                    private boolean isCanceled;

                    // Android calls onAnimationEnd after onAnimationCancel, so the flag turns a
                    // cancelled shrink into an ended drag instead of a started one; it is cleared
                    // for reuse.
                    public void onAnimationEnd(Animator animation) {
                        if (this.isCanceled) {
                            this.isCanceled = false;
                            NotesPicDragController.this.onDragEnd(null);
                        } else if (!NotesPicDragController.super.startDrag(position + NotesPicDragController.this.mDslv.getHeaderViewsCount(), x, y)) {
                            NotesPicDragController.this.onDragEnd(null);
                        }
                    }

                    public void onAnimationCancel(Animator animation) {
                        this.isCanceled = true;
                    }
                });
                return;
            }
            return;
        }
        this.mDslv.exitDragMode();
        this.mAdapter.notifyDataSetChanged();
    }

    public void clearAnimation() {
        if (this.mDetailNoteImageLayoutAnimator != null && this.mDetailNoteImageLayoutAnimator.isRunning()) {
            this.mDetailNoteImageLayoutAnimator.end(false);
        }
    }

    public boolean isDropAnimationRunning() {
        return this.mDetailNoteImageLayoutAnimator != null && this.mDetailNoteImageLayoutAnimator.isRunning();
    }

    /**
     * Snapshots the visible row into a bitmap, kept before the drawing cache is switched off. The
     * row is hidden so only the float view shows. The ImageView is reused across drags, and its
     * tag holds the image's AttInfo (null for non-image rows) for onDragEnd and the drop
     * animation.
     */
    public View onCreateFloatView(int position) {
        ViewGroup item = (ViewGroup) this.mDslv.getChildAt((this.mDslv.getHeaderViewsCount() + position) - this.mDslv.getFirstVisiblePosition());
        if (item == null) {
            return null;
        }
        this.mDragPosition = position;
        View playout = item.getChildAt(0);
        item.setBackground(null);
        item.setDrawingCacheEnabled(true);
        Bitmap bm = item.getDrawingCache();
        if (bm == null) {
            return null;
        }
        this.mFloatBitmap = Bitmap.createBitmap(bm);
        item.setDrawingCacheEnabled(false);
        if (this.mImageView == null) {
            this.mImageView = new ImageView(this.mDslv.getContext());
        }
        this.mImageView.setPadding(0, 0, 0, 0);
        this.mImageView.setImageBitmap(this.mFloatBitmap);
        this.mImageView.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), item.getHeight()));
        this.mImageView.setTag(playout instanceof DetailNoteImageLayout ? ((DetailNoteImageLayout) playout).getAttInfo() : null);
        item.setVisibility(View.INVISIBLE);
        return this.mImageView;
    }

    /**
     * Records where the drop landed before onDragEnd reads it. The bitmap was set by
     * onCreateFloatView and is recycled here, after the view releases it.
     */
    public void onDestroyFloatView(View floatView, int position) {
        this.mDragEndPosition = position;
        onDragEnd(floatView);
        if (floatView != null) {
            ((ImageView) floatView).setImageDrawable(null);
        }
        this.mFloatBitmap.recycle();
        this.mFloatBitmap = null;
    }

    public void onDragFloatView(View floatView, Point floatPoint, Point touch) {
        super.onDragFloatView(floatView, floatPoint, touch);
    }

    /**
     * Up or cancel ends the animator. While it runs, move events still reach the base class but
     * are always reported as handled.
     */
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.mDetailNoteImageLayoutAnimator != null) {
                    this.mDetailNoteImageLayoutAnimator.end(true);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mDetailNoteImageLayoutAnimator == null || !this.mDetailNoteImageLayoutAnimator.isRunning()) {
                    return super.onTouch(v, ev);
                }
                super.onTouch(v, ev);
                return true;
        }
        return super.onTouch(v, ev);
    }

    /**
     * Refused while no adapter is set, a drag is active or an animation is running. The touch
     * offset inside the row is the recorded raw point minus the row's screen location. The dragged
     * image's index in the split list defaults to 0 if not found. The shrink, and with it the real
     * drag, starts on the next pre-draw after the split list is laid out, yet true is returned
     * now. The scroll is kept by mapping the first visible position through index.
     */
    public boolean startDrag(final int position, final int x, final int y) {
        if (this.mAdapter == null || this.mDslv.inDragMode() || isDropAnimationRunning()) {
            return false;
        }
        beforeDrag();
        this.mDslv.enterDragMode();
        int[] location = new int[2];
        int headerCount = this.mDslv.getHeaderViewsCount();
        int firstPosition = this.mDslv.getFirstVisiblePosition();
        this.mDslv.getChildAt(position - firstPosition).getLocationOnScreen(location);
        final int x1 = ((int) this.mTouchRawX) - location[0];
        final int y1 = ((int) this.mTouchRawY) - location[1];
        View firstChild = this.mDslv.getChildAt(0);
        int firstTop = 0;
        if (firstChild != null) {
            firstTop = firstChild.getTop();
        }
        SparseIntArray index = new SparseIntArray();
        List<AttInfo> dragData = makeDragListFromDataList(this.mDslv.getContext(), index);
        int realPosition = 0;
        for (int i = 0; i < dragData.size(); i++) {
            if (this.mTouchData == dragData.get(i)) {
                realPosition = i;
                break;
            }
        }
        final int finalDragPosition = realPosition;
        this.mDslv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                NotesPicDragController.this.mDslv.getViewTreeObserver().removeOnPreDrawListener(this);
                NotesPicDragController.this.playShrinkAnimOnDragImageItem(finalDragPosition, x1, y1);
                return false;
            }
        });
        this.mDslv.updateAdapterData(dragData);
        if (firstPosition >= headerCount) {
            firstPosition = index.get(firstPosition - headerCount) + headerCount;
            this.mDslv.setSelectionFromTop(firstPosition, firstTop);
        }
        return true;
    }

    /**
     * Returns the hit list position, headers included, only for an IMAGE item, and records that
     * item and the raw touch for startDrag; any other hit clears them and returns -1.
     */
    public int startDragPosition(MotionEvent event) {
        int res = super.dragHandleHitPosition(event);
        int position = res - this.mDslv.getHeaderViewsCount();
        if (position < 0 || position >= this.mAdapter.getCount() || this.mAdapter.getItem(position).getType() != Type.IMAGE) {
            this.mTouchData = null;
            this.mTouchRawX = 0.0f;
            this.mTouchRawY = 0.0f;
            return -1;
        }
        this.mTouchData = this.mAdapter.getItem(position);
        this.mTouchRawX = event.getRawX();
        this.mTouchRawY = event.getRawY();
        return res;
    }
}
