/*
 * Edits and serializes the ordered list of text and image items that a NotesMixedView displays.
 * Insert, remove and replace methods take the view's live list from getAttInfos and change it in
 * place. They then hand the list back through updateAdapterData, and the inserting ones also
 * scroll to the new position. Some insert paths add an empty text item so that an image does not
 * sit first or directly after another image. A text item is split around the cursor when an image
 * goes into the middle of it. The remaining methods parse stored content into items, turn items
 * back into text with image tags, and count or list the images.
 */
package com.mitara.notes.detail;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.rtf.DragItemInfo;
import com.mitara.notes.rtf.DragItemList;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.share.webpage.WebpageJsonParser;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.notespic.NotesMixedView;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttInfo;
import unnamed.FileUriUtils;
import unnamed.ImageInfo;
import unnamed.PicDragItem;
import unnamed.NotesStorage;
import unnamed.TextInfo;

public class AttInfoHelper {

    /**
     * Returns the image's final index in the list. It returns Integer.MAX_VALUE when the content
     * is already too long or the view has no list. An idx of -1 picks the spot from the focused
     * editor's cursor; any other idx is an explicit target, clamped to the list size.
     */
    public static int insertImage(NotesMixedView mixedView, int width, int height, String noteRef
            , int idx, boolean isInsertBlurImage) {
        DebugLog.logDebug("insert image : " + noteRef + " position " + idx);

        int ret = 0;
        if (mixedView.checkTooLongContent(0)) {
            return Integer.MAX_VALUE; // return max value for error conditions
        }

        Context context = mixedView.getContext();
        List<AttInfo> infos = mixedView.getAttInfos();
        if (infos == null) {
            return Integer.MAX_VALUE;
        }
        ImageInfo imgInfo = NotesPicDragHelper.createNewImageInfo(context, noteRef, width, height);
        if (isInsertBlurImage)
            imgInfo.setBlurred(true);
        if (idx == -1) {
            // check focus for insert position
            View focus = mixedView.findFocus();
            if (focus instanceof RichEditTextView) {
                RichEditTextView editor = (RichEditTextView) focus;
                AttInfo info = editor.getAttInfo();
                // The cursor position inside the focused text item decides whether the image goes
                // before that item, after it, or splits it in two.
                int listIdx = editor.getSelectionStart();
                int infoIdx = mixedView.getInfoPosition(info);
                if (infoIdx >= 0) {
                    // With the cursor at the start, the image goes before the text item. If that
                    // item was first, an empty text item is put ahead of it, so the image ends at
                    // 1 while idx stays 0; the returned value comes from indexOf and is 1.
                    if (listIdx == 0) {
                        infos.add(infoIdx, imgInfo);
                        idx = infoIdx;
                        if (idx == 0) { // first Info
                            AttInfo emptyInfo = NotesPicDragHelper.createNewTextInfo(context, "");
                            infos.add(0, emptyInfo); // add empty Info
                        }
                    } else if (listIdx != editor.getText().length()) {
                        // With a mid-text cursor, the item is replaced by two text items that keep
                        // its layout type and type, with the image between them. Example: "hello"
                        // with the cursor at 2 becomes "he", the image, then "llo", and the image
                        // sits at infoIdx + 1.
                        if (listIdx > 0) {
                            List<AttInfo> tempList = new ArrayList<>();
                            Editable text = editor.getText();
                            CharSequence val0 = text.subSequence(0, listIdx);
                            CharSequence val1 = text.subSequence(listIdx, text.length());
                            AttInfo info0 = NotesPicDragHelper.createNewTextInfo(context, val0, info.getLayoutType(), info.getType());
                            AttInfo info1 = NotesPicDragHelper.createNewTextInfo(context, val1, info.getLayoutType(), info.getType());
                            tempList.add(info0);
                            tempList.add(imgInfo);
                            tempList.add(info1);
                            infos.remove(infoIdx);
                            infos.addAll(infoIdx, tempList);
                            idx = infoIdx + 1;
                        } else {
                            // A negative selection start adds nothing to the list, so indexOf
                            // later returns -1.
                            idx = -1;
                        }
                    } else {
                        // With the cursor at the end of the text, the image goes right after the
                        // item.
                        idx = infoIdx + 1;
                        infos.add(idx, imgInfo);
                    }
                } else {
                    // The focused editor's item is not in the list, so the image is appended at
                    // the end, as it is when no editor has focus.
                    infos.add(imgInfo);
                    idx = infos.size() - 1;
                }
            } else {
                infos.add(imgInfo);
                idx = infos.size() - 1;
            }
        } else {
            // An idx beyond the end is clamped so that add does not throw, and the image is
            // appended.
            if (idx > infos.size()) {
                idx = infos.size();
            }
            // If the item before the target is an image, an empty text item is inserted first.
            // Example: idx 3 with an image at 2 puts the empty text at 3 and the new image at 4.
            AttInfo preInfo = idx > 0 ? infos.get(idx - 1) : null;
            if (preInfo instanceof ImageInfo) {
                AttInfo emptyInfo = NotesPicDragHelper.createNewTextInfo(context, "");
                infos.add(idx, emptyInfo);
                idx += 1;
            }
            infos.add(idx, imgInfo);
        }

        mixedView.updateAdapterData(infos);
        mixedView.scrollToFocusPosition(idx);
        // Uses indexOf rather than idx, because an empty item may have been added ahead of the
        // image.
        ret = infos.indexOf(imgInfo);
        return ret;
    }

    public static String toText(List<AttInfo> infos, int format, boolean isDetailAndGood) {
        // Same as buildText with isAllImage set to false.
        return buildText(infos, format, isDetailAndGood, false);
    }

    /**
     * Format 1 adds a newline after a text item only when the next item is also text, and renders
     * images with toTag(isDetailAndGood, isAllImage). Example: text a, text b, image gives "a\nb"
     * followed by the image tag. Any other format concatenates text as is and always passes false
     * as the first toTag flag.
     */
    public static String buildText(List<AttInfo> infos, int format, boolean isDetailAndGood, boolean isAllImage) {
        StringBuilder text = new StringBuilder();

        switch (format) {
            case 1:
                final int SIZE = infos.size();
                for (int ii = 0; ii < SIZE; ii++) {
                    AttInfo info = infos.get(ii);
                    AttInfo pre = null;
                    // pre holds the following item, or null for the last one, so the last item
                    // never gets a newline.
                    if (ii + 1 < SIZE) {
                        pre = infos.get(ii + 1);
                    }
                    String value;
                    if (info instanceof TextInfo && pre instanceof TextInfo) {
                        value = info.getText() + "\n";
                    } else {
                        value = info.getText().toString();
                        if (info instanceof ImageInfo) {
                            value = ((ImageInfo)info).toTag(isDetailAndGood, isAllImage);
                        }
                    }
                    text.append(value);
                }
                break;
            default:
                for (AttInfo info : infos) {
                    String value = info.getText().toString();
                    if (info instanceof ImageInfo) {
                        value = ((ImageInfo)info).toTag(false, isAllImage);
                    }
                    text.append(value);
                }
                break;
        }
        return text.toString();
    }

    /**
     * With no JSON, or JSON that yields no items, only the plain content is parsed. Otherwise the
     * parsed PicDragItems are passed along with the content.
     */
    public static List<AttInfo> parseContent(Context context, String content, String json) {
        List<AttInfo> infos;
        if (TextUtils.isEmpty(json)) {
            infos = NotesPicDragHelper.parseContent(context, content);
        } else {
            ArrayList<PicDragItem> items = WebpageJsonParser.parseNoteContents(json);
            if (items == null || items.isEmpty()) {
                infos = NotesPicDragHelper.parseContent(context, content);
            } else {
                infos = NotesPicDragHelper.parseContent(context, content, items);
            }
        }
        return infos;
    }

    /**
     * Removes from list every image item whose text fails NotesHelper.isFilePath or contains a
     * slash. It returns those images in their original order, each tagged with its index plus
     * offset. Walking backwards keeps the unvisited indices valid during removal, and adding at 0
     * restores ascending order. Example: offset 5 with images at 1 and 3 gives indices 6 and 8.
     */
    public static List<DetailImageManager.SelectedImage> extractImages(List<AttInfo> list, int offset) {
        List<DetailImageManager.SelectedImage> ret = new ArrayList<>();

        for (int ii = list.size() - 1; ii >= 0; ii--) {
            AttInfo info = list.get(ii);
            String value = info.getText().toString();

            if (info instanceof ImageInfo) {
                if (!NotesHelper.isFilePath(value) || value.contains("/")) {
                    list.remove(ii);
                    ret.add(0, new DetailImageManager.SelectedImage(ii + offset, value));
                }
            }
        }

        return ret;
    }

    /**
     * idx must also be below the list size; only negative values and a null view are screened. An
     * image item's file is deleted asynchronously. After removal, the list returned by
     * NotesHelper.mergeTextInfos is what the adapter receives.
     */
    public static void removeAttInfo(NotesMixedView mixedView, int idx) {
        if (idx < 0 || mixedView == null) {
            return;
        }

        List<AttInfo> infos = mixedView.getAttInfos();
        AttInfo info = infos.get(idx);
        if (info == null) {
            return ;
        }

        if (info instanceof ImageInfo) {
            NotesHelper.deleteImageFileAsync(info.getText().toString());
        }
        infos.remove(idx);

        infos = NotesHelper.mergeTextInfos(infos);
        mixedView.updateAdapterData(infos);
    }

    /**
     * Replaces the item behind layout with the items parsed from text. Nothing changes if that
     * item is not in the list or parsing yields nothing. Images pulled out by extractImages are
     * loaded through imageManager, which places each one at its recorded index once decoded, so
     * the text shows first.
     */
    public static void replaceWithParsed(NotesMixedView mixedView, DetailNoteTextLayout layout
            , String text, DetailImageManager imageManager) {
        if (layout == null || TextUtils.isEmpty(text)) {
            return ;
        }

        int idx = -1;
        AttInfo info = layout.getAttInfo();
        if (info != null) {
            idx = mixedView.getInfoPosition(info);
        }
        if (idx >= 0) {
            List<AttInfo> infos = mixedView.getAttInfos();
            if (infos == null) {
                return ;
            }

            List<AttInfo> newInfos = NotesPicDragHelper.parseContent(mixedView.getContext(), text);
            if (newInfos != null && newInfos.size() > 0) {
                infos.remove(idx);
                List<DetailImageManager.SelectedImage> images = extractImages(newInfos, idx);
                infos.addAll(idx, newInfos);
                mixedView.updateAdapterData(infos); // update now

                if (images.size() > 0) {
                    // Arguments are insert mode, not silent, and capped at the manager's selection
                    // limit.
                    imageManager.loadImages(true, false, true
                            , images.toArray(new DetailImageManager.SelectedImage[images.size()]));
                }
            }
        }
    }

    /**
     * Replaces the item at index with the drag list's selected items as text items. Adding in
     * reverse at one fixed index leaves them in forward order: A, B, C are added as C, then B,
     * then A, each before the last, giving A, B, C.
     */
    public static void insertRichText(NotesMixedView mixedView, DragItemList list, int index) {
        List<AttInfo> infos = mixedView.getAttInfos();
        if (infos == null) {
            return ;
        }

        infos.remove(index);

        List<DragItemInfo> _list = list.getSelectedItems();
        for (int ii = _list.size() - 1; ii >= 0; ii--) {
            DragItemInfo _info = _list.get(ii);
            AttInfo info = NotesPicDragHelper.createNewTextInfo(mixedView.getContext()
                    , _info.getText(), _info.getAlignment(), _info.getType());
            infos.add(index, info);
        }
        mixedView.updateAdapterData(infos);
        mixedView.scrollToFocusPosition(index);
    }

    public static void insertText(NotesMixedView mixedView, CharSequence seq, int aligment
            , NotesPicDragHelper.Type type, int index, int cursor) {
        insertTextWithFlag(mixedView, seq, aligment, type, index, cursor, false);
    }

    /**
     * index must lie between 0 and the list size, as List.add requires. The new item's edit
     * request goes to forceChildEdit with the cursor before the adapter receives the changed list.
     */
    public static void insertTextWithFlag(NotesMixedView mixedView, CharSequence seq, int aligment
            , NotesPicDragHelper.Type type, int index, int cursor, boolean isEditable) {
        List<AttInfo> infos = mixedView.getAttInfos();
        if (infos == null) {
            return ;
        }

        TextInfo info = NotesPicDragHelper.createNewTextInfo(
                mixedView.getContext(), seq, aligment, type);
        info.setEditable(isEditable);
        infos.add(index, info);
        mixedView.forceChildEdit(info, cursor);
        mixedView.updateAdapterData(infos);
        mixedView.scrollToFocusPosition(index);
    }

    /**
     * seqs, aligments and types are read in step, so both arrays need at least seqs.length
     * entries. Items go in consecutively from index, and only the first one receives the cursor
     * through forceChildEdit. The scroll goes to index.
     */
    public static void insertTexts(NotesMixedView mixedView, CharSequence[] seqs, int cursor
            , int[] aligments, NotesPicDragHelper.Type[] types, int index) {
        final int LEN = seqs.length;
        List<AttInfo> infos = mixedView.getAttInfos();
        if (infos == null) {
            return ;
        }

        int cur = index;

        for (int ii = 0; ii < LEN; ii++) {

            TextInfo info = NotesPicDragHelper.createNewTextInfo(
                    mixedView.getContext(), seqs[ii], aligments[ii], types[ii]);

            if (ii == 0) {
                mixedView.forceChildEdit(info, cursor);
            }
            infos.add(cur++, info);
        }
        mixedView.updateAdapterData(infos);
        mixedView.scrollToFocusPosition(index);
    }

    /**
     * Points an item at new content, returning false for a null item or empty content. The file
     * named by the item's current text is deleted first, synchronously, and image items also take
     * the new width and height.
     */
    public static boolean setInfoText(int width, int height, AttInfo info, String content) {
        if (info == null || TextUtils.isEmpty(content)) {
            return false;
        }

        NotesHelper.deleteImageFile(info.getText().toString());

        if (info instanceof ImageInfo) {
            ImageInfo tmp = (ImageInfo) info;
            tmp.setHeight(height);
            tmp.setWidth(width);
        }
        SpannableString seq = new SpannableString(content);
        info.setText(seq);

        return true;
    }

    /**
     * Returns true for any non-null info, even one that is not in the list, because a negative
     * position makes removeAttInfo return without any change.
     */
    public static boolean removeInfo(NotesMixedView mixedView, AttInfo info) {
        if (info == null) {
            return false;
        }

        int index = mixedView.getInfoPosition(info);
        removeAttInfo(mixedView, index);

        return true;
    }

    /**
     * Returns a two-element array: the NotesHelper.countCodePoints count of all text items joined
     * together, then the number of image items.
     */
    public static int[] countTextAndImages(List<AttInfo> infos) {
        StringBuilder text = new StringBuilder();
        int images = 0;

        for (AttInfo info : infos) {
            if (info instanceof TextInfo) {
                text.append(info.getText());
            }

            if (info instanceof ImageInfo) {
                images++;
            }
        }

        return new int[]{NotesHelper.countCodePoints(text.toString()), images};
    }

    /**
     * Image texts that NotesHelper.isFilePath accepts are treated as names inside the attachment
     * folder and turned into URIs by FileUriUtils. Other texts are kept as is, and the order
     * follows the item list.
     */
    public static List<String> collectImagePaths(List<AttInfo> infos) {
        List<String> imagePaths = new ArrayList<>();

        for (AttInfo info : infos) {
            if (info instanceof ImageInfo) {
                String imagePath = info.getText().toString();
                if (NotesHelper.isFilePath(imagePath)) {
                    Uri imageUri = FileUriUtils.getUriForPath(NotesApplication.getAppContext(),
                            NotesStorage.ATTACH_FOLDER.getPath() + '/' + imagePath);
                    imagePath = imageUri.toString();
                }
                imagePaths.add(imagePath);
            }
        }

        return imagePaths;
    }
}
