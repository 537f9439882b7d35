package com.mitara.notes.detail;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;

import com.mitara.notes.rtf.DragItemList;
import com.mitara.notes.rtf.QuickBarManager;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.SpanUtils;
import com.mitara.notes.widget.notespic.NotesMixedView;
import com.mitara.notes.widget.notespic.NotesPicDragHelper.Type;

import unnamed.AttInfo;

public class DetailTextActionListener implements QuickBarManager.OnFormatChangeListener {

    private NotesMixedView mixedView;

    public DetailTextActionListener(NotesMixedView mixedView) {
        this.mixedView = mixedView;
    }

    private void applyBlockType(int blockType, RichEditTextView edittext, int start, int end,
                                boolean apply) {
        // Defaults to TEXT_NORMAL, so unchecking resets the item to plain text; e.g. blockType 4
        // with apply true gives TEXT_QUOTE, and blockType 4 with apply false gives TEXT_NORMAL.
        Type type = Type.TEXT_NORMAL;
        if (apply) {
            if (blockType == 2) {
                type = Type.TEXT_LIST;
            } else if (blockType == 4) {
                type = Type.TEXT_QUOTE;
            } else if (blockType == 5) {
                type = Type.TEXT_TODO;
            }
        }
        String selectedStr = edittext.getText().subSequence(start, end).toString();
        // A caret (start == end) or a selection inside one line is handled by splitAttachment
        // alone; only a selection containing a newline takes the rebuild path.
        if (start == end || !selectedStr.contains("\n")) {
            AttachmentSplitHelper.splitAttachment(mixedView, edittext, type, Gravity.LEFT);
        } else {
            // The position is read before rebuilding, so the new items are inserted where this
            // edit text's AttInfo sits in the mixed view.
            int position = mixedView.getInfoPosition(edittext.getAttInfo());
            DragItemList richdocument = NotesHelper
                    .buildRichDocument(type, Gravity.LEFT, edittext, blockType != 4, false);
            edittext.setSelection(0);
            AttInfoHelper.insertRichText(mixedView, richdocument, position);
        }
    }

    private void applyTitleStyle(RichEditTextView edittext, int start, int end, boolean apply) {
        // Reuses the current gravity, so turning a title on or off keeps the item's alignment.
        int gravity = edittext.getGravity();

        if (apply) {
            String selectedStr = edittext.getText().subSequence(start, end).toString();
            if (start == end || !selectedStr.contains("\n")) {
                AttachmentSplitHelper.splitAttachment(mixedView, edittext, Type.TEXT_TITLE, gravity, true);
            } else {
                int position = mixedView.getInfoPosition(edittext.getAttInfo());
                DragItemList richdocument = NotesHelper
                        .buildRichDocument(Type.TEXT_TITLE, edittext.getGravity(), edittext, true, true);
                edittext.setSelection(0);
                AttInfoHelper.insertRichText(mixedView, richdocument, position);
            }
        } else {
            // Unchecking the title always converts back to TEXT_NORMAL through splitAttachment,
            // whatever the selection spans, unlike the apply branch.
            AttachmentSplitHelper.splitAttachment(mixedView, edittext, Type.TEXT_NORMAL, gravity);
        }
    }

    private void applyTextStyle(RichEditTextView edittext, int start, int end, boolean apply) {
        // Gravity values serve as the alignment toggle: checked centers, unchecked left-aligns,
        // and the item keeps its current type from getType.
        int textStyle = apply ? Gravity.CENTER : Gravity.LEFT;
        String selectedStr = edittext.getText().subSequence(start, end).toString();
        if (start == end || !selectedStr.contains("\n")) {
            AttachmentSplitHelper.splitAttachment(mixedView, edittext, edittext.getType(), textStyle);
        } else {
            int position = mixedView.getInfoPosition(edittext.getAttInfo());
            DragItemList richdocument = NotesHelper
                    .buildRichDocument(edittext.getType(), textStyle, edittext, false, false);
            edittext.setSelection(0);
            AttInfoHelper.insertRichText(mixedView, richdocument, position);
        }
    }

    private void applyInlineStyle(AttInfo attInfo, RichEditTextView edittext, int start, int end, boolean apply) {
        Editable editable = edittext.getText();
        if (apply) {
            SpanUtils.setBold(editable, start, end);
        } else {
            SpanUtils.removeBoldSpans(editable, start, end);
        }
        // The edited text is copied into the AttInfo as a new SpannableStringBuilder so the model
        // carries the bold change; with a null attInfo only the view's text changes.
        if (attInfo != null) {
            attInfo.setText(new SpannableStringBuilder(editable));
        }
    }

    @Override
    public void onFormatButtonChecked(DetailNoteTextLayout noteText, int checkedid, boolean apply) {
        RichEditTextView edittext = noteText.getRichEditTextView();
        // The selection bounds are passed through clampRange against the text length, and every
        // handler below uses the clamped start and end.
        int[] range = NotesHelper.clampRange(edittext.getText().length(),
                edittext.getSelectionStart(), edittext.getSelectionEnd());
        int start = range[0];
        int end = range[1];

        // Ids other than 0 to 5 match no case and do nothing.
        switch (checkedid) {
            case 0:
                applyTitleStyle(edittext, start, end, apply);
                break;
            case 1:
                applyTextStyle(edittext, start, end, apply);
                break;
            case 2:
            case 4:
            case 5:
                applyBlockType(checkedid, edittext, start, end, apply);
                break;
            case 3:
                applyInlineStyle(noteText.getAttInfo(), edittext, start, end, apply);
                break;

        }
    }
}
