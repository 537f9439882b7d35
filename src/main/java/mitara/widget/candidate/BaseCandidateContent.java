/*
 * Lays out one chip per character of mWords in rows and maps touches to chips. generateCandLayout
 * builds a character-index-to-row map by wrapping at mWidthRemain pixels. onMeasure, the row
 * helpers and checkTouchX all read that map, so mWordToRow must hold a row for every chip index
 * before measuring or hit-testing. mStartIndex and mEndIndex mark a selection. removeSelectedChip
 * cuts that selection out of mWords and passes the shorter string to the subclass's generateWords.
 */
package mitara.widget.candidate;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.internal.R;

import java.util.HashMap;

import mitara.util.CandidateTextUtils;

public abstract class BaseCandidateContent extends ViewGroup {
    /**
     * Selection ends as chip indexes, in either order. A value of -1 means nothing is selected,
     * and removeChip's range check rejects it.
     */
    protected int mStartIndex = -1;
    protected int mEndIndex = -1;
    protected int mRowHeight;

    /**
     * Pixel width a row may fill. generateCandLayout starts each row with this budget and wraps
     * when a chip does not fit.
     */
    protected int mWidthRemain;
    /**
     * Chip index to row number. As built by generateCandLayout, the keys run from 0 to length-1
     * and the rows never decrease, which getCurrRowFirstIndex, getCurrRowLastIndex and getRowCount
     * rely on.
     */
    protected HashMap<Integer, Integer> mWordToRow;
    protected String mWords;

    protected AutoScroller mScroller;

    public interface AutoScroller {
        public void startScroll(int touchY);
        public void stopScroll();
    }

    protected int mSwipeHorizontalOffset;

    public BaseCandidateContent(Context context) {
        this(context, null);
    }

    public BaseCandidateContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCandidateContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Keeps the touch x inside the row of the chip at index i: a point right of the row's last chip
     * or left of its first chip is moved to the middle of that chip.
     * */
    private float checkTouchX(float x, int i) {
        int index = this.getCurrRowLastIndex(mWordToRow.get(i));
        View lastChip = this.getChildAt(index);
        if (lastChip.getX() + lastChip.getWidth() < x) {
            x = lastChip.getX() + lastChip.getWidth() / 2;
        }
        lastChip = this.getChildAt(this.getCurrRowFirstIndex(mWordToRow.get(i)));
        if (lastChip.getX() > x) {
                x = lastChip.getX() + lastChip.getWidth() / 2;
        }
        return x;
    }

    private void init() {
        Resources res = mContext.getResources();
        mRowHeight = res.getDimensionPixelSize(R.dimen.chip_row_height_edit);
        mWidthRemain = res.getDimensionPixelSize(R.dimen.candidate_dialog_width)
                - res.getDimensionPixelOffset(R.dimen.voice_popup_select_button_w)
                - mPaddingLeft - res.getDimensionPixelSize(R.dimen.boom_meaning_offset_left_right);
        mSwipeHorizontalOffset = getResources().getDimensionPixelOffset(R.dimen.swipe_horizontal_offset);
    }

    /**
     * Returns the first chip child under the touch, after pulling touchX into the row of each chip
     * tested. Returns null when no chip contains the point.
     */
    protected CandChipTextView findCandChip(float touchX, float touchY) {
        CandChipTextView candChip = null;
        CandChipTextView targetChip = null;
        int lastIndex = -1;
        int currIndex;
        float transXTouchPoint = touchX;
        for (int ii = 0; ii < getChildCount(); ii++) {
            View view = getChildAt(ii);
            if (view instanceof CandChipTextView) {
                candChip = (CandChipTextView) view;
                currIndex = mWordToRow.get(candChip.getIndex());
                // The clamped x is recomputed only when the row changes, which relies on the
                // children being ordered by row.
                if(currIndex != lastIndex){
                    transXTouchPoint = checkTouchX(touchX,candChip.getIndex());
                    lastIndex = currIndex;
                }
                if (isTransformedTouchPointInView(transXTouchPoint, touchY, candChip)) {
                    targetChip = candChip;
                    break;
                }
            }
        }
        return targetChip;
    }

    /**
     * Hit test over all children without row clamping. Returns the first child containing the
     * point, or null.
     */
    protected View findChip(float x, float y) {
        View targetChip = null;
        for (int ii = 0; ii < getChildCount(); ii++) {
            View view = getChildAt(ii);
            if (isTransformedTouchPointInView(x, y, view)) {
                targetChip = view;
                break;
            }
        }
        return targetChip;
    }

    public abstract void generateWords(String texts);

    /**
     * update the selected chips when the touch point moves.
     * @param endY the y-position of the touch point in this view
     * */
    public abstract void updateSelection(int endY);

    /**
     * Returns null for null or empty words, otherwise one entry per character index. A chip opens
     * a new row when its width plus addparm exceeds what is left of the row, so the chips counted
     * in addparm wrap with it. Example: with mWidthRemain 100 and every chip 40 wide, a two-letter
     * run after two non-letter chips sees remain 20 but needs 40 + 40, so both letters go to row
     * 1.
     */
    public HashMap generateCandLayout(String words) {
        if (TextUtils.isEmpty(words)) {
            return null;
        }
        HashMap map = new HashMap<Integer, Integer>();
        int remain = mWidthRemain;
        int row = 0;
        for (int i = 0;i < words.length(); i++) {
            // width of the chips that should stay on the same row as this one
            int addparm = 0;
            String word = words.substring(i,i+1);
            // This branch handles the first letter of a run on a row that already holds chips. A
            // run starting an empty row gains nothing by wrapping.
            if (i > 0 && CandidateTextUtils.isAsciiLetters(word) && remain != mWidthRemain) {
                String preWord = words.substring(i - 1,i);
                if ("".equals(preWord)) {
                    if (i - 2 < 0) {
                        preWord = words.substring(0,1);
                    } else {
                        preWord = words.substring(i - 2,i - 1);
                    }
                }
                if (!CandidateTextUtils.isAsciiLetters(preWord)) {
                    // Sums the widths of the letters after this one. At the first non-letter it
                    // adds any punctuation run that follows, then ends the scan by moving j to the
                    // end.
                    for (int j = i + 1;j < words.length();j++) {
                        String left = words.substring(j,j + 1);
                        if (CandidateTextUtils.isAsciiLetters(left)) {
                            addparm += ("".equals(left))?0:getCandChipWidth(left);
                        } else {
                            if (CandidateTextUtils.isAllPunctuation(left)) {
                                addparm += getCandChipWidth(left);
                                // Each further consecutive punctuation character adds left's width
                                // again. The first other character ends the scan.
                                for (int k = j + 1;k < words.length();k++) {
                                    String word2 = words.substring(k,k + 1);
                                    if (CandidateTextUtils.isAllPunctuation(word2)) {
                                        addparm += getCandChipWidth(left);
                                    } else {
                                        k = words.length() - 1;
                                    }
                                }
                            }
                            j = words.length() - 1;
                        }
                    }
                }
            } else if (i < words.length() - 1 && !CandidateTextUtils.isAsciiLetters(word)
                    && !CandidateTextUtils.isPunctuationChar(word.charAt(0))) {
                // A non-letter, non-punctuation character followed by punctuation reserves room
                // for that whole punctuation run, so the run wraps together with it.
                String nextWord = words.substring(i+1,i+2);
                if (CandidateTextUtils.isAllPunctuation(nextWord)) {
                    addparm += getCandChipWidth(nextWord);
                    for (int j = i + 2;j < words.length();j++) {
                        String word2 = words.substring(j,j + 1);
                        if (CandidateTextUtils.isAllPunctuation(word2)){
                            addparm += getCandChipWidth(nextWord);
                        } else {
                            j = words.length() - 1;
                        }
                    }
                }
            }
            int specilCharWidth = getCandChipWidth(word);
            // The reserved followers only decide the wrap. They are still placed one at a time on
            // later iterations.
            if ((addparm + specilCharWidth) > remain) {
                remain = mWidthRemain;
                row ++;
            }
            remain = remain - specilCharWidth;
            map.put(i,row);
        }
        return map;

    }

    public CandChipTextView getChipAt(int index) {
        View chip = getChildAt(index);
        return chip instanceof CandChipTextView ? (CandChipTextView) chip : null;
    }

    public int getCandChipWidth(String text) {
        return CandidateChipUtils.getCandChipWidth(text);
    }

    /**
     * Returns the lowest index whose row is position, which is that row's first chip because rows
     * never decrease. Returns -1 when the map is null or the row is absent.
     */
    public int getCurrRowFirstIndex(int position) {
        if (mWordToRow == null) {
            return -1;
        }
        for (int i = 0; i < mWordToRow.size(); i++) {
            if (mWordToRow.get(i) == position) {
                if ((i - 1) > 0 && mWordToRow.get(i-1) == position) {
                    continue;
                } else {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first index in row position whose next index is in another row or past the end,
     * which is the row's last chip. Returns -1 when the map is null or the row is absent.
     */
    public int getCurrRowLastIndex(int position) {
        if (mWordToRow == null) {
            return -1;
        }
        for (int i = 0; i < mWordToRow.size(); i++) {
            if (mWordToRow.get(i) == position) {
                if ((i + 1) < mWordToRow.size() && mWordToRow.get(i+1) == position) {
                    continue;
                } else {
                    return i;
                }
            }
        }
        return -1;
    }

    // mWordToRow.get(mWordToRow.size() - 1) is the row of the last chip,
    // so that row + 1 is how many rows we have.
    public int getRowCount() {

        return mWordToRow != null? (1 + mWordToRow.get(mWordToRow.size() - 1)): 1;
    }

    public int[] getSelectBounds() {
        if (mStartIndex < mEndIndex) {
            return new int[] {mStartIndex, mEndIndex};
        } else {
            return new int[] {mEndIndex, mStartIndex};
        }
    }

    public String getWords() {
        return mWords;
    }

    /**
     * Moves the point into the child's coordinates by adding this group's scroll and subtracting
     * the child's position and translation, then tests it against the child's size. Example: a
     * child at left 100 with no scroll or translation turns x 130 into local x 30, which is inside
     * a 40-wide chip.
     */
    protected boolean isTransformedTouchPointInView(float x, float y, View view) {
        x += (mScrollX - view.getLeft() - view.getTranslationX());
        y += (mScrollY - view.getTop() - view.getTranslationY());
        int W = view.getRight() - view.getLeft();
        int H = view.getBottom() - view.getTop();
        return x >= 0 && y >= 0 && x < W && y < H;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows getRowCount: padding plus one mRowHeight per row.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                mPaddingTop + mPaddingBottom + (mRowHeight * getRowCount()));
    }

    /**
     * Removes the inclusive range between the two indexes, given in either order, clears the
     * selection and rebuilds through generateWords. A null mWords or any index out of range leaves
     * everything unchanged. Example: with five words, removeChip(3, 1) keeps indexes 0 and 4.
     */
    public void removeChip(int index1, int index2) {
        if (mWords == null || index1 < 0 || index2 < 0
                || index1 >= mWords.length() || index2 >= mWords.length()) {
            return;
        }
        mStartIndex = -1;
        mEndIndex = -1;
        final int start = Math.min(index1, index2);
        final int end = Math.max(index1, index2);
        String words = mWords.substring(0, start)
                + mWords.substring(end + 1, mWords.length());
        generateWords(words);
    }

    public void removeSelectedChip() {
        int[] bounds = getSelectBounds();
        removeChip(bounds[0], bounds[1]);
    }

    public void setAutoScroller(AutoScroller scroller) {
        mScroller = scroller;
    }

    public void setWords(String words) {
        mWords = words;
    }

    /**
     * Every child from start to the end of mWords must be a CandChipTextView, because getChipAt
     * returns null otherwise.
     */
    protected void updateChipIndex(int start){
        for (int i = start; i < mWords.length();i++){
            getChipAt(i).setIndex(i);
        }
    }
}
