/*
 * Lays out and draws one block of preview text on a Canvas. The owning Preview sets spacing, text
 * size, color and the view, then calls prepare. prepare must run before draw or getHeight, because
 * it builds the paints, the font height, the line advance and the wrapped lines. draw sends each
 * line through drawLineFitted, which either spreads a nearly full line across the width or passes
 * it to the subclass's drawLine. Subclasses supply the text, the parse mode and whether lines are
 * centered.
 */
package com.mitara.notes.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.mitara.notes.utils.CharacterUtils;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.widget.NotesLine;
import com.mitara.notes.widget.NotesLineParser;

import java.util.ArrayList;
import java.util.List;

import unnamed.TaskItem;
import unnamed.TaskQueue;

public abstract class Paragraph {
    protected List<NotesLine> lines;
    protected Paint paint;
    protected float spacingExtra;
    protected float spacingMultiplier;
    protected float lineAdvance;//有spacingExtra
    protected int color;
    protected float fontMaxHeight;
    protected float textSize;
    protected Context context;
    protected TaskQueue taskQueue;
    //Preview info
    protected Preview preview;
    protected Paint boldPaint;
    protected boolean firstParagraph;

    public Paragraph(Context context, TaskQueue taskQueue) {
        this.context = context;
        this.taskQueue = taskQueue;
    }
    /**
     * Returns the bold paint when position falls in any bold range and the regular paint
     * otherwise. Each range runs from done (inclusive) to total (exclusive), with negative values
     * clamped to 0, so a range 2..5 makes positions 2, 3 and 4 bold.
     */
    private Paint getCharPaint(ArrayList<TaskItem> bols, int position) {
        for (TaskItem bol : bols) {
            int start = Math.max(bol.done, 0);
            int end = Math.max(bol.total, 0);
            if (position >= start && position < end) {
                return boldPaint;
            }
        }
        return paint;
    }

    /**
     * Splits the spare width into equal gaps between characters, taken from lineWidth minus
     * getLineWidth(true). A trailing newline is first removed from both the code points and the
     * widths so it gets no gap. For example, a width of 300, a measured width of 290 and 6
     * characters give 10 / 5 = 2 per gap.
     */
    private void drawJustifiedLine(Canvas canvas, NotesLine line, float x, float y, float lineWidth) {
        final ArrayList<TaskItem> bols = line.getBoldSpecs();
        int[] codePoints = line.getLineCodePoints();
        float[] charsWidth = line.charWidths;
        if (codePoints != null && codePoints.length > 1 &&
                CharacterUtils.isNewlineCodePoint(codePoints[codePoints.length - 1])) {
            int[] msic = new int[codePoints.length - 1];
            System.arraycopy(codePoints, 0, msic, 0, msic.length);
            codePoints = msic;
            float[] charseWidthTemp = new float[charsWidth.length - 1];
            System.arraycopy(charsWidth, 0, charseWidthTemp, 0, charseWidthTemp.length);
            charsWidth = charseWidthTemp;
        }
        //如果是标点符号结尾，就让它跟左右边界一致
        if (CharacterUtils.isEndPunctuationCodePoint(codePoints[codePoints.length - 1])) {
            lineWidth += charsWidth[charsWidth.length - 1] * 0.4f;
        }
        float addX = 0f;
        // When the line is not centered, this adds one space's width to the available width, and
        // the start later moves left by that space plus one gap.
        if (line.isNeedAdjustStartX()) {
            float dotWidth = paint.measureText(" ");
            lineWidth += dotWidth;
            addX = dotWidth;
        }
        float gap = (lineWidth - line.getLineWidth(true)) / (codePoints.length - 1);
        if (isCentered()) {
            x = getCenteredX(lineWidth);
        } else if (line.isNeedAdjustStartX()) {
            x = x - addX - gap;
        }
        for (int i = 0; i < codePoints.length; i++) {
            char[] chars = Character.toChars(codePoints[i]);
            canvas.drawText(chars, 0, chars.length, x, y + preview.getPaddingTop(), getCharPaint(bols, i));
            x += gap + charsWidth[i];
        }
    }

    /**
     * Wraps the text at the preview's line width minus this paragraph's left padding, so paint and
     * preview must already be set.
     */
    private void buildLines() {
        float width = preview.getLineWidth() - getLeftPadding();
        NotesLineParser lineParser = new NotesLineParser(getPaint(), width);
        lines = lineParser.parse(getParseMode(), getText(), 0, taskQueue.getTasks());
    }

    private void computeLineAdvance() {
        // The extra spacing is scaled and added once per line: a line height of 40, extra of 5 and
        // multiplier of 1.2 give an advance of 46.
        lineAdvance = getLineHeight() + spacingExtra * spacingMultiplier;
    }

    protected float getCenteredX(float lineWidth) {
        return (preview.getWidth() - lineWidth) / 2f;
    }

    /**
     * Draws the lines one advance apart and returns the y just below the last line, where the
     * caller starts the next paragraph.
     */
    public float draw(Canvas canvas, float startY) {
        onDrawBefore(canvas, startY);
        for (NotesLine line: getLines()) {
            float height = startY;
            float width = preview.getLineWidth() -  getLeftPadding();
            drawLineFitted(canvas, getLeftPadding(), height, line, width);
            startY += lineAdvance;
        }
        return startY;
    }

    //data
    public void prepare() {
        // The order matters: the bold paint copies the regular paint, and the metrics, the advance
        // and the line building all read it.
        createPaint();
        createBoldPaint();
        computeFontMetrics();
        computeLineAdvance();
        buildLines();
    }

    public void setSpacing(float add, float mult) {
        spacingExtra = add;
        spacingMultiplier = mult;
    }

    //draw
    public void setColor2(int color) {
        this.color = color;
    }

    protected  abstract void drawLine(Canvas canvas, float x, float y, NotesLine line);

    protected void drawLineFitted(Canvas canvas, float startX, float startY, NotesLine line, float lineWidth) {
        if (shouldJustify(line, lineWidth)) {
            drawJustifiedLine(canvas, line, startX, startY, lineWidth);
        } else {
            drawLine(canvas, startX, startY, line);
        }
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    public void setFirstParagraph(boolean firstParagraph) {
        this.firstParagraph = firstParagraph;
    }

    //tools
    protected abstract boolean isCentered();

    protected abstract int getParseMode();

    public abstract String getText();

    /**
     * A line is justified only when it fills more than 90% of the width and has no Latin letters;
     * for example, 280 of 300 gives 0.93.
     */
    protected boolean shouldJustify(NotesLine line, float lineWidth) {
        return (line.getLineWidth() / lineWidth) > 0.9f
                && !NoteTextUtils.hasLatinLetter(line.getLineCodePoints());
    }

    protected float getLeftPadding() {
        return preview.getPaddingLeft();
    }

    public void setTextSize2(float textSize) {
        this.textSize = textSize;
    }

    protected void onDrawBefore(Canvas canvas, float startY){

    }

    /**
     * With an advance of 46, this gives 27.6.
     */
    public float getParagraphSpacing() {
        return 0.6f * lineAdvance;
    }

    /**
     * An empty paragraph still reserves one line advance.
     */
    public float getHeight() {
        if (getLines().isEmpty()) {
            return lineAdvance;
        } else {
            return lineAdvance * lines.size();
        }
    }

    public List<NotesLine> getLines() {
        return lines;
    }

    protected void computeFontMetrics() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        fontMaxHeight = metrics.descent - metrics.top;
    }

    protected Paint createPaint() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(color);
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        paint.setTypeface(typeface);
        return paint;
    }

    protected Paint createBoldPaint() {
        // Starts from a copy of the regular paint so its color and anti-aliasing carry over, and
        // only the typeface becomes bold.
        boldPaint = new TextPaint(getPaint());
        boldPaint.setTextSize(textSize);
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        boldPaint.setTypeface(typeface);
        return boldPaint;
    }

    public final Paint getPaint() {
        return paint;
    }

    public float getLineHeight() {
        return fontMaxHeight;
    }

    public final Paint getBoldPaint() {
        return boldPaint;
    }
}
