/*
 * Turns the full note text and its paragraph items into preview paragraph views. Each item claims
 * the next getOffset() characters of the text. Spaces are inserted into that slice between scripts
 * and the item's ranges are shifted to match. The slice is then split into lines that keep their
 * newlines, and the ranges are cut at each newline. applySpanRanges turns the lines and ranges
 * into tasks, and each task is wrapped in a view class chosen by the item type. The items' range
 * lists are modified in place along the way.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mitara.notes.preview.Paragraph;
import com.mitara.notes.preview.ParagraphSource;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.ArrayList;
import java.util.List;

public class RtfPreviewBuilder implements ParagraphSource {

    private Context context;
    private String text;
    private List<PicDragItem> paragraphs;

    public RtfPreviewBuilder(Context context, String text, List<PicDragItem> paragraphs) {
        this.context = context;
        this.text = text;
        this.paragraphs = paragraphs;
    }

    @Override
    public List<Paragraph> getParagraphs() {
        List<Paragraph> riches = new ArrayList<Paragraph>();
        int textIndex = 0;
        for (PicDragItem paragraph : paragraphs) {
            // textIndex passes the length once offsets add up beyond it, and processing stops
            // there; a textIndex equal to the length still yields an empty slice.
            if (textIndex > text.length()) {
                break;
            }
            // This local shadows the field, which keeps the full note text.
            String text = sliceParagraphText(this.text, paragraph, textIndex);

            // 增加中英文之间的空格
            ArrayList<Integer> spaceIndex = new ArrayList<Integer>();
            // spaceIndex receives the positions of the inserted spaces, which shiftSpans needs
            // next.
            text = NoteTextUtils.addSpacesBetweenScripts(text, spaceIndex);
            // 调整spans
            shiftSpans(spaceIndex, paragraph);
            String[] textLine = splitLines(text);
            // An empty non-normal paragraph gets one space so it still yields a line; splitting ""
            // gives a single empty line, so this test catches it, while an empty normal paragraph
            // stays empty.
            if (paragraph.getType() != NotesPicDragHelper.Type.TEXT_NORMAL && textLine.length == 1 &&
                    TextUtils.isEmpty(textLine[0])) {
                // 空段落用一个空格占位
                textLine[0] = " ";
            }
            ArrayList<NoteRange> spans = paragraph.getRanges();
            adjustSpansToLines(spans, textLine);
            TaskQueue task[] = NoteTextUtils.applySpanRanges(textLine, spans, textIndex);
            for (TaskQueue task2 : task) {
                Paragraph richParagraph = createParagraphView(task2, paragraph);
                if (richParagraph != null) {
                    riches.add(richParagraph);
                }
            }
            // Advances by the item's offset rather than by the spaced slice's length, so slicing
            // stays in the coordinates of the original text.
            textIndex += paragraph.getOffset();
        }
        return riches;
    }

    /**
     * Unknown types are logged and fall back to the normal paragraph, so each task yields a view.
     */
    private Paragraph createParagraphView(TaskQueue task2, PicDragItem paragraph) {
        switch (paragraph.getType()) {
            case TEXT_TITLE:
                return new TitlePreviewParagraph(context, task2, paragraph);
            case TEXT_LIST:
                return new BulletListParagraph(context, task2, paragraph);
            case TEXT_QUOTE:
                return new QuotePreviewParagraph(context, task2, paragraph);
            case TEXT_TODO:
                return new TodoPreviewParagraph(context, task2, paragraph);
            case TEXT_NORMAL:
                return new NormalPreviewParagraph(context, task2, paragraph);
            default:
                DebugLog.logToCommon("parse rtf paragraph, no type matched, type: " + paragraph.getType());
                return new NormalPreviewParagraph(context, task2, paragraph);
        }
    }

    /**
     * 调整spans, 按照换行分割
     */
    private void adjustSpansToLines(ArrayList<NoteRange> spans, String[] lines) {
        // Splits each range that crosses a newline into pieces that stop before the newline.
        // Example: joined text "ab\ncd" with range start 1, length 4 finds a newline at 2 and
        // gives (start 1, length 1) and (start 3, length 2).
        if (spans.size() > 0) {
            ArrayList<NoteRange> destorySpans = new ArrayList<NoteRange>();
            ArrayList<NoteRange> addSpans = new ArrayList<NoteRange>();
            StringBuffer sbuffer = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                sbuffer.append(lines[i]);
            }
            for (int j = 0; j < spans.size(); j++) {
                NoteRange aSpan = spans.get(j);
                if (aSpan.start < sbuffer.length()) {
                    String s = null;
                    int endOfSpan = aSpan.start + aSpan.length >= sbuffer.length() ? sbuffer.length() - 1 : aSpan.start + aSpan.length;
                    s = sbuffer.toString().substring(aSpan.start, endOfSpan);
                    ArrayList<Integer> enterIndexs = new ArrayList<Integer>();
                    for (int m = 0; m < s.length(); m++) {
                        if ((s.charAt(m) + "").equals("\n")) {
                            enterIndexs.add(aSpan.start + m);
                        }
                    }
                    for (int i = 0; i < enterIndexs.size(); i++) {
                        // Ranges of length 0 or 1 are left whole even if they contain a newline.
                        if (aSpan.length > 1) {
                            if (i == 0) {
                                destorySpans.add(aSpan);
                            }
                            int currentEnd = aSpan.start + aSpan.length;
                            int index = enterIndexs.get(i);
                            if (index > aSpan.start) {
                                NoteRange nSpan = new NoteRange();
                                nSpan.start = aSpan.start;
                                nSpan.length = index - nSpan.start;
                                addSpans.add(nSpan);
                            }
                            // 每次以\n 的下一个字符开始新的NoteRange
                            index++;
                            // The remainder after the newline becomes the current range, so the
                            // next newline splits it again; only the piece after the last newline
                            // is added here.
                            if (aSpan.start + aSpan.length > index) {
                                aSpan = new NoteRange();
                                aSpan.start = index;
                                aSpan.length = currentEnd - aSpan.start;
                                if (i == enterIndexs.size() - 1) {
                                    addSpans.add(aSpan);
                                }
                            }
                        }
                    }
                }
            }
            // Originals are replaced by their pieces, and the list is sorted again.
            spans.removeAll(destorySpans);
            spans.addAll(addSpans);
            NotesHelper.sortSegments(spans);
        }
    }

    /**
     * Splits on newlines but keeps each newline at the end of its line, so joining the lines gives
     * back the text. Example: "a\nb" gives ["a\n", "b"].
     */
    private String[] splitLines(String text) {
        String[] textLine;
        if (!text.endsWith("\n")) {
            // 最后一行不含换行
            textLine = text.split("\n");
            for (int i = 0; i < textLine.length - 1; i++) {
                textLine[i] = textLine[i] + "\n";
            }
        } else {
            // 使用多加一个空格的方式判断是否含换行
            text += " ";
            textLine = text.split("\n");
            textLine[textLine.length - 1] = "";
            String noEnterTextLines[] = new String[textLine.length - 1];
            for (int i = 0; i < noEnterTextLines.length; i++) {
                noEnterTextLines[i] = textLine[i] + "\n";
            }
            textLine = noEnterTextLines;
        }
        return textLine;
    }

    /**
     * 在切分了空格的时候 修改spans
     */
    private void shiftSpans(ArrayList<Integer> spaceIndex, PicDragItem paragraph) {
        // Rebuilds each range for the spaced text. A space at a range's start moves the range
        // right, and a space at or before its end lengthens it. deltaLen counts the spaces
        // accounted for and is added to the next range's start. Example: with one space at 2,
        // (start 0, length 5) becomes length 6, and as the first range, (start 3, length 2)
        // becomes start 4.
        ArrayList<NoteRange> spans = paragraph.getRanges();
        if (spaceIndex.isEmpty() || spans.isEmpty()) {
            return;
        }
        // Sorting comes first because each range's deltaLen is applied to the range after it.
        NotesHelper.sortSegments(spans);// 排序
        int deltaLen = 0;

        ArrayList<NoteRange> destorySpans = new ArrayList<NoteRange>();
        ArrayList<NoteRange> addSpans = new ArrayList<NoteRange>();

        for (int j = 0; j < spans.size(); j++) {
            NoteRange newSpan = spans.get(j);

            NoteRange aSpan = new NoteRange();
            aSpan.start = newSpan.start + deltaLen;
            aSpan.length = newSpan.length;
            deltaLen = 0;
            for (int i = 0; i < spaceIndex.size(); i++) {
                int index = spaceIndex.get(i);
                if (aSpan.start < index) {
                    if (aSpan.start + aSpan.length < index) {
                        if (j + 1 < spans.size() && spans.get(j + 1).start + deltaLen >= index) {
                            // 后续还有span
                        } else {
                            continue;
                        }
                    } else if (aSpan.start + aSpan.length >= index) {
                        aSpan.length += 1;
                    } else {
                        continue;
                    }
                } else if (aSpan.start == index) {
                    aSpan.start += 1;
                } else if (j == 0) {
                    // 第一个透出的span 也要加1
                    aSpan.start += 1;
                }
                deltaLen += 1;
            }

            destorySpans.add(newSpan);
            addSpans.add(aSpan);
        }

        spans.removeAll(destorySpans);
        spans.addAll(addSpans);
        NotesHelper.sortSegments(spans);// 排序
    }

    /**
     * 计算当前段的文本内容
     */
    private String sliceParagraphText(String text, PicDragItem paragraph, int lastOffset) {
        // Takes the item's offset-length slice from lastOffset, clamping the end to the text
        // length; lastOffset itself must not exceed the length, which getParagraphs checks.
        text = text.substring(lastOffset, (lastOffset + paragraph.getOffset()) > text.length() ? text.length() : (lastOffset + paragraph.getOffset()));
        return text;
    }
}
