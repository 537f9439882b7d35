/*
 * Base for the paragraph styles of a text block. Each subclass returns one of the integer ids
 * below, which are NotesPicDragHelper.Type values converted by toIntValue. Its applyTo method sets
 * up a DetailNoteTextLayout row for that style. TextInfo compares these ids to find, add and
 * remove styles and to pick the block type it writes to JSON.
 */
package unnamed;

import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

public abstract class ParagraphStyle {

    /**
     * Worked out once, when the class is loaded, from the drag helper's type mapping.
     */
    public static final int NORMAL_TYPE = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_NORMAL);
    public static final int BOLD_TYPE = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_BOLD);
    public static final int CENTER_TYPE = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_CENTER);
    public static final int LINE_TYPE = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_LINE);
    public static final int LIST_TYPE = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_LIST);
    public static final int QUOTE_TYPE = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_QUOTE);
    public static final int TITLE_TYPE = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_TITLE);
    public static final int TODO_TYPE = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_TODO);

    public abstract int getStyleId();

    public abstract void applyTo(DetailNoteTextLayout noteItem);
}
