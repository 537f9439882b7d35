/*
 * Draws one character chip. initData stores the text and index, takes the width from
 * CandidateChipUtils, measures text bounds for horizontal centering and picks a background.
 * onMeasure reports that width and the shared chip text height. onDraw centers the text vertically
 * from font metrics, colored by the selected state. CandidateChipUtils.initChipUtilsData must run
 * before construction, and initData or setText must run before measuring or drawing.
 */
package mitara.widget.candidate;

import android.content.Context;
import android.content.res.CompatibilityInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mitara.internal.R;

public class CandChipTextView extends View{

    // chip index in the word string
    private int mIndex;
    // chip text string;
    private String mText;
    private int mTextW;
    private int mTextH;

    private TextPaint mWordPaint;
    private Rect mTextBound;
    private float mDrawLeftX;
    private int mCurTextColor;

    public boolean mIsCandidate;

    public CandChipTextView(Context context) {
        this(context, null);
    }

    public CandChipTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandChipTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        Resources res = mContext.getResources();
        CompatibilityInfo compatibilityInfo = res.getCompatibilityInfo();

        mWordPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mWordPaint.density = res.getDisplayMetrics().density;
        mWordPaint.setCompatibilityScaling(compatibilityInfo.applicationScale);
        mWordPaint.setTextSize(CandidateChipUtils.getChipTextSize());
        mWordPaint.setSubpixelText(true);

        mTextH = CandidateChipUtils.getChipTextH();
        setFocusable(true);
    }

    /**
     * mTextW must already match mText, since the centering uses it. Example: a width of 60 and a
     * bounds center of 10 draw the text from x 20.
     */
    private void updateLayout() {
        mTextBound = new Rect();
        mWordPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
        requestLayout();
        // horizontal start point that centers the text in the chip.
        mDrawLeftX = mTextW * 0.5f - mTextBound.centerX();
        invalidate();
    }

    // update the text color needed, set the color they need
    private void updateTextColors() {
        String color = this.isSelected() ? "#ffffff" : "#ff54627d";
        int textClr = Color.parseColor(color);
        // The paint color is set only on change, so repeated draws in one state leave the paint
        // alone.
        if (textClr != mCurTextColor) {
            mCurTextColor = textClr;
            mWordPaint.setColor(mCurTextColor);
        }
    }

    /**
     * Copies the text and index, but the copy is marked as not a candidate and not selected.
     */
    public void cloneFrom(CandChipTextView chip) {
        initData(chip.getText(), chip.getIndex(), false);
        setSelected(false);
    }

    public int getChipHeight(){
        return mTextH;
    }

    public int getChipWidth(){
        return mTextW;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getText() {
        return mText;
    }

    public void initData(String text, int index, boolean isCandidate) {
        setContentDescription(text);
        mText = text;
        mIndex = index;
        mIsCandidate = isCandidate;
        mTextW = CandidateChipUtils.getCandChipWidth(mText);

        updateLayout();
        updateBackground();
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = mWordPaint.getFontMetrics();
        updateTextColors();
        // Computes the baseline that centers the text box within mTextH; ascent is negative.
        // Example: height 40, ascent -20 and descent 5 give a baseline of 27.5.
        final float vOffset = (mTextH - fontMetrics.ascent - fontMetrics.descent) * 0.5f;
        canvas.drawText(mText, mDrawLeftX, vOffset, mWordPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        setMeasuredDimension(mTextW, mTextH);
    }

    public void setIndex(int index){
        mIndex = index;
    }

    /**
     * A null text becomes an empty string, and the same text returns early. Unlike initData, this
     * leaves the background and content description unchanged.
     */
    protected void setText(String text) {
        text = text == null ? "" : text;
        if (mText != null && mText.equals(text)) {
            return;
        }
        mText = text;
        mTextW = CandidateChipUtils.getCandChipWidth(mText);
        updateLayout();
    }

    public void updateBackground() {
        int id;
        // Text starting with a space gets the space background whatever the candidate flag. mText
        // must not be empty, because charAt(0) is read.
        if(Character.isSpaceChar(mText.charAt(0))) {
            id = R.drawable.boom_edit_chips_punctuate_space;
        } else if(mIsCandidate) {
            id = R.drawable.voice_cand_chip_bg;
        } else {
            id = R.drawable.voice_confirm_chip_bg;
        }
        setBackgroundResource(id);
    }
}
