/*
 * Turns stored note content into an ordered list of AttInfo entries, either text paragraphs or
 * images. One parseContent scans plain content for inline "<image w=.. h=.. describe=.. name=..>"
 * tags and splits the text around them. The other walks PicDragItem records whose offsets are
 * consecutive span lengths into the content, and carries each item's type, alignment, bold ranges
 * and checked state. Both use the same field-slicing arithmetic and parseImageSize, and build
 * entries through the public createNewImageInfo and createNewTextInfo factories. Empty or null
 * content always yields a single empty text entry.
 */
package com.mitara.notes.widget.notespic;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.SpanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AttInfo;
import unnamed.ImageInfo;
import unnamed.PicDragItem;
import unnamed.TextInfo;

public class NotesPicDragHelper {


    /**
     * Reads the item's path as a whole image tag and slices its fields by position. Each value
     * starts just after its "key=" and ends one character before the next key; the name ends
     * before the final character. Example: "<image w=100 h=200 describe=abc name=p.png>" gives
     * width 100, height 200, description "abc" and path "p.png". An empty slice leaves the size at
     * 0, or the string empty.
     */
    private static ImageInfo createNewImageInfo(Context context, PicDragItem picItem) {
        String tagString = picItem.getPath();
        int wIndex = tagString.indexOf("w=") + 2;
        int hIndex = tagString.indexOf("h=") + 2;
        int descIndex = tagString.indexOf("describe=") + 9;
        int nameIndex = tagString.indexOf("name=") + 5;
        int wEnd = hIndex - 2 - 1;
        int hEnd = descIndex - 9 - 1;
        int descEnd = nameIndex - 5 - 1;
        int nameEnd = tagString.length() - 1;
        int imageW = 0;
        int imageH = 0;
        if (wEnd > wIndex) {
            imageW = parseImageSize(tagString.substring(wIndex, wEnd), 1920);
        }
        if (hEnd > hIndex) {
            imageH = parseImageSize(tagString.substring(hIndex, hEnd), 2560);
        }
        String desc = "";
        if (descEnd > descIndex) {
            desc = tagString.substring(descIndex, descEnd);
        }
        String imgPath = "";
        if (nameEnd > nameIndex) {
            imgPath = tagString.substring(nameIndex, nameEnd);
        }
        ImageInfo imageInfo = createNewImageInfo(context, imgPath, imageW, imageH);
        imageInfo.setDescription(desc);
        return imageInfo;
    }

    /**
     * Stores the given size unchanged, so callers must pass dimensions that are already validated.
     */
    public static ImageInfo createNewImageInfo(Context context, String imgPath, int imageW,
            int imageH) {
        SpannableString path = new SpannableString(imgPath);
        ImageInfo imageInfo = AttInfo.newImageInfo(context, path);
        imageInfo.setWidth(imageW);
        imageInfo.setHeight(imageH);
        return imageInfo;
    }

    /**
     * SpannableStringBuilder copies spans already on a Spanned CharSequence, so bold ranges
     * applied by the PicDragItem overload stay on the text.
     */
    public static TextInfo createNewTextInfo(Context context, CharSequence content, int align,
            Type type) {
        SpannableStringBuilder text = new SpannableStringBuilder(content);
        TextInfo textInfo = AttInfo.newTextInfo(context, type,text);
        textInfo.setAlignment(align);
        return textInfo;
    }

    /**
     * Plain paragraphs get alignment 3 and TEXT_NORMAL. parseContent compares against this type to
     * decide whether an image already has a text entry in front of it.
     */
    public static TextInfo createNewTextInfo(Context context, String content) {
        return createNewTextInfo(context, content, 3, Type.TEXT_NORMAL);
    }

    /**
     * Bold ranges are applied before the entry is built. An item whose getIndex() is 1 gets
     * alignment 17 instead of 3.
     */
    private static TextInfo createNewTextInfo(Context context, String content, PicDragItem picItem) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        SpanUtils.applyBoldRanges(ssb, picItem.getRanges());
        TextInfo textInfo = createNewTextInfo(context, ssb,
                picItem.getIndex() == 1 ? 17 : 3, picItem.getType());
        textInfo.setChecked(picItem.isChecked());
        return textInfo;
    }

    /**
     * Text between tags becomes TEXT_NORMAL entries, each tag becomes an ImageInfo, and text after
     * the last tag is appended. Example: "a<image w=1 h=2 describe=d name=n>b" yields text "a",
     * image, text "b". Two back-to-back tags yield empty text, image, empty text, image.
     */
    public static List<AttInfo> parseContent(Context context, String content) {
        long startParseTime = System.currentTimeMillis();
        List<AttInfo> att = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            att.add(createNewTextInfo(context, ""));
        } else {
            int lastIndex = 0;
            Matcher matcher = Pattern.compile("<image w=\\d+ h=\\d+ describe=.*? name=.*?>")
                    .matcher(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String tagString = matcher.group();
                // The regex guarantees w and h are digits. A value too large for an int still
                // fails to parse and falls back to the default.
                int wIndex = tagString.indexOf("w=") + 2;
                int hIndex = tagString.indexOf("h=") + 2;
                int descIndex = tagString.indexOf("describe=") + 9;
                int nameIndex = tagString.indexOf("name=") + 5;
                int wEnd = hIndex - 2 - 1;
                int hEnd = descIndex - 9 - 1;
                int descEnd = nameIndex - 5 - 1;
                int nameEnd = tagString.length() - 1;
                int imageW = 0;
                int imageH = 0;
                if (wEnd > wIndex) {
                    imageW = parseImageSize(tagString.substring(wIndex, wEnd), 1920);
                }
                if (hEnd > hIndex) {
                    imageH = parseImageSize(tagString.substring(hIndex, hEnd), 2560);
                }
                String desc = "";
                if (descEnd > descIndex) {
                    desc = tagString.substring(descIndex, descEnd);
                }
                String imgPath = "";
                if (nameEnd > nameIndex) {
                    imgPath = tagString.substring(nameIndex, nameEnd);
                }
                if (lastIndex < start) {
                    att.add(createNewTextInfo(context, content.substring(lastIndex, start)));
                }
                ImageInfo imageInfo = createNewImageInfo(context, imgPath, imageW, imageH);
                // At the start of the list, or after any entry whose type isn't TEXT_NORMAL, an
                // empty text entry is inserted before the image.
                if (att.isEmpty() || att.get(att.size() - 1).getType() != Type.TEXT_NORMAL) {
                    att.add(createNewTextInfo(context, ""));
                }
                imageInfo.setDescription(desc);
                att.add(imageInfo);
                lastIndex = end;
            }
            if (lastIndex < content.length()) {
                att.add(createNewTextInfo(context, content.substring(lastIndex, content.length())));
            }
        }
        DebugLog.logVerbose("parseContent used time :" + (System.currentTimeMillis() - startParseTime));
        return att;
    }

    /**
     * Each item consumes item.getOffset() characters of content, images included, and offset is
     * the running sum of those lengths. Example: content "ab\ncd" with text items of lengths 3 and
     * 2 gives "ab" and "cd".
     */
    public static List<AttInfo> parseContent(Context context, String content,
            ArrayList<PicDragItem> contentItems) {
        long startParseTime = System.currentTimeMillis();
        List<AttInfo> att = new ArrayList<>();
        if (TextUtils.isEmpty(content)) {
            att.add(createNewTextInfo(context, ""));
        } else {
            int count = contentItems.size();
            int offset = 0;
            for (int i = 0; i < count; i++) {
                PicDragItem item = contentItems.get(i);
                PicDragItem nextItem = null;
                if (i + 1 < count) {
                    nextItem = contentItems.get(i + 1);
                }
                // Image items rebuild the image from the tag held in the item's path, yet they
                // still advance offset below.
                if (item.getType() == Type.IMAGE) {
                    att.add(createNewImageInfo(context, item));
                } else {
                    int length = content.length();
                    // Once earlier items have run past the end of content, the walk stops and the
                    // remaining items are dropped.
                    if (offset > length) {
                        DebugLog.logMessage("Fail to parse style content : cursor > textLength");
                        break;
                    } else if (item.getOffset() + offset > length) {
                        DebugLog
                                .logMessage("Fail to parse style content : cursor + rtfStyle.getLength() > textLength");
                        att.add(createNewTextInfo(context, content.substring(offset, length), item));
                        break;
                    } else {
                        int end = item.getOffset() + offset;
                        String curStr = content.substring(offset, end);
                        // The condition reduces to this: a next item exists, it is not an image,
                        // and the slice ends with "\n". Only then is that newline trimmed. The
                        // last item, and text just before an image, keep their newline.
                        if (!(item.getType() == Type.IMAGE || nextItem == null
                                || nextItem.getType() == Type.IMAGE || !curStr.endsWith("\n"))) {
                            curStr = content.substring(offset, end - 1);
                        }
                        att.add(createNewTextInfo(context, curStr, item));
                    }
                }
                offset += item.getOffset();
            }
        }
        DebugLog.logVerbose("parseContent used time :" + (System.currentTimeMillis() - startParseTime));
        return att;
    }

    /**
     * Returns defSize when sizeStr isn't a valid int, including overflow, or when it parses to
     * zero or less. Example: "abc" or "0" with 1920 gives 1920.
     */
    private static int parseImageSize(String sizeStr, int defSize) {
        int size = 0;
        try {
            size = Integer.parseInt(sizeStr);
        } catch (NumberFormatException e) {
            DebugLog.logMessage("Fail to parse image size, value:" + sizeStr);
        }
        if (size <= 0) {
            size = defSize;
        }
        return size;
    }

    public enum Type {
        IMAGE, TEXT_NORMAL, TEXT_LINE, TEXT_QUOTE, TEXT_LIST, TEXT_TITLE, TEXT_CENTER, TEXT_BOLD, TEXT_TODO;
        private static final int image = 2;
        private static final int list = 5;

        private static final int normal = 1;
        private static final int quote = 4;
        private static final int title = 3;
        private static final int todo = 6;

        public static Type valueOf(int typeValue) {
            switch (typeValue) {
                case 1:
                    return TEXT_NORMAL;
                case 2:
                    return IMAGE;
                case 3:
                    return TEXT_TITLE;
                case 4:
                    return TEXT_QUOTE;
                case 5:
                    return TEXT_LIST;
                case 6:
                    return TEXT_TODO;
                default:
                    return TEXT_NORMAL;
            }
        }

        /**
         * TEXT_LINE, TEXT_CENTER and TEXT_BOLD return -1, so a round trip through valueOf(int)
         * turns them into TEXT_NORMAL.
         */
        public static int toIntValue(Type type) {
            switch (type) {
                case IMAGE:
                    return 2;
                case TEXT_NORMAL:
                    return 1;
                case TEXT_LIST:
                    return 5;
                case TEXT_QUOTE:
                    return 4;
                case TEXT_TITLE:
                    return 3;
                case TEXT_TODO:
                    return 6;
                default:
                    return -1;
            }
        }
    }
}
