/*
 * Draws one preview line of a rich-text paragraph, switching between a regular paint and a bold
 * paint for the character ranges the line reports as bold. The paragraph item decides alignment,
 * since index 1 centers, and whether font metrics come from the base class. drawLine picks either
 * a plain single-paint path or the bold-span path. For centered lines, measureWithBold first sums
 * the widths of the mixed regular and bold segments, so the starting x can be centered on the true
 * total width. Subclasses only adjust paints, padding and decorations drawn before the text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.mitara.notes.preview.Paragraph;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.NotesLine;

import java.util.ArrayList;

public abstract class BasePreviewParagraph extends Paragraph {

    /**
     * Source item shared with subclasses: its index selects centering, its ranges decide the font
     * metrics, and subclasses read its other state, such as the checked flag.
     */
    protected PicDragItem paragraph;

    public BasePreviewParagraph(Context context, TaskQueue task, PicDragItem paragraph) {
        super(context, task);
        this.paragraph = paragraph;
    }

    @Override
    protected boolean isCentered() {
        // Only index 1 centers; every other index draws from the baseLeft passed in.
        return paragraph.getIndex() == 1;
    }

    @Override
    protected void computeFontMetrics() {
        // With no ranges, fontMaxHeight comes from the bold paint as descent minus top, which is
        // positive because top is negative; otherwise the base class computes it.
        if (!paragraph.getRanges().isEmpty()) {
            super.computeFontMetrics();
        } else {
            Paint.FontMetrics fontMetrics = getBoldPaint().getFontMetrics();
            fontMaxHeight = fontMetrics.descent - fontMetrics.top;
        }
    }

    @Override
    protected int getParseMode() {
        return 0;
    }

    @Override
    public String getText() {
        // The drawn text comes from the task queue key, not from the paragraph item.
        return taskQueue.getKey();
    }

    @Override
    protected void drawLine(Canvas canvas, float baseLeft, float baseLine, NotesLine line) {
        String text = line.getTextForSimpleDraw();
        ArrayList<TaskItem> boldSpecs = line.getBoldSpecs();
        // Centering must measure the bold and regular pieces with their own paints; measuring the
        // whole string with one paint would misplace the start.
        if (!boldSpecs.isEmpty()) {
            if (isCentered()) {
                baseLeft = measureWithBold(baseLeft, boldSpecs, text);
            }
            drawBoldSpans(canvas, baseLeft, baseLine, boldSpecs, text);
        } else {
            float left = baseLeft;
            if (isCentered()) {
                float textWidth = paint.measureText(text);
                left = getCenteredX(textWidth);
            }
            canvas.drawText(text, left, baseLine, paint);
        }
    }

    /**
     * Walks the specs in order, drawing the regular gap before each bold range, then the bold
     * range, then the regular tail after the last spec, advancing left by each measured piece so
     * the pieces abut. Starts and ends of zero or below become 0, and ends at or past the length
     * are clamped. Example: "abcdef" with one spec 2..4 draws "ab" regular, "cd" bold, then "ef"
     * regular.
     */
    private void drawBoldSpans(Canvas canvas, float left, float y, ArrayList<TaskItem> boldSpecs, String text) {
        int lastEnd = 0;
        for (int i = 0; i < boldSpecs.size(); i++) {
            TaskItem to = boldSpecs.get(i);
            int start = 0;
            if (to.done > 0) {
                start = to.done;
            }
            int end = 0;
            if (to.total > 0) {
                end = to.total;
            }
            // Once an earlier span has reached the end of the text, later specs draw nothing.
            if (lastEnd < text.length()) {
                // avoid bad spans
                if (to.total >= text.length()) {
                    end = text.length();
                }
                if (start > lastEnd) {
                    canvas.drawText(text, lastEnd, Math.min(start, text.length()), left, y, paint);
                }
                if (start < text.length()) {
                    int[] delta = NotesHelper.clampRange(text.length(), lastEnd, start);
                    String preText = text.substring(delta[0], delta[1]);
                    left += NoteTextUtils.measureTextWidth(paint, preText);
                    canvas.drawText(text, start, end, left, y, boldPaint);
                    lastEnd = end;

                    left += NoteTextUtils.measureTextWidth(boldPaint, text.substring(start, end));
                    // The regular tail is drawn only after the last spec; the text between earlier
                    // spans is drawn as the next spec's gap.
                    if (end < text.length() && i == boldSpecs.size() - 1) {
                        canvas.drawText(text, end, text.length(), left, y, paint);
                    }
                }
            }
        }
    }

    /**
     * Runs the same segmentation as drawBoldSpans without drawing, summing the regular gaps, the
     * bold ranges and the regular tail, then returns the centered x for that total. Example:
     * "abcdef" with spec 2..4 measures "ab" and "ef" with paint and "cd" with boldPaint.
     */
    private float measureWithBold(float left, ArrayList<TaskItem> boldSpecs, String text) {
        float measured = 0;
        int lastEnd = 0;
        for (int i = 0; i < boldSpecs.size(); i++) {
            TaskItem to = boldSpecs.get(i);
            int start = 0;
            if (to.done > 0) {
                // Here start is clamped to the text length, so the gap substring stays within the
                // text.
                start = Math.min(to.done, text.length());
            }
            int end = 0;
            if (to.total > 0) {
                end = to.total;
            }
            // avoid bad spans
            if (to.total >= text.length()) {
                end = text.length();
            }
            if (lastEnd < start) {
                String preText = text.substring(lastEnd, start);
                float spanLength = NoteTextUtils.measureTextWidth(paint, preText);
                measured += spanLength;
                lastEnd = start;
            }
            if (lastEnd < end) {
                String boldText = text.substring(lastEnd, end);
                float spanLength = NoteTextUtils.measureTextWidth(boldPaint, boldText);
                measured += spanLength;
            }

            lastEnd = end;
        }
        if (lastEnd < text.length()) {
            String boldText = text.substring(lastEnd, text.length());
            float spanLength = NoteTextUtils.measureTextWidth(paint, boldText);
            measured += spanLength;
        }
        return getCenteredX(measured);
    }

}
