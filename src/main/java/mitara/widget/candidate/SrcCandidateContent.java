/*
 * Shows a sentence as one chip per character and lets a touch drag select an inclusive range of
 * chips, reporting the selected text to a listener. generateWords and replaceSelectChips rebuild
 * every chip from the text, while addChip inserts chips at mCurrSelectPoint and shifts the indices
 * of the chips after it. onTouchEvent begins a selection on down and closes it on up, and
 * updateSelection moves the end while a horizontal swipe is latched. Selection lives in
 * mStartIndex and mEndIndex, where -1 in either means the whole text on the next
 * updateChipsSelected.
 */
package mitara.widget.candidate;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SrcCandidateContent extends BaseCandidateContent {

    /**
     * Last touch point, refreshed on every event; updateSelection reads mLastX to find the chip
     * under the finger.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Character position where addChip inserts; it is ignored while the text is empty.
     */
    public int mCurrSelectPoint = -1;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Latched to true once a swipe is detected and cleared only on ACTION_UP.
     */
    private boolean mIsSwiping;

    protected SrcChangedListener mSrcLintener;
    interface SrcChangedListener{
        public void onSrcChanged(String Src);
    }

    public SrcCandidateContent(Context context) {
        super(context);
    }

    public SrcCandidateContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SrcCandidateContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows come from mWordToRow, so with no text there is nothing to place.
        if (TextUtils.isEmpty(mWords)) {
            return;
        }
        int top = mPaddingTop;
        int left = mPaddingLeft;
        int nRow = 0;
        int currentRow;
        CandChipTextView chip;
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CandChipTextView) {
                chip = (CandChipTextView) v;

                int chipWidth = chip.getChipWidth();
                int chipHeight = chip.getChipHeight();

                // A child's index doubles as its character position in mWords, which keys the row
                // map.
                currentRow = mWordToRow.get(i);

                // A new row resets x to the left padding and moves y down by the height of the
                // chip that starts the row.
                if (currentRow != nRow) {
                    nRow = currentRow;
                    left = mPaddingLeft;
                    top += chipHeight;
                }
                chip.layout(left, top, left+chipWidth, top+chipHeight);
                left += chipWidth;
            }
        }
    }

    /**
     * Passing -1 clears both indices but leaves every chip's selected state as it was.
     */
    private void initSelection(int index) {
        mStartIndex = index;
        mEndIndex = index;
        if (index != -1) {
            getChildAt(index).setSelected(true);
        }
    }

    private void updateChipsSelected () {
        // An unset end widens the selection to every character, so a fresh text starts fully
        // selected.
        if (mStartIndex == -1 || mEndIndex == -1) {
            mStartIndex = 0;
            mEndIndex = mWords.length() - 1;
        }

        for (int i = 0; i < getChildCount(); i++) {
            if (i < Math.min(mStartIndex, mEndIndex) || i > Math.max(mStartIndex, mEndIndex)) {
                getChildAt(i).setSelected(false);
            } else {
                getChildAt(i).setSelected(true);
            }
        }
    }

    public int addChip(String word, int index) {
        int start = TextUtils.isEmpty(mWords) ? 0 : mCurrSelectPoint;
        // For example "abcd" with insert point 2 and word "xy" gives "abxycd", with new chips at 2
        // and 3 and the shift starting at 4.
        mWords = TextUtils.isEmpty(mWords) ? word : (mWords.substring(0, mCurrSelectPoint) + word + mWords.substring(mCurrSelectPoint));
        mWordToRow = generateCandLayout(mWords);
        // New chips are created from the inserted characters and added at the insert point, then
        // updateChipIndex shifts the indices of the chips after them.
        for (int i = start; i < start + word.length(); i++) {
            String cand = mWords.substring(i, i+1);
            CandChipTextView chip = new CandChipTextView(mContext);
            chip.initData(cand, i, false);
            addView(chip, i);
        }
        updateChipIndex(start + word.length());

        requestLayout();
        // Always returns 0.
        return 0;
    }

    @Override
    public void generateWords(String Sentence) {
        mWords = Sentence;
        if (TextUtils.isEmpty(Sentence)) {
            mWordToRow = null;
            removeAllViews();
        } else {
            mWordToRow = generateCandLayout(Sentence);
            removeAllViews();
            for (int i = 0; i < Sentence.length(); ++i) {
                String cand = mWords.substring(i, i+1);
                CandChipTextView chip = new CandChipTextView(mContext);
                chip.initData(cand, i, false);
                addView(chip);
            }
            // Keeps the current range, or selects everything if no range is set.
            updateChipsSelected();
            requestLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        int action = event.getAction();

        // Only moves keep an ongoing scroll running.
        if (action != MotionEvent.ACTION_MOVE && mScroller != null)
            mScroller.stopScroll();
        mLastX = event.getX();
        mLastY = event.getY();
        final CandChipTextView start = (CandChipTextView) findChip(mLastX, mLastY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = mLastX;
                mTouchDownY = mLastY;
                if (start != null) {
                    initSelection(start.getIndex());
                    consumed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mScroller.startScroll((int)mLastY);
                consumed = true;
                break;
            case MotionEvent.ACTION_UP:
                if (start != null) {
                    mEndIndex = start.getIndex();
                    updateChipsSelected();
                }
                requestDisallowInterceptTouchEvent(false);
                mIsSwiping = false;
                notifySrcChanged();
                consumed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A plain tap leaves start equal to end and is not reported as consumed.
                consumed = mStartIndex != mEndIndex;
                notifySrcChanged();
                break;
        }
        return consumed;
    }

    @Override
    public void updateSelection(int speed) {
        if(mStartIndex == -1){
            return;
        }
        // The speed argument serves here as the vertical coordinate, both for the chip lookup and
        // for the slope test.
        final CandChipTextView end = findCandChip(mLastX, speed);
        boolean endChanged = end != null && end.getIndex() != mEndIndex;

        // If the vertical movement is fast and the horizontal movement
        // small, we want to scroll
        boolean wasSwiping = mIsSwiping;
        if (!mIsSwiping && mLastX != mTouchDownX) {
            // A swipe needs a horizontal distance above the offset and a slope under 1; for
            // example dx 40 and dy 10 give 0.25.
            mIsSwiping = Math.abs(mLastX - mTouchDownX) > mSwipeHorizontalOffset
                    && Math.abs((speed - mTouchDownY) / (mLastX - mTouchDownX)) < 1.0f;
        }
        if (endChanged || mIsSwiping) {
            // Only the change into swiping asks the parent to stop intercepting, so the request is
            // not repeated on later moves.
            if (wasSwiping != mIsSwiping) {
                requestDisallowInterceptTouchEvent(true);
            }

            if (endChanged && mIsSwiping) {
                mEndIndex = end.getIndex();
                updateChipsSelected();
            }
        }
    }

    @Override
    public void removeChip(int num, int index) {
        super.removeChip(num, index);
        notifySrcChanged();
    }

    /**
     * Returns null for empty text.
     */
    public String getSelectedText() {
    	if(TextUtils.isEmpty(mWords))
    		return null;
        // Both indices are inclusive, and either may be the larger after a backward drag.
        return mWords.substring(Math.min(mStartIndex, mEndIndex), Math.max(mStartIndex, mEndIndex) + 1);
    }

    public void replaceSelectChips(String replaceSrc) {
        if(mStartIndex != -1 && mEndIndex != -1){
            int selStart = Math.min(mStartIndex, mEndIndex);
            int selEnd = Math.max(mStartIndex, mEndIndex);
            // For example "abcdef" with selection 1..3 and "XY" gives "aXYef", and the new
            // selection 1..2 covers the inserted text.
            mWords = mWords.substring(0,selStart) + replaceSrc  + mWords.substring(selEnd + 1);
            mStartIndex = selStart;
            mEndIndex = mStartIndex + replaceSrc.length() - 1;
        }else{
            mWords = replaceSrc;
            mStartIndex = 0;
            mEndIndex = mWords.length() - 1;
        }

        // Every chip is rebuilt, so all chip indices follow the new text.
        generateWords(mWords);
        updateChipsSelected();
        notifySrcChanged();
    }

    public void setSrcChangedListener(SrcChangedListener l){
        this.mSrcLintener = l;
    }

    /**
     * The listener is called without a null check, so it must be set before any touch up or
     * cancel, removeChip or replaceSelectChips.
     */
    public void notifySrcChanged(){
        mSrcLintener.onSrcChanged(getSelectedText());
    }

    public void resetSelection(){
        initSelection(-1);
    }
}
