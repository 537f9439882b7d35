/*
 * Splits the text section behind a rich edit view so the line under the cursor becomes its own
 * section in the mixed note view, with the given type and gravity. When the text has several
 * lines, the current section keeps the text before that line. The line, and for a middle line also
 * the text after it, is inserted as new sections beside it through AttInfoHelper. When the text is
 * a single line, the section itself takes the new type and alignment. In both cases the section's
 * stored text is refreshed from the editor after the edit.
 */
package com.mitara.notes.detail;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.SpanUtils;
import com.mitara.notes.widget.notespic.NotesMixedView;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import unnamed.AttInfo;

public class AttachmentSplitHelper {

    /**
     * Same as the five-argument form with encoded false, so bold spans are kept.
     */
    public static void splitAttachment(
            NotesMixedView mixedView, RichEditTextView richEditTextView,
            NotesPicDragHelper.Type type, int gravity) {
        splitAttachment(mixedView, richEditTextView, type, gravity, false);
    }

    public static void splitAttachment(
            NotesMixedView mixedView, RichEditTextView richEditTextView,
            NotesPicDragHelper.Type type, int gravity, boolean encoded) {
        Editable editText = richEditTextView.getEditableText();
        AttInfo attInfo = richEditTextView.getAttInfo();
        if (attInfo == null) {
            return;
        }
        if (editText.toString().contains("\n")) {
            int cursorIndex = NotesHelper.getCursorColumn(richEditTextView);
            int lineStartOffset = NotesHelper.getLineStartOffset(richEditTextView);
            // For lines after the first, the start is moved back one to take in the newline ending
            // the previous line, so deleting from it leaves no trailing newline in the kept text.
            boolean isFirstLine = (lineStartOffset == 0);
            boolean preExistLine = true;
            if (isFirstLine) {
                lineStartOffset = 0;
                preExistLine = false;
            } else {
                lineStartOffset = lineStartOffset - 1;
            }
            int lineEndOffset = NotesHelper.getLineEndOffset(richEditTextView);
            boolean isLastLine = (lineEndOffset == editText.length());
            boolean postExistLine = true;
            // The end is likewise moved past the line's own newline when one follows; e.g. in
            // "ab\ncd\nef" with the line "cd" spanning offsets 3 to 5, start becomes 2 and end
            // becomes 6, giving lineText "cd" and lastPartText "ef".
            if (lineEndOffset < editText.length()) {
                lineEndOffset = lineEndOffset + 1;
            } else {
                postExistLine = false;
            }
            CharSequence lineText = editText.subSequence(
                    preExistLine ? lineStartOffset + 1 : lineStartOffset
                    , postExistLine ? lineEndOffset - 1 : lineEndOffset);
            CharSequence lastPartText = editText.subSequence(lineEndOffset, editText.length());
            if (encoded) { // remove bold from text
                SpanUtils.clearBoldSpans((Spannable) lineText);
            }
            // Checked after the pieces are copied but before any deletion, so a section not found
            // in the mixed view returns with the editor text untouched.
            int index = mixedView.getInfoPosition(attInfo);
            if (index < 0) {
                return;
            }
            // First line: the line and its newline are cut, the rest stays in this section, and
            // the line is inserted at index, in front of it.
            if (isFirstLine) {
                editText.delete(0, lineEndOffset); // delete front text
                attInfo.setText(new SpannableStringBuilder(editText)); // backup current attinfo
                AttInfoHelper.insertText(mixedView, lineText, gravity, type, index, cursorIndex);
            } else if (isLastLine) {
                editText.delete(lineStartOffset, editText.length()); // delete end text
                attInfo.setText(new SpannableStringBuilder(editText)); // backup current attinfo
                // add new text after current position
                AttInfoHelper.insertText(mixedView, lineText, gravity, type, index + 1, cursorIndex);
            } else {
                // Middle line: the section keeps only the text before the line.
                editText.delete(lineStartOffset, editText.length()); // delete text after current position
                attInfo.setText(new SpannableStringBuilder(editText)); // backup current attinfo
                CharSequence[] texts = {
                        lineText, lastPartText
                };
                NotesPicDragHelper.Type[] types = {
                        type, richEditTextView.getType()
                };
                int[] layouts = {
                        gravity, richEditTextView.getGravity()
                };
                // The line gets the new type and gravity while the trailing text keeps the
                // editor's current type and gravity, and both are inserted after this section.
                AttInfoHelper.insertTexts(mixedView, texts, cursorIndex, layouts, types, index + 1);
            }
        } else {// text has no line break
            if (encoded) {
                SpanUtils.clearBoldSpans(richEditTextView.getText()); // remove bold from text
            }
            attInfo.applyType(type);
            attInfo.setAlignment(gravity);
            attInfo.setText(new SpannableStringBuilder(richEditTextView.getText())); // backup current attinfo
        }
    }

}
