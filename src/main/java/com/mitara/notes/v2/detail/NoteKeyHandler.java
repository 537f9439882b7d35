/*
 * Handles space, backspace and Enter for RichEditTextView items inside a NotesMixedView. There a
 * note is a row of AttInfo items (text or image), and each text item carries a Type. The mixed
 * view's text format picks the behaviour. In format 0 no key is handled. Format 1 works on whole
 * items: it converts their types, splits them and merges them with neighbours. Format 2 edits "> "
 * and list prefixes inside the text itself. A true result tells the caller the key was consumed;
 * false lets the default edit run. Many edits are posted so they run after the current key event.
 */
package com.mitara.notes.v2.detail;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.mitara.notes.detail.AttInfoHelper;
import com.mitara.notes.detail.AttachmentSplitHelper;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.SpanUtils;
import com.mitara.notes.widget.notespic.DetailNoteImageLayout;
import com.mitara.notes.widget.notespic.NotesMixedView;
import com.mitara.notes.widget.notespic.NotesMixedViewAdapter;
import com.mitara.notes.widget.notespic.NotesPicDragHelper.Type;

import unnamed.AttInfo;
import unnamed.ImageInfo;
import unnamed.TextInfo;

/**
 * Holds only the mixed view; the edit view comes with each call, so one handler serves every text
 * item of that mixed view.
 */
public class NoteKeyHandler implements RichEditTextView.OnKeyActionListener {

    private NotesMixedView mixedView;

    public NoteKeyHandler(NotesMixedView mixedView) {
        this.mixedView = mixedView;
    }

    /**
     * Turns a line holding only "-" into a list item when space is pressed.
     */
    private boolean convertDashToList(final RichEditTextView editView) {
        // Only format 1 turns a dash into a list item.
        int textFormat = mixedView.getTextFormat();
        if (textFormat != 1) {
            return false;
        }
        String lineText = NotesHelper.getCurrentLineContent(editView);
        // Only a line that is exactly "-" matches; "--" or "- a" fall through, and the space is
        // typed as usual.
        if (lineText.equals("-")) {
            // Posted so the edit runs after this key event. The space is consumed, and the "-" is
            // taken to be the character just before the cursor.
            editView.post(new Runnable() {
                @Override
                public void run() {
                    //delete the "-"
                    final int position = editView.getSelectionStart();
                    editView.getEditableText().delete(position - 1, position);
                    AttachmentSplitHelper.splitAttachment(mixedView, editView, Type.TEXT_LIST, 3);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * editStart and editEnd are the selection bounds the caller passes in; new items go in at
     * infoPosition + 1, right after this one.
     */
    private boolean handleEnter(final RichEditTextView editView, final int editStart, int editEnd) {
        final AttInfo info = editView.getAttInfo();
        int format = mixedView.getTextFormat();
        // Format 0 leaves Enter to the default newline.
        if (format == 0) {
            return false;
        }

        final int position = editView.getSelectionStart();
        final int infoPosition = mixedView.getInfoPosition(editView.getAttInfo());
        Type type = editView.getType();
        switch (type) {
            case TEXT_QUOTE:
            case TEXT_LIST:
            case TEXT_TITLE:
            case TEXT_TODO: {
                final int gravity = editView.getGravity();
                // an empty list or todo item falls back to normal text
                if ((type == Type.TEXT_LIST || type == Type.TEXT_TODO)
                        && TextUtils.isEmpty(editView.getText().toString())) {
                    editView.getAttInfo().applyType(Type.TEXT_NORMAL);
                    return true;
                }
                Type appendType = Type.TEXT_NORMAL;
                if (type == Type.TEXT_LIST || type == Type.TEXT_TODO || (type != Type.TEXT_TITLE && gravity == Gravity.CENTER)) {
                    appendType = type;
                }

                // With the cursor at the very end, an empty item is added after this one. It keeps
                // the gravity, and it keeps bold if the cursor sat inside a bold span.
                if (position == editView.length()) { // at the end of the whole text
                    final boolean insertSpan = NoteTextUtils.isSelectionInBoldSpan(editView);
                    final Type finalAppendType = appendType;
                    mixedView.post(new Runnable() {
                        @Override
                        public void run() {
                            AttInfoHelper.insertTextWithFlag(mixedView, "", gravity, finalAppendType, infoPosition + 1, 0, insertSpan);
                        }
                    });
                } else { // in the middle of the text
                    final Editable editable = editView.getEditableText();
                    // The text after editEnd moves into a new item and this item is cut at
                    // editStart, so any selected text between them is dropped. Example: "abcdef"
                    // with the cursor at 3 keeps "abc" and moves "def".
                    if (editable != null && editEnd < editable.length()) {
                        final CharSequence newText = editable.subSequence(editEnd, editable.length());
                        editView.post(new Runnable() {
                            @Override
                            public void run() {
                                // delete returns the same Editable. It is set back on the view,
                                // emptied bold spans are removed, and the AttInfo receives a copy
                                // so the model matches the view.
                                Editable newEditable = editable.delete(editStart, editable.length());
                                editView.setText(newEditable);
                                SpanUtils.removeEmptyBoldSpans(newEditable);
                                info.setText(new SpannableStringBuilder(newEditable));
                            }
                        });
                        final Type finalAppendType = appendType;
                        mixedView.post(new Runnable() {
                            @Override
                            public void run() {
                                AttInfoHelper.insertText(mixedView, newText, gravity, finalAppendType, infoPosition + 1, 0);
                            }
                        });
                    }
                }
                return true;
            }
            case TEXT_NORMAL: {
                // Normal items edit their markers inline, based on the line that holds editStart.
                String lineText = NotesHelper.getLineTextAt(editView, editStart);
                if (mixedView.getTextFormat() == 2) {
                    // An empty quote line loses its two prefix characters before the cursor. The
                    // key is consumed, so no newline is added.
                    if (lineText.equals("> ")) {  // for empty quote item, delete it
                        editView.getEditableText().delete(editStart - 2, editStart);
                        return true;
                    } else if (lineText.startsWith("> ")) { // for quote item, add a new quote item
                        // The prefix is inserted at the cursor and false is returned, so the
                        // default Enter handling still runs.
                        editView.getEditableText().insert(editStart, "> ");
                        return false;
                    } else if (NoteTextUtils.isEmptyListMarker(lineText)) { // for empty list item, delete it
                        editView.getEditableText().delete(editStart - 2, editStart);
                        return true;
                    } else {
                        String listDesc = NoteTextUtils.getListPrefix(lineText);
                        if (listDesc != null) { // for list item, add a new list item
                            // A new line with the same list prefix is added only when the cursor
                            // is neither at the line start nor at offset 0. Otherwise a plain
                            // newline is left to the default.
                            if (NotesHelper.getLineStartOffset(editView) != editStart && editStart != 0) {
                                editView.getSelectionEnd();
                                editView.getEditableText().insert(editStart, "\n" + listDesc);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }

                // Ordered lists are handled in every nonzero format, including format 2 after the
                // checks above.
                if (mixedView.getTextFormat() != 0) {
                    // remove the marker of an empty ordered list item
                    if (NoteTextUtils.isEmptyOrderedListItem(lineText)) {
                        int lineStart = NotesHelper.getSelectionLineStart(editView);
                        int lineEnd = lineStart + lineText.length();
                        editView.getEditableText().delete(lineStart, lineEnd);
                        NoteTextUtils.renumberOrderedList(editView.getEditableText(), lineStart + 1, 1);
                        return true;
                    } else if (NoteTextUtils.isOrderedListItem(lineText) &&
                            NotesHelper.getLineStartOffset(editView) != editStart &&
                            editStart != 0) { // add one line for new list item
                        // The number before the first "." plus one: "3. milk" gives 4 and the
                        // marker "\n4. ". If parsing fails, the marker stays empty and numStart
                        // stays -1, so nothing is inserted or renumbered, though the key is still
                        // consumed.
                        int firstIndex = lineText.indexOf(".");
                        int numStart = -1;
                        String listMark = "";
                        try {
                            numStart = Integer.parseInt(lineText.substring(0, firstIndex)) + 1;
                            listMark = "\n" + numStart + ". ";
                        } catch (NumberFormatException e) {
                        }
                        // The cursor is clamped to the text length before inserting.
                        int selPos = Math.min(editView.getSelectionStart(), editView.length());
                        editView.getEditableText().insert(selPos, listMark);
                        Editable editable = editView.getEditableText();
                        // end is the newline that closes the new line. The lines after it are
                        // renumbered from numStart + 1, so inserting "4. " continues with 5.
                        int end = editable.toString().indexOf("\n", selPos + listMark.length());
                        if (end > 0 && numStart > 0) {
                            NoteTextUtils.renumberOrderedList(editable, end + 1, numStart + 1);
                        }
                        return true;
                    }
                }
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * isNeedHandleExtraPosition comes from the caller's handleDetailPosition flag. Together with
     * format 1 it selects the item-level path; otherwise the inline prefix rules below apply.
     */
    private boolean handleBackspace(final RichEditTextView editView, boolean isNeedHandleExtraPosition, boolean isDeleteLastPrefix) {
        AttInfo info = editView.getAttInfo();
        if (isNeedHandleExtraPosition && mixedView.getTextFormat() == 1) {
            NotesMixedViewAdapter adapter = (NotesMixedViewAdapter) mixedView.getInputAdapter();
            int infoPosition = mixedView.getInfoPosition(info);
            // With no adapter, previousInfo and nextInfo are null, and the item is treated as
            // having no neighbours.
            AttInfo previousInfo = adapter == null ? null : adapter.getItem(infoPosition - 1);
            boolean needAppendText = true;
            AttInfo nextInfo = (adapter == null ? null : adapter.getItem(infoPosition + 1));

            if (editView.getType() == Type.TEXT_LIST || editView.getType() == Type.TEXT_TODO) {
                SpanUtils.clearBoldSpans(editView.getEditableText());
                info.applyType(Type.TEXT_NORMAL);
                return true;
            }

            // The first item has nothing to merge into, so it only drops to normal text.
            if (previousInfo == null) {
                SpanUtils.clearBoldSpans(editView.getEditableText());
                info.applyType(Type.TEXT_NORMAL);
                return true;
            }

            // An image cannot absorb text, so backspace after an image selects that image instead.
            // A quote just drops to normal text first.
            if (previousInfo instanceof ImageInfo) {
                if (editView.getType() == Type.TEXT_QUOTE) {
                    SpanUtils.clearBoldSpans(editView.getEditableText());
                    info.applyType(Type.TEXT_NORMAL);
                    return true;
                }
                // An empty text item with images on both sides is removed.
                if (nextInfo != null && nextInfo.getType() == Type.IMAGE
                        && editView.getText().toString().equals("")) {
                    NotesHelper.postHideKeyboard((View) editView);
                    AttInfoHelper.removeAttInfo(mixedView, infoPosition);
                }
                // the image right before this text gets selected
                final DetailNoteImageLayout editDetailImageView = (DetailNoteImageLayout) mixedView.
                        findChildByAttInfo(previousInfo);
                if (editDetailImageView != null) {
                    // If the image row is the first visible one, the list is scrolled so the row
                    // sits 100 px from the top before focus leaves the text.
                    if (mixedView.getFirstVisiblePosition() ==
                            (mixedView.getHeaderViewsCount() + (infoPosition - 1))) {
                        mixedView.setSelectionFromTop(infoPosition - 1 + mixedView.getHeaderViewsCount(), 100);
                        editView.clearFocus();
                        NotesHelper.postHideKeyboard((View) editView);
                    } else {
                        editView.clearFocus();
                        NotesHelper.postHideKeyboard((View) editView);
                    }
                    editDetailImageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editDetailImageView.performClickImage();
                        }
                    }, 0);

                } else {
                    // The image's view is not currently present, so the list scrolls to its row
                    // first and the view is looked up again in a posted runnable.
                    editView.clearFocus();
                    mixedView.setSelectionFromTop(infoPosition - 1 + mixedView.getHeaderViewsCount(), 100);
                    final AttInfo previousAttInfo = previousInfo;
                    // the image view may not exist yet, so look it up again after scrolling
                    editView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DetailNoteImageLayout detailNoteImageLayout = (DetailNoteImageLayout) mixedView.
                                    findChildByAttInfo(previousAttInfo);
                            if (detailNoteImageLayout != null) {
                                detailNoteImageLayout.performClickImage();
                            }
                        }
                    }, 0);
                }

                return true;
            }

            // join this text onto the previous text item
            Editable editable = editView.getEditableText();
            CharSequence editableSequence = editable;
            // A centred item with several lines gives up only its first line. That line, with its
            // newline, is cut from this item, and the item stays. Example: "ab\ncd" moves "ab" up
            // and keeps "cd".
            if (info.getLayoutType() == Gravity.CENTER && editableSequence.toString().contains("\n")) {
                final int firstChatSeparatorIndex = editableSequence.toString().indexOf("\n");
                CharSequence newEditableSequence = editable.subSequence(0, firstChatSeparatorIndex);
                editable.delete(0, firstChatSeparatorIndex + 1);
                needAppendText = false;
                editableSequence = newEditableSequence;
            }

            CharSequence preChatEditableSequence = previousInfo.getText();
            // The moved text is appended to the previous item's text, or becomes it when that text
            // is empty.
            if (!TextUtils.isEmpty(editableSequence)) {
                if (TextUtils.isEmpty(preChatEditableSequence)) {
                    previousInfo.setText(new SpannableStringBuilder(editableSequence));
                } else {
                    previousInfo.setText(new SpannableStringBuilder(preChatEditableSequence).append(editableSequence));
                }
            }
            // Focus goes to the previous item with the cursor at its old length, which is the join
            // point.
            mixedView.forceChildEdit((TextInfo) previousInfo, preChatEditableSequence.length());

            // Unless only a first line was moved, this item is removed, since all of its text now
            // lives in the previous one.
            if (needAppendText) {
                AttInfoHelper.removeAttInfo(mixedView, infoPosition);
            }

            return true;
        }

        if (mixedView.getTextFormat() == 2) {
            String lineText = NotesHelper.getCurrentLineText(editView);
            // In format 2, a line holding only an empty list marker loses that marker.
            if (NoteTextUtils.isEmptyListMarker(lineText)) {
                removePrefix(editView, isDeleteLastPrefix, lineText);
                return true;
            }
        }

        if (mixedView.getTextFormat() == 1 ||
                mixedView.getTextFormat() == 2) {
            final int gravity = editView.getGravity();
            String lineText;
            // Only normal, non-centred items get ordered-list handling on backspace.
            if (editView.getType() == Type.TEXT_NORMAL && gravity != Gravity.CENTER) {
                lineText = NotesHelper.getCurrentLineText(editView);
                if (NoteTextUtils.isEmptyOrderedListItem(lineText)) {
                    removePrefix(editView, isDeleteLastPrefix, lineText);
                    return true;
                }

                Editable editable = editView.getEditableText();
                int start = editView.getSelectionStart();
                int end = editView.getSelectionEnd();
                // Matches a caret with no selection, just after a newline, and past offset 1.
                // Backspace here would join this line onto the line above.
                if (start == end && start > 1 && '\n' == editable.charAt(start - 1)) {
                    int lineStart = NotesHelper.getLineStartBefore(editView, start - 1);
                    int lineEnd = NotesHelper.getLineEndAfter(editView, start - 1);
                    CharSequence sequence = editable.subSequence(lineStart, lineEnd);
                    // edit ordered list after deleted the last empty ordered list
                    if (NoteTextUtils.isOrderedListItem(sequence.toString())) {
                        int firstIndex = sequence.toString().indexOf(".");
                        int num;
                        try {
                            num = Integer.parseInt(sequence.toString().substring(0, firstIndex));
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        // If no newline follows the cursor, end1 is -1 and the default backspace
                        // runs.
                        int end1 = editable.toString().indexOf("\n", start);
                        if (end1 > 0) {
                            NoteTextUtils.renumberOrderedList(editable, end1 + 1, num + 1);
                            editable.delete(start - 1, start);
                            return true;
                        }

                    }
                }
            }
        }

        return false;
    }

    /**
     * Posted, so the line start is read again when the runnable runs. The end is that start plus
     * the length of the line passed in, one shorter when isDeleteLastPrefix is set, and it is
     * clamped to the text length. Input filters are switched off during the delete and back on
     * after it.
     */
    public void removePrefix(final RichEditTextView editView, final boolean isDeleteLastPrefix, final String currentLine) {
        editView.post(new Runnable() {
            @Override
            public void run() {
                int lineStart = NotesHelper.getSelectionLineStart(editView);
                int lineEnd = lineStart + currentLine.length();
                if (isDeleteLastPrefix) {
                    lineEnd--;
                }
                editView.setEnableFilters(false);
                Editable editable = editView.getEditableText();
                if (editable != null) {
                    int editableLength = editable.length();
                    if (lineEnd > editableLength) {
                        lineEnd = editableLength;
                    }
                    if (lineStart <= lineEnd) {
                        editView.getEditableText().delete(lineStart, lineEnd);
                    }
                }
                editView.setEnableFilters(true);
            }
        });
    }

    @Override
    public boolean onKeyAction(RichEditTextView editView, int editStart, int editEnd, int keyCode, boolean handleDetailPosition, boolean isDeleteLastPrefix) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
                return convertDashToList(editView);
            case KeyEvent.KEYCODE_DEL:
                return handleBackspace(editView, handleDetailPosition, isDeleteLastPrefix);
            case KeyEvent.KEYCODE_ENTER:
                return handleEnter(editView, editStart, editEnd);
            default:
                break;
        }
        return false;
    }
}
