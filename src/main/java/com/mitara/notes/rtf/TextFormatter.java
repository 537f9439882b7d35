/*
 * Edits the text of a RichEditTextView for format ids 10 to 14 by inserting or removing markup
 * around the selection or on the current line. Line text and line offsets come from NotesHelper.
 * All inserts pass through insertAt, which appends when the offset is out of range. Any other
 * format id leaves the text unchanged.
 */
package com.mitara.notes.rtf;

import android.text.Editable;
import android.text.TextUtils;

import com.mitara.notes.utils.NotesHelper;

public class TextFormatter {
    private void deleteRange(RichEditTextView edit, int start, int end) {
        edit.getText().delete(start, end);
    }

    private void insertAt(RichEditTextView edit, int offset, String content) {
        Editable text = edit.getText();
        // A negative offset (for example, a selection start of -1) or one at or past the end
        // appends the content instead.
        if (offset < 0 || offset >= text.length()) {
            text.append(content);
        } else {
            try {
                text.insert(offset, content);
            } catch(IndexOutOfBoundsException ooe) {
                ooe.printStackTrace();
            }
        }
    }

    /**
     * Uses only the selection start, so with a range selected the content goes before it.
     */
    private void insertAtCursor(RichEditTextView edit, String content) {
        int position = edit.getSelectionStart();
        insertAt(edit, position, content);
    }

    public void applyFormat(RichEditTextView edit, int format) {
        if (format == 13) {
            // bold
            int textLength = edit.getText().length();
            // The start and end come from NotesHelper.clampRange, given the text length and both
            // selection bounds.
            int[] range = NotesHelper.clampRange(textLength, edit.getSelectionStart(),
                    edit.getSelectionEnd());
            int start = range[0];
            int end = range[1];

            if (start == end) {
                // nothing selected, insert **
                insertAtCursor(edit, "**");
            } else {
                String selection = edit.getText().toString().substring(start, end);

                if (selection.contains("\n")) {
                    // wrap each line of the selection separately
                    deleteRange(edit, start, end);
                    // For a multi-line selection, each non-empty line gets its own pair of
                    // markers. For "ab\ncd", the builder starts with "**" and adds "**" before and
                    // after the newline, giving "**ab**\n**cd" before the closing check.
                    StringBuilder builder = new StringBuilder(selection.charAt(0) == '\n' ? "" : "**");
                    int length = selection.length();
                    for (int i = 0; i < length; i++) {
                        char c = selection.charAt(i);
                        int next = i + 1;
                        // The last character is copied as is; closing the final line is left to
                        // the check below.
                        if(next < length) {
                            char nc = selection.charAt(next);
                            if ((c != '\n') && (nc != '\n')) {
                                builder.append(c);
                            }else if (c != '\n' && nc == '\n') {
                                builder.append(c);
                                builder.append("**");
                            }else if (c == '\n' && nc != '\n') {
                                builder.append(c);
                                builder.append("**");
                            }else if(c == '\n' && nc == '\n'){
                                builder.append(c);
                            }else {
                                builder.append(c);
                            }
                        } else {
                            builder.append(c);
                        }
                    }
                    // Adds the closing marker unless the selection ended in a newline, so
                    // "**ab**\n**cd" becomes "**ab**\n**cd**".
                    if (!builder.toString().endsWith("\n")) {
                        builder.append("**");
                    }
                    insertAt(edit, start, builder.toString());
                } else {
                    // The end is inserted before the start so the start offset stays valid: with
                    // "abc" and 1..2 selected, the result is "a**b**c".
                    insertAt(edit, end, "**");
                    insertAt(edit, start, "**");
                }
            }
        } else if (format == 11) {
            // wrap the current line in square brackets
            String line = NotesHelper.getCurrentLineText(edit);
            // A line already starting with "[" and ending with "]" is left alone. Otherwise "]"
            // goes in first at the line end so the line start offset does not shift.
            if (!line.startsWith("[") || !line.endsWith("]")) {
                int start = NotesHelper.getLineStartOffset(edit);
                int end = NotesHelper.getLineEndOffset(edit);
                insertAt(edit, end, "]");
                insertAt(edit, start, "[");
                // On an empty line the cursor moves back one character after both brackets are
                // inserted.
                if(TextUtils.isEmpty(line)){
                    edit.setSelection(edit.getSelectionEnd() - 1);
                }
            }
        } else if (format == 12) {
            // list item prefix
            String line = NotesHelper.getCurrentLineText(edit);
            // A line that already begins with "- ", "* " or "+ " is left unchanged.
            if (line.startsWith("- ")
                    || line.startsWith("* ")
                    || line.startsWith("+ ")) {
                return;
            }
            int start = NotesHelper.getLineStartOffset(edit);
            insertAt(edit, start, "- ");
        } else if (format == 14) {
            // quote prefix
            String line = NotesHelper.getCurrentLineContent(edit);
            // Any line starting with ">" counts as already quoted and is left alone.
            if (!line.startsWith("> ")
                    && !line.startsWith(">")) {
                int start = NotesHelper.getLineStartOffset(edit);
                insertAt(edit, start, "> ");
            }
        } else if (format == 10) {
            // cycle the heading level: # -> ## -> ### -> #
            String line = NotesHelper.getCurrentLineText(edit);
            int start = NotesHelper.getLineStartOffset(edit);
            // Deleting two characters at the line start turns "### " into "# ", closing the cycle.
            if (line.startsWith("### ")) {
                deleteRange(edit, start, start + 2);
            } else if (line.startsWith("## ")
                    || line.startsWith("# ")) {
                // One more "#" at the line start turns "# " into "## " and "## " into "### ".
                insertAt(edit, start, "#");
            } else {
                insertAt(edit, start, "# ");
            }
        }
    }
}
