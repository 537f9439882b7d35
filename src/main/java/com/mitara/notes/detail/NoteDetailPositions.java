/*
 * Maps views in the note's mixed list to character offsets in the whole note, plus two text
 * helpers. getFirstVisibleLinePosition examines the topmost child and finds the layout line at the
 * list's top edge. It adds that line's start to the item's offset from getAttInfoPosition.
 * getAttInfoPosition sums the lengths of the adapter's earlier AttInfos, counting an image as one
 * character in rich mode or its plain tag length otherwise. truncateToWidth trims a tail of text
 * by word count, and requestTextBoom closes the keyboard and hands content to the text-boom
 * provider from FeatureFactory.
 */
package com.mitara.notes.detail;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;

import com.mitara.notes.base.R;
import com.mitara.notes.dslv.DragSortItemView;
import com.mitara.notes.factory.FeatureFactory;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.notespic.DetailNoteImageLayout;
import com.mitara.notes.widget.notespic.NotesMixedView;
import com.mitara.notes.widget.notespic.NotesMixedViewAdapter;

import java.util.List;

import unnamed.AttInfo;
import unnamed.Converter;
import unnamed.ImageInfo;

public class NoteDetailPositions {

    /**
     * @return The character offset of the first visible line in the whole
     *         document.
     */
    public static int getFirstVisibleLinePosition(NotesMixedView mixedView) {
        // Stays 0 when the top child is not a DragSortItemView, is empty, or yields no usable line
        // offset.
        int startThumbOffset = 0;
        View itemView = mixedView.getChildAt(0);
        if (itemView instanceof DragSortItemView) {
            DragSortItemView outView = (DragSortItemView) itemView;
            View view = outView.getChildAt(0);
            if (view != null) {
                // Looked up on itemView by id; when no text view is found, the image branch below
                // is tried.
                RichEditTextView richEditTextView = (RichEditTextView) itemView.findViewById(R.id.list_rtf_view);
                if (richEditTextView != null) {
                    AttInfo attInfo = richEditTextView.getAttInfo();

                    int[] positionViewer = new int[2];
                    mixedView.getLocationOnScreen(positionViewer);

                    int[] positionShow = new int[2];
                    richEditTextView.getLocationOnScreen(positionShow);

                    Layout layout = richEditTextView.getLayout();
                    if (layout != null) {
                        int lineCount = layout.getLineCount();
                        int firstVisibleLine = 0;
                        // Gives the list's top edge in the text view's own coordinates; e.g. list
                        // at screen y 100 and text view at y 40 gives 60, the text row now at the
                        // top of the list.
                        int visibleTop = positionViewer[1] - positionShow[1];
                        for (int i = 0; i < lineCount; ++i) {
                            Rect rect = new Rect();
                            layout.getLineBounds(i, rect);
                            if (visibleTop >= rect.top && visibleTop <= rect.bottom) {
                                firstVisibleLine = i;
                                break;
                            }
                        }
                        int lineBeginOffset = layout.getLineStart((firstVisibleLine < lineCount - 1) ? firstVisibleLine + 1 : firstVisibleLine);
                        String text = richEditTextView.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            int attInfoPosition = getAttInfoPosition(mixedView, attInfo, true);
                            // An offset at or past the end of the text leaves the result at 0.
                            if (lineBeginOffset >= 0 && lineBeginOffset < text.length()) {
                                startThumbOffset = attInfoPosition + lineBeginOffset;
                            }
                        }
                    }
                } else if (view instanceof DetailNoteImageLayout) {
                    DetailNoteImageLayout imageLayout = (DetailNoteImageLayout) view;
                    startThumbOffset = getAttInfoPosition(mixedView, imageLayout.getAttInfo(), true);
                }
            }
        }
        DebugLog.logDebug("Get position of first visible line, position:" + startThumbOffset);
        return startThumbOffset;
    }

    public static int getAttInfoPosition(NotesMixedView mixedView, AttInfo info, boolean isRich) {
        NotesMixedViewAdapter adpater = (NotesMixedViewAdapter) mixedView.getInputAdapter();
        List<AttInfo> infos = adpater.getAttInfos();
        int start = 0;
        for (AttInfo item : infos) {
            // Compares by identity, so info must be the very object the adapter holds; if it is
            // absent, the summed length of all items is returned.
            if (info == item) {
                return start;
            } else {
                if (item instanceof ImageInfo) {
                    if (isRich) {
                        //Image placeholder offset is 1.
                        start = start + 1;
                    } else {
                        start += ((ImageInfo) item).toPlainTag().length();
                    }
                } else {
                    // Text items add their text length; e.g. items [text "abc", image, target] in
                    // rich mode give 3 + 1 = 4.
                    start += item.getText().length();
                }
            }
        }
        return start;
    }

    /**
     * Drops a tail of about maxWidth words, as counted by countWords, from the end of text. Empty
     * input or a non-positive maxWidth returns text unchanged.
     */
    public static String truncateToWidth(Context context, String text, int maxWidth) {
        if (TextUtils.isEmpty(text) || maxWidth <= 0) {
            return text;
        }
        int length = text.length();
        // Starts by cutting maxWidth characters, or the whole text if shorter, and widens the cut
        // by the word shortfall each round. E.g. maxWidth 10 with a first tail counting 7 grows
        // step to 13. This repeats until the tail counts at least maxWidth or covers the whole
        // text, in which case an empty string is returned. Each round grows step by at least one,
        // so the loop ends.
        int step = Math.min(maxWidth, length);
        int width;
        // Grow the cut tail until it reaches maxWidth.
        while (true) {
            width = NotesContentUtils.countWords(context, text.substring(length - step, length));
            if (width < maxWidth && step < length) {
                step = Math.min(step + maxWidth - width, length);
            } else {
                break;
            }
        }
        return text.substring(0, length - step);
    }

    public static void requestTextBoom(Context context, String content, int startX, int startY, boolean isAll, int blockLevel, boolean isLongPress,
                                       Converter<Bundle, Void> finished) {
        // Hide the soft keyboard before showing text boom.
        NotesHelper.closeInputMethod(context);

        DebugLog.logDebug("getContentForTextBoom startx: " + startX +", y: " + startY + ", index: " + blockLevel);
        // newStr is built only for the debug log; the provider receives content with its newlines
        // unchanged.
        String newStr = content.replaceAll("\n", "|");
        DebugLog.logDebug("getContentForTextBoom send [" + newStr + "]");

        FeatureFactory.getFactory(context).getTextBoomProvider(context)
                .startBoomText(isAll, true, isLongPress, finished, startX, startY, blockLevel, content);
    }
}
