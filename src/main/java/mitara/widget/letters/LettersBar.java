/*
 * Draws a vertical strip of index letters and reports which one the finger is on. The owner must
 * call setLetters with a non-empty list before the view is measured, drawn or touched. onMeasure
 * derives the inner bar height, onDraw picks the letters that fit and draws each with a state
 * color, highlight or bitmap, and dispatchTouchEvent maps touch y to a letter and asks the
 * LBListener to accept it. The chosen index and the settled flag are shared: touches and
 * setSettled change them and invalidate, and drawing reads them.
 */
package mitara.widget.letters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitara.internal.R;

import java.util.ArrayList;
import java.util.List;

import mitara.util.DrawableSizeUtil;

public class LettersBar extends View {

    private List<LBLetter> mLetters;

    private int mLetterFontSize;

    private Paint mLetterPaint;

    /**
     * Index into mLetters of the chosen letter, or -1 when none; any other value puts the bar in
     * holder state.
     */
    private int mChosenLetterIndex = -1;

    int mHasChosenLetterFontColor;
    int mNoChosenLetterFontColor;

    private Bitmap mHighlightIcon;
    private Bitmap mDotIcon;

    private Context mContext;

    /**
     * The minimum vertical pixels per drawn letter; when the bar is too short for every letter at
     * this height, only some letters are drawn.
     */
    private int mSingleLetterMinHeight;

    private LBListener mListener;
    /**
     * Horizontal center used by letters, dot, highlight and symbol bitmaps: half the background
     * drawable's width, so every mark lines up in the middle of the bar.
     */
    private int mLetterFontCenterX;
    private int mHighlightIconStartX;
    private int mHighlightIconHeight;
    private boolean mShowBg;
    /**
     * While false, letters are drawn in holder colors with no highlight, and MOVE and UP skip the
     * listener; see setSettled.
     */
    private boolean mSettled = true;

    private int mDotIconX;
    private int mLettersBarWidth;

    private int mLetterBarHeight;
    private int mLetterBarMargin;

    public LettersBar(Context context) {
        this(context, null);
    }

    public LettersBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LettersBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        Resources resources = context.getResources();
        mSingleLetterMinHeight = resources.getDimensionPixelSize(R.dimen.letters_bar_single_letter_min_height);
        mLettersBarWidth = DrawableSizeUtil.getDrawableWidth(mContext.getResources().getDrawable(R.drawable.letters_bar_background));

        mLetterFontSize= resources.getDimensionPixelOffset(R.dimen.letters_bar_letter_font_size);

        mLetterPaint = new Paint();

        mLetterFontCenterX = mLettersBarWidth / 2;

        mHighlightIcon = BitmapFactory.decodeResource(resources, R.drawable.letters_bar_highlight_icon);
        Drawable drawable = resources.getDrawable(R.drawable.letters_bar_highlight_icon);
        mHighlightIconStartX = mLetterFontCenterX - DrawableSizeUtil.getDrawableWidth(drawable) / 2;
        mHighlightIconHeight = DrawableSizeUtil.getDrawableHeight(drawable);

        mLetterBarMargin = (int) resources.getDimension(R.dimen.smartisan_quickbar_letterbar_margin);
        mHasChosenLetterFontColor = resources.getColor(R.color.has_chosen_letter_font_color);
        mNoChosenLetterFontColor = resources.getColor(R.color.no_chosen_letter_font_color);

        mDotIcon = BitmapFactory.decodeResource(resources, R.drawable.letters_bar_dot);
        mDotIconX = mLetterFontCenterX - mDotIcon.getWidth() / 2;

        mLetterPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mLetterPaint.setTextSize(mLetterFontSize);
        mLetterPaint.setAntiAlias(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super runs first for normal view handling, and the method returns true for every event,
        // so this view consumes each whole gesture.
        super.dispatchTouchEvent(event);
        int action = event.getAction();
        float y = event.getY();
        int oldChosenLetterIndex = mChosenLetterIndex;
        // Maps y to an index over the full list, not only the drawn letters, and truncates: with
        // margin 20, height 1000 and 26 letters, y = 520 gives 500 / 1000 * 26 = 13. The result is
        // not clamped, so each branch checks the range.
        int chosenLetterIndex = (int) ((y - mLetterBarMargin) / mLetterBarHeight * mLetters.size());
        switch (action) {
            // DOWN selects the letter under the finger without asking the listener, so it is
            // highlighted at once.
            case MotionEvent.ACTION_DOWN:
                if (oldChosenLetterIndex != chosenLetterIndex) {
                    if (chosenLetterIndex >= 0 && chosenLetterIndex < mLetters.size()) {
                        mChosenLetterIndex = chosenLetterIndex;
                    }
                }
                mShowBg = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE asks the listener only when the index changed, and keeps the new index only
                // if the listener accepts it.
                if (mSettled) {
                    if (oldChosenLetterIndex != chosenLetterIndex && mListener != null) {
                        if (chosenLetterIndex >= 0 && chosenLetterIndex < mLetters.size()) {
                            boolean handled = mListener.onLetterChanged(mLetters.get(chosenLetterIndex).getLetter());
                            if (handled) {
                                mChosenLetterIndex = chosenLetterIndex;
                            }
                        }
                    }
                }
                mShowBg = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // UP notifies the listener once more for the release position, then clears the
                // choice and the background flag whether or not the letter was accepted.
                if (mSettled) {
                    if (mListener != null && chosenLetterIndex >= 0 && chosenLetterIndex < mLetters.size()) {
                        boolean handled = mListener.onLetterChanged(mLetters.get(chosenLetterIndex).getLetter());
                        if (handled) {
                            mChosenLetterIndex = chosenLetterIndex;
                        }
                    }
                    mChosenLetterIndex = -1;
                    mShowBg = false;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                mChosenLetterIndex = -1;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mLetterBarHeight = measureHeight(heightMeasureSpec) - mLetterBarMargin * 2;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY and AT_MOST both take the full spec size; UNSPECIFIED leaves 0, so
        // mLetterBarHeight becomes 0 minus both margins.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackground(getResources().getDrawable(R.drawable.letters_bar_background));

        canvas.save();

        ArrayList<Integer> visibleLetterIndexes = calculateVisibleLettersIndexes();

        // Row height is the inner height shared among the drawn letters, floored at
        // mSingleLetterMinHeight.
        float singleLetterHeight = getSingleLetterHeight(mLetterBarHeight, visibleLetterIndexes);

        int index = 0;
        for (int visibleLetterIndex : visibleLetterIndexes) {
            // The paint is configured before measureText so the width is measured at this letter's
            // size and boldness.
            setLetterPaint(visibleLetterIndex);
            float letterStartX = mLetterFontCenterX - mLetterPaint.measureText(mLetters.get(visibleLetterIndex).getLetter()) / 2;
            // The row center counts drawn letters, not list positions: with 50 px rows and a 20 px
            // margin, the third drawn letter (index 2) sits at 50 * 2 + 25 + 20 = 145.
            float letterStartY = singleLetterHeight * index + singleLetterHeight / 2 + mLetterBarMargin;

            drawHighlightIcon(visibleLetterIndex, canvas, letterStartX, letterStartY);

            if (mLetters.get(visibleLetterIndex).getType() == LBLetter.TYPE_SYMBOL) {
                drawSymbol(visibleLetterIndex, canvas, letterStartX, letterStartY);
            } else {
                drawLetter(visibleLetterIndex, canvas, letterStartX, letterStartY);
            }

            index++;
        }

        canvas.restore();
    }

    private ArrayList<Integer> calculateVisibleLettersIndexes() {
        ArrayList<Integer> indexes = new ArrayList<>();

        int visibleIndexFraction = 1;

        int singleLetterHeight = mLetterBarHeight / mLetters.size();

        // too many letters to fit: only show every visibleIndexFraction-th letter
        if (singleLetterHeight < mSingleLetterMinHeight) {
            // The step between drawn letters is kept even. For height 600, minimum 30 and 30
            // letters: 600 / 30 = 20 rows, minus 2 leaves 18, and 30 / 18 rounds up to 2, which
            // doubles to 4. That gives indexes 0, 4, 8, ..., 28 and then 29.
            visibleIndexFraction = Math.max(2, (int) Math.ceil((float) mLetters.size() / (mLetterBarHeight / mSingleLetterMinHeight - 2)) * 2);
        }

        // always mark first letter
        indexes.add(0);

        // mark others
        if (visibleIndexFraction < (mLetters.size() / 2)) {
            for (int index = visibleIndexFraction; index < mLetters.size() - 1; index += visibleIndexFraction) {
                indexes.add(index);
            }
        }

        // always mark last letter
        if (visibleIndexFraction < mLetters.size()) {
            indexes.add(mLetters.size() - 1);
        }

        return indexes;
    }

    private float getSingleLetterHeight(int totalHeight, ArrayList<Integer> visibleLetterIndex) {
        // In the example above, 600 / 9 gives about 66.7 px per row, which is above the 30 px
        // floor.
        return Math.max((float) totalHeight / visibleLetterIndex.size(), mSingleLetterMinHeight);
    }

    private void drawHighlightIcon(int visibleLetterIndex, Canvas canvas, float letterStartX, float letterStartY) {
        // The highlight is drawn only for the chosen letter while settled, centered vertically on
        // the row center at a fixed x, and before the glyph so the glyph sits on top.
        if (isTouchedLetter(visibleLetterIndex) && mSettled) {
            canvas.drawBitmap(mHighlightIcon, mHighlightIconStartX, letterStartY - mHighlightIconHeight / 2, null);
        }
    }

    private void drawDot(int visibleLetterIndex, Canvas canvas, float letterStartX, float letterStartY) {
        letterStartY = letterStartY - mDotIcon.getHeight() / 2;
        canvas.drawBitmap(mDotIcon, mDotIconX, letterStartY, null);
    }

    private void drawLetter(int visibleLetterIndex, Canvas canvas, float letterStartX, float letterStartY) {
        String letter = mLetters.get(visibleLetterIndex).getLetter();

        // Any label starting with a period is drawn as the dot bitmap instead of text.
        if (letter.startsWith(".")) {
            drawDot(visibleLetterIndex, canvas, letterStartX, letterStartY);
            return;
        }

        Paint.FontMetricsInt metricsInt = mLetterPaint.getFontMetricsInt();
        // top is negative, so this baseline centers the font box on the row: top -30, bottom 8 and
        // center 100 give 100 - 19 + 30 = 111.
        canvas.drawText(letter, letterStartX, letterStartY - (metricsInt.bottom - metricsInt.top) / 2 - metricsInt.top, mLetterPaint);
    }

    private void drawSymbol(int visibleLetterIndex, Canvas canvas, float letterStartX, float letterStartY) {
        int height = 0;
        int width = 0;

        LBLetter mLetter = mLetters.get(visibleLetterIndex);
        // Touched (chosen and settled) wins, then holder (anything chosen, or not settled), else
        // normal. Each bitmap is centered on mLetterFontCenterX and the row center, replacing the
        // given letterStartX.
        boolean isTouched = isTouchedLetter(visibleLetterIndex) && mSettled;
        boolean isHolderState = isHolderState() || !mSettled;

        Bitmap[] mLetterBitmaps = mLetter.getLetterBitmaps();
        if (isTouched) {
            height = mLetterBitmaps[LBLetter.ICON_STATUS_TOUCHED].getHeight();
            width = mLetterBitmaps[LBLetter.ICON_STATUS_TOUCHED].getWidth();
            letterStartX =  mLetterFontCenterX - width / 2;
            canvas.drawBitmap(mLetterBitmaps[LBLetter.ICON_STATUS_TOUCHED], letterStartX , letterStartY - height / 2, null);
        } else if (isHolderState) {
            height = mLetterBitmaps[LBLetter.ICON_STATUS_HOLDER].getHeight();
            width = mLetterBitmaps[LBLetter.ICON_STATUS_HOLDER].getWidth();
            letterStartX =  mLetterFontCenterX - width / 2;
            canvas.drawBitmap(mLetterBitmaps[LBLetter.ICON_STATUS_HOLDER], letterStartX , letterStartY - height / 2, null);
        } else {
            height = mLetterBitmaps[LBLetter.ICON_STATUS_NORMAL].getHeight();
            width = mLetterBitmaps[LBLetter.ICON_STATUS_NORMAL].getWidth();
            letterStartX =  mLetterFontCenterX - width / 2;
            canvas.drawBitmap(mLetterBitmaps[LBLetter.ICON_STATUS_NORMAL], letterStartX , letterStartY - height / 2, null);
        }
    }

    private void setLetterPaint(int visibleLetterIndex) {
        // The paint is shared across letters, so color and boldness are set again on every call.
        if (isTouchedLetter(visibleLetterIndex) && mSettled) {
            mLetterPaint.setColor(Color.WHITE);
            mLetterPaint.setFakeBoldText(true);
        } else {
            mLetterPaint.setColor(isHolderState() || !mSettled ? mHasChosenLetterFontColor : mNoChosenLetterFontColor);
            mLetterPaint.setFakeBoldText(false);
        }

        // Dot labels keep the previous size because drawDot does not use the paint. Locale letters
        // always get a fixed 34 px size and fake bold, even when not touched.
        if (!mLetters.get(visibleLetterIndex).getLetter().startsWith(".")) {
            if (mLetters.get(visibleLetterIndex).getType() == LBLetter.TYPE_LOCALE_LETTER) {
                mLetterPaint.setTextSize(34);
                mLetterPaint.setFakeBoldText(true);
            } else {
                mLetterPaint.setTextSize(mLetterFontSize);
            }
        }
    }

    private boolean isHolderState() {
        return mChosenLetterIndex != -1;
    }

    private boolean isTouchedLetter(int checkedLetterIndex) {
        return mChosenLetterIndex == checkedLetterIndex;
    }

    public void setLetters(List<LBLetter> letters) {
        this.mLetters = letters;
    }

    /**
     * Settling clears the choice; unsettling keeps it. Either way the bar redraws in the matching
     * colors.
     */
    public void setSettled(boolean flag) {
        mSettled = flag;
        if (mSettled) {
            mChosenLetterIndex = -1;
        }
        invalidate();
    }

    public void setListener(LBListener listener) {
        this.mListener = listener;
    }

    public void setShowBg(boolean showBg) {
        mShowBg = showBg;
    }

    /**
     * Receives the label under the finger; returning true makes the bar adopt that index, though
     * on UP the choice is cleared right afterwards.
     */
    public interface LBListener {
        boolean onLetterChanged(String letter);
    }
}
