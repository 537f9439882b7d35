/*
 * Base class for markdown paragraphs that carry a ParagraphType. The type's sLen and eLen cut the
 * tag characters off the key to give the shown text. drawLine paints each line with its bold runs,
 * and centres it when a subclass's isCentered says so. Subclasses add a mark on the left through
 * getTextOffset and drawIcon, which onDrawBefore calls with the start y.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.mitara.notes.preview.Paragraph;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.widget.NotesLine;

import java.util.ArrayList;

import unnamed.MarkdownTypes.ParagraphType;

public abstract class StyledParagraph extends Paragraph {

    protected ParagraphType paragraphType = null;
    private Rect textBounds = new Rect();

    public StyledParagraph(Context context, TaskQueue taskQueue, ParagraphType paragraphType) {
        super(context, taskQueue);
        this.paragraphType = paragraphType;
    }

    @Override
    protected void drawLine(Canvas canvas, float x0, float y0, NotesLine line) {
        String newLine = line.getTextForSimpleDraw();
        // x0 is centred by the plain paint's width of the whole line, even if parts are later
        // drawn bold.
        if(isCentered()) {
            float textWidth = paint.measureText(newLine);
            x0 = getCenteredX(textWidth);
        }

        float tempX0;
        ArrayList<TaskItem> boldSpecs = line.getBoldSpecs();
        if(!boldSpecs.isEmpty()) {
            int start = 0;
            for(int index = 0; index < boldSpecs.size(); index++) {
                TaskItem boldSpec = boldSpecs.get(index);
                int boldStart = boldSpec.done <= 0 ? 0 : boldSpec.done;
                int boldEnd = boldSpec.total <= 0 ? 0 : boldSpec.total;

                if(boldSpec.total >= newLine.length()) {
                    boldEnd = newLine.length();

                }
                if(boldStart > start) {
                    canvas.drawText(newLine, start, boldStart, x0, y0, paint);
                }

                tempX0 = x0 + NoteTextUtils
                        .measureTextWidth(paint, newLine.substring(start, boldStart));
                boldPaint.getTextBounds(newLine, 0, boldStart, textBounds);
                canvas.drawText(newLine, boldStart, boldEnd, tempX0, y0, boldPaint);

                x0 = tempX0
                        + NoteTextUtils
                                .measureTextWidth(boldPaint, newLine.substring(boldStart, boldEnd));

                if((boldEnd < newLine.length()) && (index == boldSpecs.size() - 1)) {
                    canvas.drawText(newLine, boldEnd, newLine.length(), x0, y0, paint);
                }

                start = boldEnd;
            }
        } else {
            canvas.drawText(newLine, x0, y0, paint);
        }
    }

    @Override
    protected boolean isCentered() {
        return false;
    }

    @Override
    protected int getParseMode() {
        // The type's leading tag length.
        return paragraphType.sLen;
    }

    @Override
    public String getText() {
        return getDisplayText();
    }

    /** Room left of the text for the paragraph's mark (list dot, quote bar); none by default. */
    protected float getTextOffset() {
        return 0;
    }

    @Override
    protected float getLeftPadding() {
        return super.getLeftPadding() + getTextOffset();
    }

    /** Draws the paragraph's mark; lineOffset is the first line's baseline. */
    protected void drawIcon(Canvas canvas, float lineOffset) {
    }

    @Override
    protected void onDrawBefore(Canvas canvas, float startY) {
        drawIcon(canvas, startY);
    }

    /**
     * Cuts sLen characters from the front and eLen from the back of the key. A 10-character key
     * with sLen 3 and eLen 2 shows characters 3 to 7. The key must be at least sLen + eLen long.
     */
    public String getDisplayText() {
        String text = taskQueue.getKey();
        return text.subSequence(paragraphType.sLen, text.length() - paragraphType.eLen)
                .toString();
    }
}
