/*
 * A text candidate view that shows one chip per character of mWords, and turns each "\r" character
 * into a confirm check image. It lets the user pick a character range by touching and sliding
 * across the chips. generateWords rebuilds every child from the text. addChip and removeChip edit
 * the text and the children in place, either at the end or at mCurrSelectPoint, and each of them
 * recomputes mWordToRow, which onLayout reads to place each child in its row. Touch input moves
 * mStartIndex and mEndIndex through onTouchEvent and updateSelection, and updateChipsSelected
 * turns that range into selected states and listener calls. Clearing the selection is posted with
 * a delay and is cancelled when a new selection starts. The listener must be set before any touch,
 * because every notification goes through it without a null check.
 */
package mitara.widget.candidate;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitara.internal.R;

/**
 * 此View为描述句选词和单词单字全选的View
 */
public class DesCandidateContent extends BaseCandidateContent {

    /**
     * Decided at most once per gesture in updateSelection, and cleared on up or cancel.
     */
    private boolean mIsSwiping; // 是否已判定为横向滑动选择
    /**
     * End index from the previous range update, or -1 before the first one; it is passed to the
     * listener so the old end can be compared with the new one.
     */
    private int mLastEndIndex = -1;
    private float mLastX, mLastY;
    private OnSelectedChangedListener mListener;
    /**
     * Set after the first range update that reaches onUpdateSelect; it enables the fallback lookup
     * in updateActionMoveSelected when a fast move lands between chips.
     */
    private boolean mDesIsSwiping;// 描述句横滑标志位

    /**
     * Insertion and removal point in mWords for touch-select edits; setTouchSelectState moves it
     * to the end of the text.
     */
    public int mCurrSelectPoint = -1;
    private int mCheckWidth;
    private int mCheckHeight;
    private int mCheckMarginLeft;
    private int mCheckImageId;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Once set during a gesture, every later non-down event only restores the selection;
     * ACTION_DOWN clears it.
     */
    private boolean mDisableSelect;
    /**
     * Snapshot of the select-data bounds taken on ACTION_DOWN, compared on ACTION_UP to detect a
     * repeated single-character tap.
     */
    private int[] mLastSelectBounds;
    private FormType mFormType = FormType.TYPE_NORMAL;

    /**
     * Posted by initSelection(-1) and removed before any new selection is made, so a pending clear
     * cannot wipe a selection the user has just started.
     */
    private Runnable unSelectedAllChip = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
            mStartIndex = -1;
            mEndIndex = -1;
        }
    };

    /**
     * Chooses the check size, the left padding and the listener path; single word, two words and
     * punctuation together form the short word mode.
     */
    enum FormType {
        TYPE_NORMAL,
        TYPE_SINGLE_WORD,
        TYPE_TWO_WORDS,
        TYPE_SELECT_DATA,
        TYPE_PUNCTUATION
    }

    interface OnSelectedChangedListener {
        void onUpdateSelect(int start, int end, int lastEndIndex, DesCandidateContent desCandidateContent);
        void onClearFreeSelectView();
        void onFreeSelectViewSelectedChanged(int start, int end);
        void onTouchSelectStateChanged();
        void onClickConfirm(String key);
    }

    public DesCandidateContent(Context context) {
        super(context);
    }

    public DesCandidateContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DesCandidateContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * In short word mode, walks from start to end and stops at the first index with no chip, for
     * example the index of a check image. Start 0, end 3 with no chip at 2 gives end 1. Selection
     * is then disabled for the rest of the gesture. When start is greater than end, the loop does
     * not run.
     */
    private void checkEndBound() {
        if (isShortWordMode()) {
            for (int i = mStartIndex; i <= mEndIndex; i++) {
                if (getChipAt(i) == null) {
                    mDisableSelect = true;
                    mEndIndex = i - 1;
                    break;
                }
            }
        }
    }

    private boolean isShortWordMode() {
        return mFormType == FormType.TYPE_SINGLE_WORD
                || mFormType == FormType.TYPE_TWO_WORDS
                || mFormType == FormType.TYPE_PUNCTUATION;
    }

    private void notifyTouchSelectStateChanged() {
        mListener.onTouchSelectStateChanged();
    }

    /**
     * Only up and cancel schedule the clear, with the default 300 ms delay.
     */
    private void restoreSelected(int action) {
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            initSelection(-1);
        }
    }

    /**
     * A null chip means the finger is between chips; once a range update has reached the listener,
     * the last touch point is looked up again with findCandChip. A real chip refreshes the range
     * when its index differs from the last end, or when the finger is more than half a chip width
     * from the down point. With a 40 px chip, 25 px of travel refreshes even on the same chip.
     */
    private void updateActionMoveSelected(CandChipTextView chip) {
        if (chip == null) {
            if (mDesIsSwiping && mStartIndex != -1) {
                // 左右滑过快找不到文字，则作为滑出处理，防止出错
                CandChipTextView curr = findCandChip(mLastX, mLastY);
                if (curr != null) {
                    mEndIndex = curr.getIndex();
                    updateChipsSelected();
                }
            }
            return;
        }
        int index = chip.getIndex();
        if (mLastEndIndex != index
                || Math.abs(mLastX - mTouchDownX) > (chip.getWidth() / 2)) {
            mEndIndex = index;
            updateChipsSelected();
        }
    }

    /**
     * Relies on this view having at least two levels of parents, the outer one being a View.
     */
    private void updateBottomVIewBackground() {
        if (mFormType == FormType.TYPE_SELECT_DATA) {
            // 处理编辑框边界阴影
            ((View) getParent().getParent()).setBackgroundResource(R.drawable.meaning_word_bg_shadow_bottom);
        }
    }

    /**
     * The inclusive range is taken in either order, so dragging left from 5 to 2 selects 2 through
     * 5. Pending clears are removed first. Only non-select-data modes call onUpdateSelect, and
     * they receive the previous end before mLastEndIndex is overwritten.
     */
    private void updateChipsSelected() {
        removeCancelSelectCallBack();
        checkEndBound();
        for (int i = 0; i < getChildCount(); i++) {
            if (i >= Math.min(mStartIndex, mEndIndex) && i <= Math.max(mStartIndex, mEndIndex)) {
                // 由于一次滑过去很多chip，所以不记录前一次结束点位，而是刷新范围内的chip
                getChildAt(i).setSelected(true);
            } else {
                getChildAt(i).setSelected(false);
            }
        }

        if (mFormType != FormType.TYPE_SELECT_DATA) {
            mListener.onUpdateSelect(mStartIndex, mEndIndex, mLastEndIndex, DesCandidateContent.this);
            mDesIsSwiping = true;
        }
        mLastEndIndex = mEndIndex;
    }

    /**
     * Returns the index where input was inserted. On empty text it starts at 0 and resets the
     * insertion point. For example, "abc" with the insertion point at 1 and input "xy" becomes
     * "axybc": it returns 1, adds views at 1 and 2, and updates indexes from 3. New chips start
     * fully transparent until reAlphaChip shows them. The method does not advance
     * mCurrSelectPoint.
     */
    public int addChip(String input, boolean isTouchSelect) {
        updateBottomVIewBackground();
        int start;
        // 增加input
        if (TextUtils.isEmpty(mWords)) {
            start = 0;
            mCurrSelectPoint = 0;
            mWords = input;
        } else {
            // 改变mWords并update mWordToRow
            if (isTouchSelect) {
                start = mCurrSelectPoint;
                mWords = mWords.substring(0, mCurrSelectPoint)
                        + input
                        + mWords.substring(mCurrSelectPoint);
            } else {
                start = mWords.length();
                mWords += input;
            }
        }
        mWordToRow = generateCandLayout(mWords);
        for (int index = start; index < start + input.length(); index++) {
            char c = mWords.substring(index, index + 1).toCharArray()[0];
            CandChipTextView view = new CandChipTextView(mContext);
            // The last argument is false only in select-data mode.
            view.initData(String.valueOf(c), index, mFormType != FormType.TYPE_SELECT_DATA);
            if (isTouchSelect) {
                addView(view, index);
            } else {
                addView(view);
            }
            view.setAlpha(0f);
        }
        // Passed the index just past the inserted text, so the children after the insertion get
        // their new positions.
        updateChipIndex(start + input.length());
        requestLayout();
        return start;
    }

    /**
     * An empty string clears the row map and all children, and in select-data mode tells the
     * listener to clear its free-select view. Otherwise each "\r" becomes a check image of the
     * current size and each other character becomes a chip whose index is its position in mWords.
     */
    @Override
    public void generateWords(String inputString) {
        mWords = inputString;
        if (TextUtils.isEmpty(mWords)) {
            mWordToRow = null;
            removeAllViews();
            if (mFormType == FormType.TYPE_SELECT_DATA) {
                mListener.onClearFreeSelectView();
            }
            return;
        }
        updateBottomVIewBackground();
        mWordToRow = generateCandLayout(mWords);

        removeAllViews();
        int length = mWords.length();
        for (int index = 0; index < length; index++) {
            char c = mWords.substring(index, index + 1).toCharArray()[0];
            if (String.valueOf(c).equals("\r")) {// 确认check图片的index为\r
                ImageView check = new ImageView(mContext);
                check.setBackgroundResource(mCheckImageId);
                check.setLayoutParams(new ViewGroup.LayoutParams(mCheckWidth, mCheckHeight));
                addView(check);
                final int currIndex = index;
                check.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check reports the text just before it. Below index 2 that is the
                        // single preceding character. Otherwise it is one character when a "\r"
                        // sits two places back, and two characters if not. "ab\r" reports "ab",
                        // and the check at 3 in "a\rb\r" reports "b".
                        if (currIndex < 2) {
                            mListener.onClickConfirm(mWords.substring(currIndex - 1, currIndex));
                            return;
                        }
                        String prev1Char = mWords.substring(currIndex - 2, currIndex - 1);
                        String activeWord;
                        if (prev1Char.equals("\r")) {
                            activeWord = mWords.substring(currIndex - 1, currIndex);
                        } else {
                            activeWord = mWords.substring(currIndex - 2, currIndex);
                        }
                        mListener.onClickConfirm(activeWord);
                    }
                });
            } else {
                CandChipTextView view = new CandChipTextView(mContext);
                view.initData(String.valueOf(c), index, mFormType != FormType.TYPE_SELECT_DATA);
                addView(view);
            }
        }
        requestLayout();
    }

    /**
     * Sets the form type, then the check size, the image and the left padding, before rebuilding.
     * Select-data mode keeps the previous check dimensions and padding.
     */
    public void generateWords(String inputString, FormType type) {
        mFormType = type;
        Resources res = getResources();
        if (mFormType == FormType.TYPE_TWO_WORDS) {
            mCheckWidth = res.getDimensionPixelSize(R.dimen.check_s_width);// 对勾宽
            mCheckHeight = res.getDimensionPixelSize(R.dimen.check_s_height);// 对勾高
            mCheckMarginLeft = res.getDimensionPixelSize(R.dimen.check_s_margin_left);// 对勾左Margin
            mCheckImageId = R.drawable.voice_cand_check_s_confirm;
            setPadding(res.getDimensionPixelSize(R.dimen.candidate_two_word_padding_left), mPaddingTop, mPaddingRight, mPaddingBottom);
        } else if (mFormType == FormType.TYPE_SINGLE_WORD
                || mFormType == FormType.TYPE_PUNCTUATION) {
            mCheckWidth = res.getDimensionPixelSize(R.dimen.check_width);// 对勾宽
            mCheckHeight = res.getDimensionPixelSize(R.dimen.check_height);// 对勾高
            mCheckMarginLeft = res.getDimensionPixelSize(R.dimen.check_margin_left);// 对勾左Margin
            mCheckImageId = R.drawable.voice_cand_check_confirm;
            int paddingLeft = mFormType == FormType.TYPE_SINGLE_WORD
                    ? CandidateChipUtils.getCandidateSingleWordPaddingLeft() : CandidateChipUtils.getCandidateTwoPuncPaddingLeft();
            setPadding(paddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        } else if (mFormType == FormType.TYPE_NORMAL) {
            int paddingLeft = res.getDimensionPixelSize(R.dimen.candidate_normal_padding_left);
            setPadding(paddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
        mWords = inputString;
        generateWords(mWords);
    }

    public void initSelection(int selected) {
        initSelection(selected, true);
    }

    /**
     * A real index anchors both ends there and marks only that child, leaving other children as
     * they are. -1 posts the clear-all runnable after 300 ms, or after 50 ms when delay is false.
     */
    public void initSelection(int selected, boolean delay) {
        if (selected != -1) {
            removeCancelSelectCallBack();
            mEndIndex = mStartIndex = selected;
            mLastEndIndex = mEndIndex;
            getChildAt(selected).setSelected(true);
        } else {
            postDelayed(unSelectedAllChip, delay ? 300 : 50);
        }
    }

    /**
     * Places children left to right by row. On a row change x goes back to the left padding and
     * top moves down by the chip height for chips, or by mRowHeight for checks. After any check,
     * the next child starts at a third of the measured width plus a left padding. With a width of
     * 900, the first check hands off at 300 and the second at 600.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (TextUtils.isEmpty(mWords))
            return;
        int tmpleft = mPaddingLeft;
        int top = mPaddingTop;
        boolean isPuncMode = mFormType == FormType.TYPE_PUNCTUATION;
        // The second child decides between the single-word and two-word punctuation padding.
        if (isPuncMode && getChildCount() > 1) { // 标点时，要根据第二个字符来判别padding，因为单字和双字padding存在差异
            if (getChildAt(1) instanceof ImageView) { // 单字标点时
                tmpleft = CandidateChipUtils.getCandidateSingleWordPaddingLeft();
            } else { // 双字标点时
                tmpleft = CandidateChipUtils.getCandidateTwoPuncPaddingLeft();
            }
        }
        int row = 0;
        // 标点模式下当前对勾所在的三等分位置
        int checkCount = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CandChipTextView) {
                CandChipTextView chip = (CandChipTextView) child;
                int chipWidth = chip.getChipWidth();
                int chipHeight = chip.getChipHeight();
                row = mWordToRow.get(i);
                if (row != (i == 0 ? 0 : mWordToRow.get(i - 1))) {
                    tmpleft = mPaddingLeft;
                    top += chipHeight;
                }
                chip.layout(tmpleft, top, tmpleft + chipWidth, top + chipHeight);
                tmpleft += chipWidth;
            } else if (child instanceof ImageView) {
                ImageView check = (ImageView) child;
                int checkWidth = mCheckWidth;
                int checkHeight = mCheckHeight;

                row = mWordToRow.get(i);
                if (row != (i == 0 ? 0 : mWordToRow.get(i - 1))) {
                    tmpleft = mPaddingLeft;
                    top += mRowHeight;
                }
                int left = tmpleft + mCheckMarginLeft;
                // In punctuation mode each check is right-aligned inside its third: width 900 with
                // checkCount 1 puts its left edge at 300 minus the check width and the right
                // margin.
                if (isPuncMode) {
                    left = getMeasuredWidth() * checkCount / 3 - mCheckWidth - CandidateChipUtils.getCandidatePuncCheckMarginRight();
                }
                check.layout(left, top + (mRowHeight - checkHeight) / 2, left + checkWidth,
                        top + (mRowHeight - checkHeight) / 2 + checkHeight);
                top += (mRowHeight - checkHeight) / 2;
                int newTmpLeft = mPaddingLeft;
                // The child two places after the check decides the next padding: a check there
                // means a single punctuation mark follows.
                if (isPuncMode) { // 标点时，要根据两个字符来计算padding，因为单字和双字padding存在差异
                    newTmpLeft = mPaddingLeft;
                    if (i + 2 < getChildCount()) {
                        if (getChildAt(i + 2) instanceof ImageView) {// 标点之后是标点
                            newTmpLeft = CandidateChipUtils.getCandidateSingleWordPaddingLeft();
                        } else {
                            newTmpLeft = CandidateChipUtils.getCandidateTwoPuncPaddingLeft(); // 标点之后是汉字
                        }
                    }
                }
                tmpleft = getMeasuredWidth() * checkCount / 3 + newTmpLeft;
                checkCount++;
                // Undoes the half-gap offset added to top after check.layout. This does not
                // cancel the mRowHeight added on a row change above, so rows after a check start
                // relative to it.
                top = top - (mRowHeight - checkHeight) / 2;
            }
        }
    }

    /**
     * Every event other than a move stops the scroller. In short word mode, a touch off the chips
     * or on a check disables selection for the gesture and is still consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_MOVE) {
            // 滑动和弹跳时需要终止滑动
            if (mScroller != null) {
                mScroller.stopScroll();
            }
        }
        mLastX = event.getX();
        mLastY = event.getY();
        View motionChip = findChip(mLastX, mLastY);
        if (isShortWordMode()
                && (motionChip == null || motionChip instanceof ImageView)) {
            mDisableSelect = true;
            restoreSelected(action);
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN && mDisableSelect) {
            restoreSelected(action);
            return true;
        }

        CandChipTextView currChip = (CandChipTextView) findChip(mLastX, mLastY);
        switch (action) {
        // Records the down point and clears the disable flag; it returns false when not on a chip,
        // so no range is anchored.
        case MotionEvent.ACTION_DOWN:
            mDisableSelect = false;
            mTouchDownX = mLastX;
            mTouchDownY = mLastY;
            if (mFormType == FormType.TYPE_SELECT_DATA) {
                mLastSelectBounds = getSelectBounds();
            }
            if (currChip == null) {
                return false;
            }
            initSelection(currChip.getIndex());
            notifyTouchSelectStateChanged();
            return true;

        // Selection follows the finger directly only in short word mode or when there is no
        // scroller; otherwise only the y position goes to the scroller.
        case MotionEvent.ACTION_MOVE: {
            if (isShortWordMode() || mScroller == null) {
                updateActionMoveSelected(currChip);
            } else {
                mScroller.startScroll((int) mLastY); //上下滚动只检测上下滚动
            }
            return true;
        }
        // Non-select-data modes clear the selection after 50 ms. In select-data mode the range is
        // reported unless the same single character is tapped again: previous bounds [4,4] and a
        // tap on 4 report -1,-1, while a tap on 5 reports (5,5).
        case MotionEvent.ACTION_UP:
            if (currChip != null) {
                mEndIndex = currChip.getIndex();
                updateChipsSelected();
            }
            if (mFormType != FormType.TYPE_SELECT_DATA) {
                initSelection(-1, false);
            } else {
                if (mLastSelectBounds[0] == -1
                        || (mLastSelectBounds[0] != mLastSelectBounds[1])
                        || (mStartIndex != mEndIndex)
                        || (mStartIndex != mLastSelectBounds[0]) // 防止从小部分选区扩展到大部分选区
                        ) {
                    mListener.onFreeSelectViewSelectedChanged(mStartIndex, mEndIndex);// 更新范围选择文字
                } else { // 若两次选区相同，清除选区切换选字模式
                    mListener.onFreeSelectViewSelectedChanged(-1, -1);
                }
            }
            notifyTouchSelectStateChanged();
            requestDisallowInterceptTouchEvent(false);
            mIsSwiping = false;
            mDesIsSwiping = false;
            return true;

        // In select-data mode a multi-character range survives a cancel and is reported; any other
        // case is cleared after 50 ms.
        case MotionEvent.ACTION_CANCEL:
            if (mStartIndex != mEndIndex && mFormType == FormType.TYPE_SELECT_DATA) {
                mListener.onFreeSelectViewSelectedChanged(mStartIndex, mEndIndex);
            }
            if (mFormType != FormType.TYPE_SELECT_DATA || mStartIndex == mEndIndex) {
                initSelection(-1, false);
            }
            notifyTouchSelectStateChanged();
            mIsSwiping = false;
            mDesIsSwiping = false;
            return true;
        }
        return true;
    }

    /**
     * Makes every chip from startIndex onward fully opaque unless it has a tag. This needs a chip
     * at every index below the text length.
     */
    public void reAlphaChip(int startIndex) {
        for (int i = startIndex; i < mWords.length(); i++) {
            CandChipTextView chip = getChipAt(i);
            if (chip.getAlpha() != 1f && chip.getTag() == null) {
                chip.setAlpha(1f);
            }
        }
    }

    public void removeCancelSelectCallBack() {
        if (unSelectedAllChip != null) {
            removeCallbacks(unSelectedAllChip);
        }
    }

    public void removeChip(int count, boolean isTouchSelect) {
        // Nothing is removed for a non-positive count, when count exceeds the text length, or in
        // touch-select mode when count exceeds the text after mCurrSelectPoint.
        // Otherwise substring and removeViews would fail.
        if (count <= 0 || mWords == null || mWords.length() < count) {
            return;
        }
        if (isTouchSelect && mCurrSelectPoint + count > mWords.length()) {
            return;
        }
        // 删除View
        int startPosition = isTouchSelect ? mCurrSelectPoint : mWords.length() - count;
        // Touch-select removes count children at the insertion point; otherwise it removes the
        // last count. For "abcde" with point 1, count 2 gives "ade" and updates indexes from 1,
        // while append mode gives "abc".
        removeViews(startPosition, count);
        // 改变mWords并update mWordToRow
        if (isTouchSelect) {
            mWords = mWords.substring(0, mCurrSelectPoint)
                    + mWords.substring(mCurrSelectPoint + count);
            updateChipIndex(mCurrSelectPoint);
        } else {
            mWords = mWords.substring(0, mWords.length() - count);
        }
        mWordToRow = generateCandLayout(mWords);
    }

    public void setFormType(FormType formType) {
        mFormType = formType;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        mListener = listener;
    }

    /**
     * Moves the insertion point to the end of the text, or to 0 when there is no text.
     */
    public void setTouchSelectState() {
        mCurrSelectPoint = (mWords == null ? 0 : mWords.length());
    }

    /**
     * Adds to mWidthRemain on every call, so repeated calls accumulate.
     */
    public void setWidthRemainOffset(int bubblePadding) {
        mWidthRemain += bubblePadding;
    }

    /**
     * Pairs the last touch x with the given y and does nothing until a selection is anchored.
     * Swiping means horizontal travel beyond mSwipeHorizontalOffset and more horizontal than
     * vertical. With an offset of 20, dx 30 and dy 10 give a ratio of 0.33, which counts as a
     * swipe.
     */
    @Override
    public void updateSelection(int y) {
        if (mStartIndex == -1) {
            return;
        }
        boolean index_changed = false;
        CandChipTextView curr = findCandChip(mLastX, y);
        if (curr != null && curr.getIndex() != mEndIndex) {
            index_changed = true;
        }
        boolean oldState = mIsSwiping;
        // The check that mLastX differs from mTouchDownX keeps the divisor below nonzero.
        if (mLastX != mTouchDownX && !mIsSwiping) {
            // 这里主要是为了防止抖动
            mIsSwiping =
                    Math.abs(mLastX - mTouchDownX) > mSwipeHorizontalOffset
                            && Math.abs((y - mTouchDownY)
                                    / (mLastX - mTouchDownX)) < 1;
        }
        if (index_changed || mIsSwiping) {
            // Parent interception is blocked only on the event where swiping first turns on.
            if (oldState != mIsSwiping) {
                requestDisallowInterceptTouchEvent(true); // 禁止父View拦截触摸事件
            }
            // The end moves only when both conditions hold, so a vertical drift onto another chip
            // does not change the range.
            if (index_changed && mIsSwiping) {
                mEndIndex = curr.getIndex();
                updateChipsSelected();
            }
        }
    }
}
