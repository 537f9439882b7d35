/*
 * Adapts a MarkdownParagraph for drawing, passing each query straight through to it: kind, wrapped
 * lines, line height and the two paints.
 */
package unnamed;

import android.graphics.Paint;

import com.mitara.notes.widget.NotesLine;

import java.util.List;

/**
 * One laid-out markdown paragraph as MarkdownView draws it: its kind, its wrapped lines, the
 * height of one line and the plain and bold paints.
 */
public class MarkdownBlock {
    private final MarkdownParagraph paragraph;

    public MarkdownBlock(MarkdownParagraph paragraph) {
        // Keeps the paragraph itself, not a copy, so later changes to it show through every
        // getter.
        this.paragraph = paragraph;
    }

    public MarkdownTypes.ParagraphType getType() {
        return paragraph.getTag();
    }

    public List<NotesLine> getLines() {
        return paragraph.getTasks();
    }

    public float getHeight() {
        return paragraph.getLabel();
    }

    public Paint getPaint() {
        return paragraph.getPaint();
    }

    public Paint getSecondaryPaint() {
        return paragraph.getBoldPaint();
    }
}
