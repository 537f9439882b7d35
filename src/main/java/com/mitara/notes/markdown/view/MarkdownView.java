/*
 * Renders note text as styled markdown in place of TextView's own layout. setText stores the text
 * with spaces added between scripts, creates a fresh Typesetter, clears measuredHeight and
 * requests layout; the next onMeasure has the typesetter split the text into MarkdownBlocks of
 * NotesLines for the content width and sums their heights. onDraw walks the same blocks, giving
 * each line one line height plus 0.6 more where a non-blank line ends in a newline before another
 * non-blank one, and draws quote signs, list dots, centred, justified or bold text. onDraw reads
 * the blocks onMeasure built, so it needs a measure pass first.
 */
package com.mitara.notes.markdown.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.CharacterUtils;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.widget.NotesLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.MarkdownBlock;
import unnamed.MarkdownTypes.ParagraphType;
import unnamed.TaskItem;
import unnamed.Typesetter;

public class MarkdownView extends TextView {
    /**
     * Built by Typesetter.layout in onMeasure and read by measureHeight and onDraw; null until the
     * first layout pass.
     */
    private List<MarkdownBlock> blocks = null;
    /**
     * Last size from an AT_MOST or EXACTLY width spec; kept across UNSPECIFIED passes.
     */
    private float measuredWidth = 0;
    /**
     * measuredWidth less horizontal padding; the available width used for justification and for
     * quote and list lines.
     */
    private float oneLineWidth = 0;
    private float lineSpacingExtra = 0; // NoteContent line space
    private float lineSpacingMultiplier = 1.2f; // NoteContent line space multi
    private Typesetter typesetter;
    private String markdownText = ""; // Markdown content
    /**
     * Gates shouldJustify; when false, every line takes the plain or bold drawing path.
     */
    private boolean justifyEnabled = true;
    /**
     * X position of the quote sign, taken from the quteLineMarginLeft attribute.
     */
    private float quoteMarginLeft = 0;
    private Paint quoteTextPaint = new Paint();
    private float bigTitleSize = 0;
    private float middleTitleSize = 0;
    private float smallTitleSize = 0;
    private float quoteContentMarginLeft = 0;
    private float textContentMarginTop = 0;
    private float listMarginLeft = 0;
    private float listIconSize = 0;
    private float listIconOffsetY = 0;
    private NinePatchDrawable quoteSignDrawable;
    private Rect textBounds = new Rect();
    private RectF rectBuffer = new RectF();
    /**
     * Handed to Typesetter.layout on each layout pass; setMarkdownTitleTag changes it without
     * clearing measuredHeight.
     */
    private int titleTag = 0x07;
    private float listHeadPointRadius = 0;
    private TextPaint listPointPaint;
    /**
     * Intrinsic width of the quote sign nine-patch, used as the sign's drawn width.
     */
    private int quoteSignWidth = 0;
    /**
     * Zero means no layout has been done yet; onMeasure lays out the blocks only while it is zero,
     * and setText resets it.
     */
    private int measuredHeight = 0;

    public MarkdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor sets up the drawables, paints and dimensions; the other two pass
        // through it.
        quoteSignDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.note_quote_preview_sign);
        quoteSignWidth = quoteSignDrawable.getIntrinsicWidth();
        listPointPaint = new TextPaint();
        listPointPaint.setColor(context.getResources().getColor(R.color.rft_list_spot_color));
        listPointPaint.setAntiAlias(true);
        // The list dot paint and the quote paint copy the text size at construction; a later
        // setTextSize does not reach them.
        listPointPaint.setTextSize(getTextSize());
        listPointPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        listIconSize = getResources().getDimension(R.dimen.preview_list_icon);
        listIconOffsetY = getResources().getDimension(R.dimen.preview_list_icon_offset_y);
        listHeadPointRadius = context.getResources().getDimension(R.dimen.markdown_list_head_point_r);
        // The multiplier is not read from the view and stays 1.2, so each line height is block
        // height plus this extra times 1.2.
        lineSpacingExtra = getLineSpacingExtra();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarkDownView);
        // Missing attributes fall back to opaque black for quote text and 0 for every dimension.
        int quteTextColor = a.getColor(R.styleable.MarkDownView_quteTextColor, 0xFF000000);
        float quteLineMarginLeft = a.getDimension(R.styleable.MarkDownView_quteLineMarginLeft, 0);
        bigTitleSize = a.getDimension(R.styleable.MarkDownView_titleBigSize, 0);
        middleTitleSize = a.getDimension(R.styleable.MarkDownView_titleMiddleSize, 0);
        smallTitleSize = a.getDimension(R.styleable.MarkDownView_titleSmallSize, 0);
        quoteContentMarginLeft = a.getDimension(R.styleable.MarkDownView_quoteContentMarginLeft, 0);
        textContentMarginTop = a.getDimension(R.styleable.MarkDownView_textContentMarginTop, 0);
        listMarginLeft = a.getDimension(R.styleable.MarkDownView_listMarginLeft, 0);
        quoteTextPaint.setAntiAlias(true);
        quoteTextPaint.setColor(quteTextColor);
        quoteTextPaint.setTextSize(getTextSize());
        quoteMarginLeft = quteLineMarginLeft;

        // The TypedArray is recycled once all attributes are copied into fields.
        a.recycle();
    }

    public MarkdownView(Context context) {
        this(context, null);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        // Passes the platform textViewStyle as the default style attribute, as TextView's own
        // two-argument constructor does.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * An AT_MOST or EXACTLY spec updates the width; an UNSPECIFIED one returns the last stored
     * width, which is 0 before the first such pass.
     */
    private int measureWidth(final int measureSpec) {
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST
                || MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
            measuredWidth = MeasureSpec.getSize(measureSpec);
            // Example: an exact spec of 1080 with 48 padding on each side gives oneLineWidth 984.
            oneLineWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
            return (int) measuredWidth;
        }
        return (int) measuredWidth;
    }

    /**
     * With bold specs, each TaskItem's done and total are the start and end char offsets of a run
     * drawn with paint2, and text before, between and after the runs uses paint. Example: text
     * "abcdef" with one spec 2..4 draws "ab" in paint, "cd" in paint2 and "ef" in paint, x
     * advancing by each part's measured width. Without specs the line is justified or drawn whole.
     */
    private void drawStyledLine(Canvas canvas, float startX, float startY, Paint paint, Paint paint2,
            NotesLine notesLine, String text, ParagraphType blockType, float oneLineWidth) {
        ArrayList<TaskItem> boldSpecs = notesLine.getBoldSpecs();
        if (!boldSpecs.isEmpty()) {
            int lastEnd = 0;
            float x = startX;
            for (int i = 0; i < boldSpecs.size(); i++) {
                TaskItem spec = boldSpecs.get(i);
                // Negative offsets clamp to 0; specs must come in ascending, non-overlapping order
                // with done no greater than total, since substring throws when lastEnd exceeds
                // done.
                int done = spec.done > 0 ? spec.done : 0;
                int total = spec.total > 0 ? spec.total : 0;
                // Force total to not exceed total text length
                if (spec.total >= text.length()) {
                    total = text.length();
                }
                if (done > lastEnd) {
                    canvas.drawText(text, lastEnd, done, x, startY, paint);
                }
                x += NoteTextUtils.measureTextWidth(paint, text.substring(lastEnd, done));
                paint2.getTextBounds(text, 0, done, textBounds);
                canvas.drawText(text, done, total, x, startY, paint2);
                x += NoteTextUtils.measureTextWidth(paint2, text.substring(done, total));
                // Only after the last run is the tail past total drawn in the regular paint.
                if (total < text.length() && i == boldSpecs.size() - 1) {
                    canvas.drawText(text, total, text.length(), x, startY, paint);
                }
                lastEnd = total;
            }
        } else if (shouldJustify(notesLine, oneLineWidth)) {
            drawJustifiedLine(canvas, startX, startY, paint, notesLine, oneLineWidth);
        } else {
            canvas.drawText(text, startX, startY, paint);
        }
    }

    private void drawJustifiedLine(Canvas canvas, float startX, float startY, Paint paint, NotesLine notesLine, float oneLineWidth) {
        int[] lineCharacterCodePoints = notesLine.getLineCodePoints();
        float calculatedLineWidth = notesLine.getLineWidth();
        float[] charWidths = notesLine.charWidths;
        // A closing punctuation mark at the end adds 40% of its width to the target, so that glyph
        // hangs partly past the edge.
        if (CharacterUtils.isEndPunctuationCodePoint(lineCharacterCodePoints[lineCharacterCodePoints.length - 1])) {
            oneLineWidth += 0.4f * charWidths[charWidths.length - 1];
        }
        float spaceWidth = 0;
        // For lines flagged to adjust their start, one space width is added to the target and the
        // start shifts left by that space plus one gap.
        if (notesLine.isNeedAdjustStartX()) {
            spaceWidth = paint.measureText(" ");
            oneLineWidth += spaceWidth;
        }
        // space width
        float addSpaceWidth = (oneLineWidth - calculatedLineWidth) / (lineCharacterCodePoints.length - 1);
        float x = startX;
        if (notesLine.isNeedAdjustStartX()) {
            x -= (addSpaceWidth + spaceWidth);
        }
        for (int i = 0; i < lineCharacterCodePoints.length; i++) {
            char[] c = Character.toChars(lineCharacterCodePoints[i]);
            // The baseline here is offset by the top padding.
            canvas.drawText(c, 0, c.length, x, startY + getPaddingTop(), paint);
            x += (charWidths[i] + addSpaceWidth);
        }
    }

    private void drawQuoteSign(Canvas canvas, float drawTop, float singleLineHeight, MarkdownBlock block, float startX, int singleBlockLineCount) {
        if (isQuoteBlock(block)) {
            // drawTop arrives as the first line's baseline; subtracting the block height moves it
            // to that line's top. Example: baseline 100, block height 40 and three lines of 49.6
            // give bounds from 60 to 208.
            drawTop = drawTop - block.getHeight();
            quoteSignDrawable.setBounds((int) quoteMarginLeft, (int) (drawTop),
                    (int) (quoteMarginLeft + quoteSignWidth),
                    (int) (drawTop + singleLineHeight * singleBlockLineCount));
            quoteSignDrawable.draw(canvas);
        }
    }

    private void drawBlockDecoration(Canvas canvas, MarkdownBlock block, float drawY, float singleLineHeight, String paddingString) {
        if (isQuoteBlock(block)) {
            drawQuoteSign(canvas, drawY, singleLineHeight, block, getPaddingLeft(), block.getLines().size());
        }
        // Quote lists get both the sign and the dot; inside a quote the dot moves right by
        // listMarginLeft, and it sits listIconOffsetY above the baseline.
        if (isListBlock(block)) {
            float listX = (isQuoteBlock(block) ? listMarginLeft + listIconSize : listIconSize);
            canvas.drawCircle(listX, drawY - listIconOffsetY, listHeadPointRadius, listPointPaint);
        }
    }

    private boolean shouldJustify(final NotesLine notesLine, final float oneLineWidth) {
        // A line is justified only when it fills over 90% of the available width and holds no
        // Latin letter: 950 of 984 gives 0.97 and justifies, 800 gives 0.81 and does not. A
        // negative width, as centred blocks pass, never qualifies.
        return justifyEnabled && (notesLine.getLineWidth() / oneLineWidth) > 0.90f && !NoteTextUtils.hasLatinLetter(notesLine.getLineCodePoints());
    }

    private boolean isListBlock(final MarkdownBlock block) {
        if (block == null) return false;
        final ParagraphType type = block.getType();
        // The quote list types count as both list and quote blocks.
        return type == ParagraphType.list
                || type == ParagraphType.quoteList
                || type == ParagraphType.quoteListSpace;
    }

    private int measureHeight(int measureSpec) {
        // Same split as MeasureSpec.getMode and getSize: the top two bits hold the mode, the rest
        // the size.
        int mode = (measureSpec & (0x3 << 30));
        int size = (measureSpec & (~(0x3 << 30)));
        int needHeight = 0;

        String lastLineText = null;

        float totalHeight = 0f;
        for (MarkdownBlock block : blocks) {
            // Each block adds its line count times its line height, with at least one line so an
            // empty block still takes space.
            int singleBlockLineCount = block.getLines().size();
            // EmptyLineText's getLines().size() = 0;
            if (singleBlockLineCount == 0) {
                singleBlockLineCount = 1;
            }
            float singleLineHeight = block.getHeight()
                    + lineSpacingExtra * lineSpacingMultiplier;
            totalHeight += singleLineHeight * singleBlockLineCount;

            List<NotesLine> lines = block.getLines();
            for (int j = 0; j < lines.size(); j++) {
                String line = lines.get(j).toString();
                String nextLine = null;
                if (j < lines.size() - 1) {
                    nextLine = lines.get(j + 1).toString();
                }
                // Across blocks, a non-blank previous last line ending in a newline followed by a
                // non-blank first line adds 0.6 of a line. Example: blocks "hello\n" and "world"
                // of height 40 with no extra spacing give 40 + 40 + 24 = 104 before padding.
                if (j == 0
                        && lastLineText != null
                        && !TextUtils.isEmpty(lastLineText.trim())
                        && lastLineText.endsWith("\n")
                        && !TextUtils.isEmpty(line.trim())) {
                    totalHeight += singleLineHeight * 0.6f;
                }
                // A block with no lines leaves lastLineText as it was, so the gap test reaches
                // back past it.
                if (j == lines.size() - 1) {
                    lastLineText = line;
                }
                // The same 0.6 gap applies inside a block between a non-blank line ending in a
                // newline and a non-blank next line.
                if (nextLine != null
                        && !TextUtils.isEmpty(line.trim())
                        && line.endsWith("\n") && !TextUtils.isEmpty(nextLine.trim())) {
                    totalHeight += singleLineHeight * 0.6f;
                }
            }
        }
        totalHeight += getPaddingBottom() + getPaddingTop();
        // Only UNSPECIFIED returns the content height; AT_MOST and EXACTLY return the spec size
        // whether the content is shorter or taller.
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                needHeight = (int) totalHeight;
                break;
            case MeasureSpec.AT_MOST:
                needHeight = size;
                break;
            case MeasureSpec.EXACTLY:
                needHeight = size;
                break;
            default:
                break;
        }
        return needHeight;
    }

    /**
     * Picks one of three paths: justified with bold runs drawn glyph by glyph here, justified
     * without bold via drawJustifiedLine, or drawStyledLine when the line is not justified.
     */
    private void drawLine(Canvas c, float x, float baseLineOffset,
            Paint paintToUse, Paint paint2, NotesLine line,
            String paddingString, ParagraphType blockType, float availableLineWidth) {
        ArrayList<TaskItem> boldSpecs = line.getBoldSpecs();
        if (shouldJustify(line, availableLineWidth)) {
            if (!boldSpecs.isEmpty()) {
                int[] lineCharacterCodePoints = line.getLineCodePoints();
                float[] charWidths = line.charWidths;
                float spaceWidth = 0;
                float calculatedLineWidth = line.getLineWidth();
                // Same width targets as drawJustifiedLine: hanging end punctuation and the shifted
                // start.
                if (CharacterUtils.isEndPunctuationCodePoint(lineCharacterCodePoints[lineCharacterCodePoints.length - 1])) {
                    availableLineWidth += 0.4f * charWidths[charWidths.length - 1];
                }
                if (line.isNeedAdjustStartX()) {
                    spaceWidth = paintToUse.measureText(" ");
                    availableLineWidth = availableLineWidth + spaceWidth;
                }
                // space width
                float addSpaceWidth = (availableLineWidth - calculatedLineWidth)
                        / (lineCharacterCodePoints.length - 1);
                float fx = x;
                if (line.isNeedAdjustStartX()) {
                    fx = fx - (spaceWidth + addSpaceWidth);
                }
                for (int i = 0; i < lineCharacterCodePoints.length; i++) {
                    char[] cs = Character.toChars(lineCharacterCodePoints[i]);

                    Paint paintToCurrentChar = paintToUse;
                    // A glyph uses paint2 if its index falls in any spec's half-open range; spec
                    // 3..5 bolds indexes 3 and 4.
                    for (TaskItem taskItem : boldSpecs) {
                        int start = taskItem.done > 0 ? taskItem.done : 0;
                        int end = taskItem.total > 0 ? taskItem.total : 0;

                        if (i >= start && i < end) {
                            paintToCurrentChar = paint2;
                            break;
                        }
                    }

                    // The baseline here is offset by the top padding, as in drawJustifiedLine.
                    c.drawText(cs, 0, cs.length, fx, baseLineOffset + getPaddingTop(),
                            paintToCurrentChar);
                    fx += (charWidths[i] + addSpaceWidth);
                }
            } else {
                drawJustifiedLine(c, x, baseLineOffset, paintToUse, line, availableLineWidth);
            }
        } else {
            drawStyledLine(c, x, baseLineOffset, paintToUse, paint2, line, paddingString,
                    blockType, availableLineWidth);
        }
    }

    private boolean isQuoteBlock(final MarkdownBlock block) {
        if (block == null) return false;
        final ParagraphType type = block.getType();
        return type == ParagraphType.quote
                || type == ParagraphType.quoteList
                || type == ParagraphType.quoteListSpace;
    }

    /**
     * Blocks of these types are drawn centred in onDraw and never justified, since onDraw passes
     * them a negative width.
     */
    private boolean isCenterBlock(final MarkdownBlock block) {
        final ParagraphType type = block.getType();
        return type == ParagraphType.center
                || type == ParagraphType.centerBigTitle
                || type == ParagraphType.centerMiddleTitle
                || type == ParagraphType.centerSmallTitle
                || type == ParagraphType.centerSmallTitleTrim
                || type == ParagraphType.centerMiddleTitleTrim
                || type == ParagraphType.centerBigTitleTrim
                || type == ParagraphType.headCenterBig
                || type == ParagraphType.headCenterBigTrim
                || type == ParagraphType.headCenterMiddle
                || type == ParagraphType.headCenterMiddleTrim
                || type == ParagraphType.headCenterSmall
                || type == ParagraphType.headCenterSmallTrim
                || type == ParagraphType.centerBold;
    }

    private float getOneLineWidth() {
        return oneLineWidth;
    }

    private void setTextContent(CharSequence newMarkdownText) {
        markdownText = NoteTextUtils.addSpacesBetweenScripts(newMarkdownText.toString(), new ArrayList<Integer>());
        // A new Typesetter per text means no state from an earlier layout is reused.
        typesetter = new Typesetter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // currentHeight is the baseline of the line being drawn, starting at textContentMarginTop;
        // a line's advance is added after it, or, for a block's last line, before the next block's
        // first line.
        float currentHeight = textContentMarginTop;
        NotesLine lastLine = null;
        for (MarkdownBlock parsedBlock : blocks) {
            float startX = getPaddingLeft();
            final float singleLineHeight = parsedBlock.getHeight()
                    + lineSpacingExtra * lineSpacingMultiplier;
            Paint paintToUse = parsedBlock.getPaint();
            Paint paintToUse2 = parsedBlock.getSecondaryPaint();
            List<NotesLine> lines = parsedBlock.getLines();
            boolean isFirstLine = true;
            for (int i = 0; i < lines.size(); i++) {
                NotesLine currentLine = lines.get(i);
                String lineText = currentLine.toString();
                // The trailing return is cut so it is neither drawn nor measured for centring.
                if (currentLine.isEndWithReture()) {
                    lineText = lineText.substring(0, lineText.length() - 1);
                }
                NotesLine nextLine = null;
                if (i < lines.size() - 1) {
                    nextLine = lines.get(i + 1);
                }

                // Check last line to compute short gap line
                if (lastLine != null) {
                    // Cross-block gap: 1.6 lines after a non-empty last line ending in a return
                    // when the current line is non-empty, else one line; a line height of 49.6
                    // gives 79.36 or 49.6. lastLine is cleared so the gap is added once.
                    if (!lastLine.isEmptyLine()
                            && lastLine.isEndWithReture()
                            && !currentLine.isEmptyLine()) {
                        currentHeight += singleLineHeight * 1.6;
                    } else {
                        currentHeight += singleLineHeight;
                    }
                    lastLine = null;
                }

                // Decoration is drawn once per block, at the first line's baseline after any gap.
                if (isFirstLine) {
                    drawBlockDecoration(canvas, parsedBlock, currentHeight, singleLineHeight, lineText);
                    isFirstLine = false;
                }

                if (i == lines.size() - 1) { // record Last line
                    lastLine = currentLine;
                }
                // Plain lists start at listMarginLeft with width oneLineWidth - listMarginLeft +
                // left padding; 984, 60 and 48 give 972.
                if (parsedBlock.getType() == ParagraphType.list) {
                    drawLine(canvas, listMarginLeft, currentHeight, paintToUse, paintToUse2,
                            currentLine, lineText, parsedBlock.getType(), getOneLineWidth() - listMarginLeft + startX);
                } else if (isCenterBlock(parsedBlock)) {
                    // Centred x is half the spare view width: a 1080 wide view and 400 wide text
                    // start at 340. The negative width passed below keeps shouldJustify false.
                    float drawCenterX = (getWidth() - paintToUse.measureText(lineText)) / 2;
                    drawLine(canvas, drawCenterX, currentHeight, paintToUse, paintToUse2,
                            currentLine, lineText, parsedBlock.getType(), -getOneLineWidth());
                } else if (isQuoteBlock(parsedBlock)) {
                    // Quote text moves right by quoteContentMarginLeft, plus listIconSize for
                    // quote lists, loses the same from its width, and is drawn with quoteTextPaint
                    // instead of the block paint.
                    float realStartX = startX + quoteContentMarginLeft;
                    float realMaxWidth = getOneLineWidth() - quoteContentMarginLeft;
                    if (isListBlock(parsedBlock)) {
                        realStartX += listIconSize;
                        realMaxWidth -= listIconSize;
                    }
                    drawLine(canvas, realStartX, currentHeight, quoteTextPaint, paintToUse2,
                            currentLine, lineText, parsedBlock.getType(), realMaxWidth);
                } else {
                    drawLine(canvas, startX, currentHeight, paintToUse, paintToUse2,
                            currentLine, lineText, parsedBlock.getType(), getOneLineWidth());
                }
                // Check next line to compute short gap line
                if (i < lines.size() - 1) {
                    // Inside a block the same rule applies between this line and the next.
                    if (nextLine != null
                            && currentLine.isEndWithReture()
                            && !currentLine.isEmptyLine()
                            && !nextLine.isEmptyLine()) {
                        currentHeight += singleLineHeight * 1.6f;
                    } else {
                        currentHeight += singleLineHeight;
                    }
                }
            }
            // A block with no lines, such as an empty centred line, still takes one line, as
            // measureHeight counts it.
            if (lines.isEmpty()) {
                currentHeight += singleLineHeight;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        // Layout runs on the first measure after setText only, so later width changes do not lay
        // out the text again.
        if (measuredHeight == 0) {
            // The layout width is the measured width less horizontal padding.
            blocks = typesetter.layout(markdownText, width - getPaddingLeft() - getPaddingRight(),
                    getTextSize(), getTextColors().getDefaultColor(),
                    bigTitleSize, middleTitleSize, smallTitleSize, listMarginLeft, quoteContentMarginLeft, titleTag);
            // A result of 0, such as an exact height of 0, keeps measuredHeight at 0, so the next
            // measure lays out again.
            measuredHeight = measureHeight(heightMeasureSpec);
            // postInvalidate schedules a redraw with the new blocks.
            postInvalidate();
        }
        setMeasuredDimension(width, measuredHeight);
    }

    public void setMarkdownTitleTag(int tag) {
        // Takes effect only at the next layout, that is after setText or while measuredHeight is
        // still 0.
        this.titleTag = tag;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // super.setText is not called, so the text reaches only markdownText.
        setTextContent(text);
        // Clearing measuredHeight makes the next onMeasure lay out the new text; requestLayout
        // schedules that pass.
        measuredHeight = 0;
        requestLayout();
    }

}
