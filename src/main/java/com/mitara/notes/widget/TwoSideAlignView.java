/*
 * A TextView that lays out and paints its own text instead of using the framework layout,
 * justifying full lines of non-Latin text to both edges and drawing auto links with tap areas.
 * setText inserts spaces between scripts and clears the cached height. The next onMeasure takes
 * the content width from the width spec, parses the text into NotesLine objects with
 * NotesLineParser and derives the height. onDraw walks those lines, draws each one left-aligned or
 * justified, and stores each link's tap rectangle on its line. onTouchEvent then hit-tests those
 * rectangles on ACTION_DOWN; mLines is first set during measuring and is read by both drawing and
 * touch handling.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.CharacterUtils;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.LinkUtils;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.utils.NotesLog;

import java.util.ArrayList;
import java.util.List;

public class TwoSideAlignView extends TextView {

    private static final String TAG = "TwoSideAlignView";
    private static boolean DEBUG = false;
    private static final boolean ENABLE_PARAGRAPH = true;

    private String       textContent;//要显示的文本内容
    private float        maxTextWidth = 0; //测量出来的宽度
    private float        mOneTextLineWidth = 0; //一行文本的宽度-去除左边距右边距
    private float        lineSpace = 0;       //行间距
    private float        mNoteLineHeight = 0;   //行高
    private float        multi = 1.2f; //行间补偿系数
    private RectF        mViewRect = new RectF(); //onDraw方法里面绘制矩形区域
    /**
     * Cached measured height; 0 means the lines and the height must be recomputed at the next
     * measure pass.
     */
    private int          height = 0;

    /**
     * Baseline y of the first line, before the top padding is added.
     */
    private int          mStartY = (int)getResources().getDimension(R.dimen.two_side_align_view_start_y);
    private Paint        mNormalTextPaint;
    private TextPaint    mLinkTextPaint;
    /**
     * Lines from the last parse; null until the first measure pass after text is set.
     */
    private List<NotesLine> mLines;

    public TwoSideAlignView(Context context, AttributeSet attrs) {
        super(context, attrs);

        lineSpace = getLineSpacingExtra();

        mNormalTextPaint = new Paint();
        mNormalTextPaint.setAntiAlias(true);
        mNormalTextPaint.setColor(getTextColors().getDefaultColor());
        mNormalTextPaint.setTextSize(getTextSize());
        mNormalTextPaint.setTypeface(getTypeface());

        mLinkTextPaint = new TextPaint();
        mLinkTextPaint.setAntiAlias(true);
        mLinkTextPaint.setTextSize(getTextSize());
        mLinkTextPaint.setUnderlineText(true);
        mLinkTextPaint.setColor(Color.BLUE);
        Paint.FontMetrics metrics = mNormalTextPaint.getFontMetrics() ;
        // This local shadows the height field, which is not touched here.
        float height = metrics.descent - metrics.top  ;
        if(DEBUG){
            NotesLog.logInfo("TwoSideAlignViewFont", "   H:"+height +"   W:"+mNormalTextPaint.measureText("你"));
        }
        // The step between baselines is the font height plus the extra spacing scaled by multi;
        // for example, descent 10, top -40 and spacing 5 give 50 + 6 = 56.
        mNoteLineHeight = height + lineSpace  * multi;
    }

    /**
     * Computes one tap rectangle per link on this line and hands them, with the link text as
     * spans, to the line, where onTouchEvent looks them up through getClickedSpanId. The left edge
     * is the width of the characters before the link, and the right edge is the width up to its
     * end, both shifted by the left padding.
     */
    private void addClickSpanRectFs(float position, NotesLine line, Canvas canvas) {
        ArrayList<LinkUtils.LinkInfo> links = line.getLinkSpecs();
        String text = line.toString();
        char chars[] = text.toCharArray();
        Spannable[] urlStrings = new Spannable[links.size()];
        RectF[] rectFs = new RectF[links.size()];
        for (int linkCode = 0; linkCode < links.size(); linkCode++) {
            LinkUtils.LinkInfo info = links.get(linkCode);
            int pre = (int) NoteTextUtils.measureTextWidth(mNormalTextPaint, String.valueOf(chars, 0, info.start));
            int start = 0;
            // A link can run past this line when it wraps, so its right edge is clamped to the
            // line's last character.
            if (info.end > line.getLineCharCount()) {
                start = (int) NoteTextUtils.measureTextWidth(mNormalTextPaint, String.valueOf(chars, 0, line.getLineCharCount()));
            } else {
                start =  (int) NoteTextUtils.measureTextWidth(mNormalTextPaint, String.valueOf(chars, 0, info.end));
            }

            // Lines flagged long take the link's own text; other lines cut the link out of this
            // line's text.
            if(line.isLongLine()){
                urlStrings[linkCode] = NoteTextUtils.toSpannable( info.text);
            }else{
                urlStrings[linkCode] = NoteTextUtils.toSpannable(text.substring(info.start, info.end));
            }
            // The box spans from one line height above the baseline, moved down by twice the
            // scaled spacing, to the scaled spacing below it; with baseline 100, height 56 and
            // spacing 5, that is 56 to 106 before top padding.
            float top = (position - mNoteLineHeight + 2 * lineSpace  * multi ) + getPaddingTop();
            float bottom = (position + lineSpace  * multi ) + getPaddingTop();
            rectFs[linkCode] = new RectF(pre + getPaddingLeft(), top, start + getPaddingLeft(), bottom);
            if (DEBUG) {
                int color = mNormalTextPaint.getColor();
                mNormalTextPaint.setColor(Color.RED);

                Style style = mNormalTextPaint.getStyle();
                mNormalTextPaint.setStyle(Style.FILL);
                canvas.drawRect(rectFs[linkCode], mNormalTextPaint);

                mNormalTextPaint.setColor(color);
                mNormalTextPaint.setStyle(style);
            }
        }
        line.setClickSpanRectFs(rectFs, urlStrings);
    }

    /**
     * Draw a left aligned line, and its links over it
     * when auto link is on.
     */
    private void drawNormalLineWithClickableSpanIfNeed(Canvas canvas, float position, NotesLine line) {
        //1. draw left aligned line
        float startX = getPaddingLeft();
        if (line.isNeedAdjustStartX()) {
            // The start moves left by one space width, the same shift the justified path applies.
            float prePadding = mNormalTextPaint.measureText(" ");
            startX -= prePadding;
        }
        String text = line.toString();
        canvas.drawText(text, startX, position + getPaddingTop(), mNormalTextPaint);

        //2. draw link string
        if (isAutoLink() && line.hasLinkSpec()) {
            for (LinkUtils.LinkInfo info : line.getLinkSpecs()) {
                int preWidth = (int) NoteTextUtils.measureTextWidth(mNormalTextPaint, String.valueOf(line.getLineChars(), 0, info.start));
                // The link end is clamped to this line as in the tap rectangles, and the link is
                // redrawn in the link paint over the plain text already drawn at the same x.
                int linkEnd = info.end > line.getLineCharCount() ? line.getLineCharCount() : info.end;
                canvas.drawText(line.getLineChars(), info.start, linkEnd - info.start, preWidth + startX, position + getPaddingTop(), mLinkTextPaint);
                NotesLog.logDebug("drawLinkString: " + String.valueOf(line.getLineChars()));
            }
        }
    }

    /**
     * Draw a line justified to both sides character by character,
     * with link characters in the link paint when auto link is on.
     */
    private void drawSideAlignLineWithClickableSpanIfNeed(Canvas canvas, Paint paint, NotesLine noteLine, float width, float startY) {

        int spaceCodePoint = " ".codePointAt(0);
        int[] codePoints = noteLine.getLineCodePoints();
        ArrayList<NotesLine.LinkSpecCodePoint> linkSpecCodePoints = noteLine.getLinkSpecCodePoints();
        float[] charsWith = noteLine.charWidths;

        //  Drop a trailing newline and its width.
        if (codePoints != null && codePoints.length > 1
                && CharacterUtils.isNewlineCodePoint(codePoints[codePoints.length - 1])) {

            // The trimmed values go into new arrays, so the arrays obtained from the line are not
            // altered here.
            int[] tmpCodePoints = new int[codePoints.length - 1];
            System.arraycopy(codePoints, 0, tmpCodePoints, 0, tmpCodePoints.length);
            codePoints = tmpCodePoints;

            float[] tmpWidths = new float[charsWith.length - 1];
            System.arraycopy(charsWith, 0, tmpWidths, 0, tmpWidths.length);
            charsWith = tmpWidths;
        }
        float realWidth = noteLine.getLineWidth(true);

        boolean drawLink = isAutoLink() && noteLine.hasLinkSpec();

        //  An ending punctuation may stick out past the line width.
        if (CharacterUtils.isEndPunctuationCodePoint(codePoints[codePoints.length - 1])) {
            // The final punctuation may hang out by 40% of its width; a 20 px mark widens the
            // target by 8 px.
            width = width + charsWith[charsWith.length - 1] * 0.4f;
        }
        float prePadding = 0f;
        if (noteLine.isNeedAdjustStartX()) {
            prePadding = paint.measureText(" ");
            // The target grows by one space width to match the leftward start offset applied
            // below.
            width += prePadding;
        }
        //  Spread the remaining width over the gaps between characters.
        float restWidth = width - realWidth;
        // This is the even share of the leftover width over every gap; it sets the start offset
        // and is the step used in debug mode.
        float spacingLength = restWidth / (codePoints.length - 1);
        float spacingWidth = spacingLength;

        int accuSpacingCodePointCount = 0;

        /*
         * Shift the start left past the leading space.
         */
        float startOffset = 0f;
        if (noteLine.isNeedAdjustStartX()) {
            startOffset = -(prePadding + spacingLength);
        }

        // Counts gaps where exactly one neighbour is a space; a gap between two spaces is not
        // counted.
        for (int i = 0; i < codePoints.length - 1; i++) {
            int currCodePoint = codePoints[i];
            int nextCodePoint = codePoints[i + 1];
            if ((currCodePoint != spaceCodePoint && nextCodePoint == spaceCodePoint)
                    || (currCodePoint == spaceCodePoint && nextCodePoint != spaceCodePoint)) {
                accuSpacingCodePointCount++;
            }
        }

        // Gaps next to a space get no extra spacing.
        if (accuSpacingCodePointCount != 0) {
            // The leftover width is shared only by gaps not next to a space; for "AB C", two of
            // three gaps are such boundaries, so the A–B gap takes all of it.
            spacingWidth = restWidth / (codePoints.length - 1 - accuSpacingCodePointCount);
        }

        float moveX = startOffset;
        // Each code point is drawn on its own at the running x, which then advances by its width
        // plus any gap share.
        for (int i = 0; i < codePoints.length; i++) {
            boolean isLinkPart = false;
            // Is link part in auto link mode.
            if (drawLink) {
                boolean isIn = false;
                for (NotesLine.LinkSpecCodePoint linkSpec : linkSpecCodePoints) {
                    // Link ranges are indices into this line's code points, with the end excluded;
                    // an empty range never matches.
                    if ((i >= linkSpec.startCodePoint)
                            && (i < linkSpec.endCodePoint)
                            && linkSpec.endCodePoint > linkSpec.startCodePoint) {
                        isIn = true;
                    }
                }
                isLinkPart = isIn;
            }
            // Draw Paint
            Paint drawingPaint = isLinkPart ? mLinkTextPaint : paint;

            // Draw Character.
            char[] curChars = Character.toChars(codePoints[i]);
            canvas.drawText(curChars, 0, curChars.length, moveX + getPaddingLeft(), startY + getPaddingTop(), drawingPaint);
            float dis = charsWith[i];

            int currCodePoint = codePoints[i];
            int nextCodePoint = -1;
            if (i < codePoints.length - 1) {
                nextCodePoint = codePoints[i + 1];
            }

            // In debug mode, every gap gets the even share, whether or not it touches a space.
            if (DEBUG) {
                moveX += spacingLength;
                dis = charsWith[i];
            } else {
                if ((currCodePoint != spaceCodePoint && nextCodePoint == spaceCodePoint)
                        || (currCodePoint == spaceCodePoint && nextCodePoint != spaceCodePoint)) {
                    dis = charsWith[i];
                } else {
                    moveX += spacingWidth;
                    dis = charsWith[i];
                }
            }

            // Add the character width.
            moveX += dis;
        }

    }

    /**
     * Parses the text into lines without drawing; painting follows from postInvalidate. If the
     * whole text fits, the line width shrinks to the text's own width, for example from 300 to 120
     * px, and stays there until the next AT_MOST or EXACTLY measure resets it.
     */
    private void formatAndDrawLine() {
        if (!NoteTextUtils.exceedsWidth(mNormalTextPaint, textContent, mOneTextLineWidth)) {
            mOneTextLineWidth = NoteTextUtils.measureTextWidth(mNormalTextPaint, textContent);
        }

        DebugLog.logDebug("formatAndDrawLine :" + getWidth() + "   geight:" + getHeight());
        NotesLineParser parser = new NotesLineParser(mNormalTextPaint, mOneTextLineWidth);
        // Link detection follows the view's autoLink mask.
        mLines = parser.parse(0, textContent, getAutoLinkMask(), null);
        for (NotesLine line : mLines) { //Remove tail '\n'
            String content = line.getLineStringContent();
            if (content.endsWith("\n")) {
                // All newlines in the content are removed, not only the trailing one.
                content = content.replace("\n", "");
                line.setLineStringContent(content);
            }

        }
        postInvalidate();
    }

    private boolean isAutoLink() {
        if (DEBUG) NotesLog.logInfo(TAG, "AutoLinkMask: " + getAutoLinkMask());
        // Any nonzero autoLink mask counts as auto link mode.
        return getAutoLinkMask() != 0;
    }

    private int measureHeight(int measureSpecHeight) {
        float realHeight = 0f;
        int modeHeight = MeasureSpec.getMode(measureSpecHeight);
        int sizeHeight = MeasureSpec.getSize(measureSpecHeight);

        if (mLines != null && mLines.size() > 0) {
            // Each line counts one line height; blank or empty text gives 0.
            realHeight = mLines.size() * mNoteLineHeight + getPaddingBottom() + getPaddingTop();
            int lineCount = mLines.size();
            for (int i = 0; i < lineCount - 1; i++) {
                String curText = mLines.get(i).toString();
                String nextText = mLines.get(i + 1).toString();
                if (!TextUtils.isEmpty(curText.trim()) && curText.endsWith("\n")
                        && !TextUtils.isEmpty(nextText.trim())) {
                    // A paragraph break (a non-blank line ending in a newline before a non-blank
                    // line) adds 0.6 line, matching the 1.6 step in onDraw; for three lines of 56
                    // with one break, the height is 168 + 33.6, cut to 201.
                    realHeight += mNoteLineHeight * 0.6f;
                }
            }
        }

        int myHeight = (int) realHeight;
        switch (modeHeight) {
            case MeasureSpec.EXACTLY:
                myHeight = sizeHeight;
                break;
            // AT_MOST takes the measured content height, capped at the offered size.
            case MeasureSpec.AT_MOST:
                myHeight = Math.min((int) realHeight, sizeHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                myHeight = (int) realHeight;
                break;
        }
        return myHeight;
    }

    private int measureMaxWidth(int measureSpecWidth) {
        int modeWidth = MeasureSpec.getMode(measureSpecWidth);
        // AT_MOST and EXACTLY widths update the line width; an UNSPECIFIED width returns the
        // previous width, which is 0 before the first such pass.
        if (modeWidth == MeasureSpec.AT_MOST || modeWidth == MeasureSpec.EXACTLY) {

            if (DEBUG) NotesLog.logInfo(TAG, "MeasureSpec.AT_MOST--" + MeasureSpec.getSize(measureSpecWidth));
            maxTextWidth = MeasureSpec.getSize(measureSpecWidth);
            // The content width excludes both side paddings and is what the parser wraps against.
            mOneTextLineWidth = maxTextWidth - getPaddingLeft() - getPaddingRight();
        }
        return (int) maxTextWidth;
    }

    private void setTextContent(CharSequence text) {
        if (DEBUG)setLineSpacing(lineSpace, multi);
        ArrayList<Integer> spaceCharOffsets = new ArrayList<Integer>();
        // A null text becomes empty.
        textContent = NoteTextUtils.addSpacesBetweenScripts(text == null ? "" : text.toString(), spaceCharOffsets);
        // Clearing the height makes the next onMeasure parse again, and requestLayout schedules
        // that pass.
        height = 0;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (DEBUG) {
            int color = mNormalTextPaint.getColor();
            mNormalTextPaint.setColor(Color.RED);
            Style style = mNormalTextPaint.getStyle();
            mNormalTextPaint.setStyle(Style.STROKE);
            canvas.drawRect(mViewRect, mNormalTextPaint);
            mNormalTextPaint.setColor(color);
            mNormalTextPaint.setStyle(style);
        }
        float startY = mStartY;
        int lineCount = mLines.size();
        if (lineCount > 0) {
            for (int i = 0; i < lineCount; i++) {
                NotesLine notesLine = mLines.get(i);
                String noteLineStrng = notesLine.toString();
                String nextNotesLineString = "";
                if(i < lineCount - 1){
                    NotesLine nextLine = mLines.get(i + 1);
                    nextNotesLineString = nextLine.toString() ;
                }
                // Blank lines are not drawn and only move down one line height.
                if (TextUtils.isEmpty(noteLineStrng.trim())) {
                    startY += mNoteLineHeight;
                } else if (ENABLE_PARAGRAPH && ((notesLine.getLineWidth() / mOneTextLineWidth < 0.9f) ||
                        NoteTextUtils.hasLatinLetter(notesLine.getLineCodePoints()))) {
                    drawNormalLineWithClickableSpanIfNeed(canvas, startY, notesLine);
                    if (isAutoLink() && notesLine.hasLinkSpec()) {
                        // Tap rectangles are rebuilt on every draw, so they follow the current
                        // line positions.
                        addClickSpanRectFs(startY, notesLine, canvas);
                    }
                    // A paragraph break leaves 1.6 line heights before the next non-blank line.
                    if(noteLineStrng.endsWith("\n") && !TextUtils.isEmpty(nextNotesLineString.trim())){
                        startY += mNoteLineHeight * 1.6f;
                    }
                    else{
                        startY += mNoteLineHeight;
                    }
                } else {
                    drawSideAlignLineWithClickableSpanIfNeed(canvas, mNormalTextPaint, notesLine, mOneTextLineWidth, startY);
                    if (isAutoLink() && notesLine.hasLinkSpec()) {
                        addClickSpanRectFs(startY, notesLine, canvas);
                    }
                    if (noteLineStrng.endsWith("\n") && !TextUtils.isEmpty(nextNotesLineString.trim())) {
                        startY += mNoteLineHeight * 1.6f;
                    } else {
                        startY += mNoteLineHeight;
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (DEBUG) NotesLog.logInfo(TAG, "Left:" + left + "  Top:" + top + " Right:" + right + "  Bottom:" + bottom + "  Width:" + (right - left));
}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureMaxWidth(widthMeasureSpec);
        // Layout and height are computed once per text; setting text clears height so they are
        // computed again.
        if (height == 0) {
            formatAndDrawLine();
            int heightTem = 0;
            heightTem = measureHeight(heightMeasureSpec);
            // A fixed bottom offset from resources is added to the content height.
            height = (int) (heightTem + getResources().getDimension(R.dimen.two_side_align_view_bottom_offset));
        }
        // The cached height is reused whatever the new height spec is, until the text changes.
        setMeasuredDimension(width, height);
        if (DEBUG) {
            mViewRect.set(0, 0, maxTextWidth, height);
            NotesLog.logDebug("MyView-onMeasure-> W:" + getWidth() + "  H:" + getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventType = event.getAction();
        if (eventType != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }

        // Only ACTION_DOWN is hit-tested; the first line whose rectangle holds the point fires its
        // span.
        if (isAutoLink()) {
            float x = event.getX();
            float y = event.getY();
            for (NotesLine line : mLines) {
                int linkCode = line.getClickedSpanId(x, y);
                if (linkCode != -1) {
                    line.getClickableSpan(linkCode).onClick(this);
                    // Returning false from a down event tells the framework that this view does
                    // not take the rest of the gesture.
                    return false;
                }
            }
            if (DEBUG) {
                NotesLog.logInfo(TAG, "onTouch_DownX:" + x + "  Y:" + y);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The framework TextView gets the text too, but drawing here uses the parsed copy.
        setTextContent(text);
    }
}
