/*
 * Splits note text into display lines that fit a maximum pixel width, and attaches bold ranges and
 * link spans to each line. parse converts the text to code points and measures each one with a
 * normal or bold Paint. It then splits the text at newlines into physical lines. Lines within the
 * width get their links from LinkUtils directly. Wider lines go through cutLongString, which
 * breaks by width and then moves each break using punctuation, word or link rules. cutLongBoldSpec
 * then re-bases the bold ranges onto each piece. The mTmpLines and mLines lists are reused across
 * calls, so calls must not overlap.
 */
package com.mitara.notes.widget;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.mitara.notes.utils.CharacterUtils;
import com.mitara.notes.utils.LinkUtils;
import com.mitara.notes.utils.LinkUtils.LinkInfo;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.utils.NotesLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.TaskItem;

public class NotesLineParser {
    private final static boolean DEBUG = false;
    private Paint mNormalPaint;
    private Paint mBoldPaint;
    /**
     * Maximum line width of the view this parser was constructed for.
     */
    private float MAX_LINE_W ;
    /**
     * Width given to supplementary code points and to those CharacterUtils.isPrintable flags; the
     * constructor sets it to the normal font's descent minus its negative ascent, which is the
     * font's full height.
     */
    private float EMOJI_WIDTH = 0;

    /**
     * Scratch list of newline-separated lines for one parse call; it is cleared before and after
     * use.
     */
    private List<NotesLine> mTmpLines = new ArrayList<NotesLine>();
    /**
     * Result list that parse returns; the same instance is cleared and refilled on every call.
     */
    private List<NotesLine> mLines = new ArrayList<NotesLine>();

    /**
     * The bold paint copies the given paint's settings and only swaps in the bold default
     * typeface, so bold and normal text measure at the same size.
     */
    public NotesLineParser(Paint mNormalPaint, float maxLineW) {
        this.mNormalPaint = mNormalPaint;
        this.mBoldPaint = new Paint(mNormalPaint);
        mBoldPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        MAX_LINE_W = maxLineW;
        EMOJI_WIDTH = mNormalPaint.descent() - mNormalPaint.ascent();
    }

    /**
     * Bold specs use done and total as start and end offsets. A nonzero globalOffset is subtracted
     * from them in place, so the caller's list is changed. The list returned is the mLines field
     * itself, so a caller that keeps it across calls must copy it.
     */
    public List<NotesLine> parse(int globalOffset, String text, final int linkId, ArrayList<TaskItem> boldSpecs) {
        if (globalOffset != 0) {
            for (TaskItem boldSpec : boldSpecs) {
                boldSpec.done -= globalOffset;
                boldSpec.total -= globalOffset;
            }
        }
        mTmpLines.clear();
        mLines.clear();
        int[] mLineCodePointContent = NoteTextUtils.toCodePoints(text);
        float[] charWidths = new float[mLineCodePointContent.length];
        // One-slot buffer, because each getTextWidths call measures a single code point.
        float[] tmpWidth = new float[1];
        // 预处理文本数据流, 计算完每个字符的宽度, 方便匹配扩展字符
        int mLineCpCount = mLineCodePointContent.length;
        int lineStart = 0;
        for (int i = 0; i < mLineCpCount; i++) {
            final int c = mLineCodePointContent[i];
            if (CharacterUtils.getCharCount(c) == 1) {
                if (CharacterUtils.isPrintable(c)) {
                    charWidths[i] = EMOJI_WIDTH;
                } else {
                    // isInBoldSpec is tested with i, an offset into the whole text, so the specs
                    // must already be relative to this text's start.
                    if (boldSpecs != null && !boldSpecs.isEmpty() && isInBoldSpec(boldSpecs, i)) {
                        mBoldPaint.getTextWidths(String.valueOf(Character.toChars(c)), tmpWidth);
                    } else {
                        mNormalPaint.getTextWidths(String.valueOf(Character.toChars(c)), tmpWidth);
                    }
                    charWidths[i] = tmpWidth[0];
                }
            } else {
                charWidths[i] = EMOJI_WIDTH; // 扩展符号
            }
            // A newline belongs to the line it ends. Text ending in a newline yields no trailing
            // empty line, and empty text yields no lines at all.
            if (CharacterUtils.isNewlineCodePoint(c) || i == mLineCpCount - 1) {
                NotesLine nl = new NotesLine();
                int lineLength = i - lineStart + 1;
                nl.mLineCodePointContent = new int[lineLength];
                nl.charWidths = new float[lineLength];
                System.arraycopy(mLineCodePointContent, lineStart, nl.mLineCodePointContent, 0, lineLength);
                System.arraycopy(charWidths, lineStart, nl.charWidths, 0, lineLength);
                lineStart = i + 1;
                // i + 1 - lineLength is this line's start offset; for a line starting at 6, a spec
                // 8..12 becomes 2..6.
                if (boldSpecs != null) {
                    // Every line receives the bold specs shifted to offsets within that line.
                    nl.addAllBoldSpec(shiftBoldSpecs(boldSpecs, i + 1 - lineLength));
                }
                mTmpLines.add(nl);
            }
        }

        // lineOffset is the start of line j in the text, so a cut long line can re-base the
        // original specs itself.
        int lineOffset = 0;
        for (int j = 0; j < mTmpLines.size(); j++) {
            if (mTmpLines.get(j).getLineWidth() <= MAX_LINE_W) {
                NotesLine line = mTmpLines.get(j);
                List<LinkInfo> links = LinkUtils.findLinks(line.toString(), linkId);
                for (LinkInfo li : links) {
                    line.addLinkSpecs(li);
                }
                line.setLongLine(false);
                mLines.add(line);
            } else { // 按照策略准备切割长行
                NotesLine lineL = mTmpLines.get(j);
                lineL.setLongLine(true);
                // Bold specs for the pieces come from the original list shifted to this line's
                // start, not from the specs already attached to lineL.
                List<NotesLine> cutedLines = cutLongString(lineL, linkId);
                cutLongBoldSpec(cutedLines, shiftBoldSpecs(boldSpecs, lineOffset));
                mLines.addAll(cutedLines);
            }
            lineOffset += mTmpLines.get(j).mLineCodePointContent.length;
        }
        mTmpLines.clear();
        return mLines;
    }

    /**
     * 对于切好的长行, 需要重新排节BodTextSpec数据(如果有)
     */
    private void cutLongBoldSpec(List<NotesLine> cutedLines, ArrayList<TaskItem> boldSpecs) {
        if (boldSpecs == null || boldSpecs.isEmpty()) {
            return;
        }
        // ls and le are the start and end string offsets of the current piece within the long
        // line, and each spec overlapping that window is clipped to it. Example: spec 5..12 over
        // two pieces of length 8 gives 5..8 on the first piece and 0..4 on the second.
        int le = 0, ls = 0;
        for (NotesLine line : cutedLines) {
            le += line.toString().length();
            for (TaskItem boldSpec : boldSpecs) {
                // Specs whose done is not below total are skipped.
                if (le >= boldSpec.done && ls < boldSpec.total && boldSpec.done < boldSpec.total) {
                    TaskItem fixedBoldSpec = new TaskItem();
                    if (ls < boldSpec.done && le >= boldSpec.done && le <= boldSpec.total) {
                        fixedBoldSpec.done = boldSpec.done - ls;
                        fixedBoldSpec.total = le - ls;
                        line.addBoldSpec(fixedBoldSpec);
                    } else if (ls < boldSpec.done && le >= boldSpec.total) {
                        fixedBoldSpec.done = boldSpec.done - ls;
                        fixedBoldSpec.total = boldSpec.total - ls;
                        line.addBoldSpec(fixedBoldSpec);
                    } else if (ls >= boldSpec.done && ls <= boldSpec.total && le <= boldSpec.total) {
                        fixedBoldSpec.done = 0;
                        fixedBoldSpec.total = le - ls;
                        line.addBoldSpec(fixedBoldSpec);
                    } else if (ls >= boldSpec.done && ls <= boldSpec.total && le >= boldSpec.total) {
                        fixedBoldSpec.done = 0;
                        fixedBoldSpec.total = boldSpec.total - ls;
                        line.addBoldSpec(fixedBoldSpec);
                    }
                }
            }
            ls = le;
        }
    }

    // Shifts bold specs to offsets within a line starting at offset, dropping those ending before it.
    private ArrayList<TaskItem> shiftBoldSpecs(ArrayList<TaskItem> boldSpecs, int offset) {
        if (boldSpecs == null) {
            return null;
        }
        ArrayList<TaskItem> shifted = new ArrayList<TaskItem>();
        for (TaskItem boldSpec : boldSpecs) {
            if (boldSpec.total - offset < 0) {
                continue;
            }
            TaskItem fixedBoldSpec = new TaskItem();
            // Example: spec 3..10 at offset 5 becomes 0..5, while spec 1..4 is dropped because 4 -
            // 5 < 0.
            fixedBoldSpec.done = Math.max(0, boldSpec.done - offset);
            fixedBoldSpec.total = boldSpec.total - offset;
            shifted.add(fixedBoldSpec);
        }
        return shifted;
    }

    /**
     * True when index falls inside any spec, with both bounds inclusive.
     */
    private boolean isInBoldSpec(ArrayList<TaskItem> boldSpecs, int index) {
        if (boldSpecs == null || boldSpecs.isEmpty()) {
            return false;
        }
        for (int j = 0; j < boldSpecs.size(); j++) {
            TaskItem boldSpec = boldSpecs.get(j);
            if (index >= boldSpec.done && index <= boldSpec.total) {
                return true;
            }
        }
        return false;
    }

    // 切割长串, 这里将循环读取codePoint
    private List<NotesLine> cutLongString(NotesLine notesLine, final int linkId) {
        String nlLine = notesLine.toString();
        List<NotesLine> notesLines = new ArrayList<NotesLine>();
        float nLinePx = 0;
        ArrayList<LinkInfo> links = LinkUtils.findLinks(nlLine, linkId);
        // findLinks gives string offsets start and end. rank and kind are set to the same bounds
        // counted in code points, to match the code point indexes the cutting loop uses.
        for (LinkInfo link : links) {
            link.text = nlLine.substring(link.start, link.end);
            link.rank = Character.codePointCount(nlLine, 0, link.start);
            link.kind = link.rank + Character.codePointCount(nlLine, link.start, link.end);
        }
        float[] tmpCharWidth = notesLine.charWidths;
        int[] lcc = notesLine.mLineCodePointContent;
        int cpLen = lcc.length;
        // First index measured into the current piece, or -1 until the loop reaches the next one.
        int lineStart = -1;
        // index of the first code point not yet copied into a cut line
        int copyStart = 0;
        int start = 0, end = cpLen;
        for (int j = start; j < end; j++) {
            if (lineStart == -1) {
                lineStart = j;
            }
            nLinePx += tmpCharWidth[j];
            // The line overflows once adding character j exceeds the width; j then goes back to
            // the next line, except that a single character wider than the whole line gets a
            // line of its own.
            if (nLinePx > MAX_LINE_W || j == end - 1) {
                // Example: with MAX_LINE_W 100 and widths of 30, the total hits 120 at j = 3.
                // lineEnd becomes 2, and code point 3 opens the next piece.
                int lineEnd;
                if (nLinePx > MAX_LINE_W && j > lineStart) {
                    nLinePx -= tmpCharWidth[j];
                    lineEnd = j - 1;
                } else {
                    lineEnd = j;
                }
                NotesLine nl = new NotesLine();
                nl.setLongLine(true);
                int cutIndex;
                // getTailPointer can return an index past lineEnd, which pulls a following colon
                // or closing punctuation into this piece even if the piece then exceeds the width.
                if (shouldAdjustBreakLine(lcc, lineEnd)) {
                    cutIndex = getTailPointer(lcc, copyStart, lineEnd);
                    int tmp = lineEnd - cutIndex;
                    if (tmp > 0) {
                        for (int k = 0; k < tmp; k++) {
                            nLinePx -= tmpCharWidth[lineEnd - k];
                        }
                    } else if (tmp < 0) {
                        for (int k = 0; k < -tmp; k++) {
                            nLinePx += tmpCharWidth[lineEnd + k + 1];
                        }
                    }
                    lineEnd = cutIndex;
                } else if (shouldAdjustBreakLineForLinks(links, lineStart, lineEnd)) {
                    cutIndex = getTailPointerForLinks(links, lineStart, lineEnd);
                    int tmp = lineEnd - cutIndex;
                    for (int k = 0; k < tmp; k++) {
                        nLinePx -= tmpCharWidth[lineEnd - k];
                    }
                    lineEnd = cutIndex;
                }
                // The loop's j++ then resumes at the first code point not yet copied.
                j = lineEnd;
                int cpl = lineEnd - copyStart + 1;
                nl.mLineCodePointContent = new int[cpl];
                nl.charWidths = new float[cpl];
                System.arraycopy(lcc, copyStart, nl.mLineCodePointContent, 0, cpl);
                System.arraycopy(tmpCharWidth, copyStart, nl.charWidths, 0, cpl);
                copyStart = lineEnd + 1;
                // Pieces that NotesLine reports as empty are dropped, but copyStart has already
                // moved past them.
                if (!nl.isEmptyLine()) {
                    // Links are attached before nl is added, so addAudoLinkSpan's running sum
                    // covers only the earlier pieces.
                    addAudoLinkSpan(notesLines, links, nl);
                    notesLines.add(nl);
                }
                lineStart = -1;
                nLinePx = 0;
            }
        }
        return notesLines;
    }

    /**
     * Clips each link to this piece, using the summed length of the earlier pieces as the piece's
     * start in the long line. Example: for link 8..20, with earlier pieces totalling 5 and this
     * piece of length 10, allLength 15 falls inside the link, so the span becomes 3..10.
     */
    private void addAudoLinkSpan(List<NotesLine> nls, ArrayList<LinkInfo> links, NotesLine nl) {
        int lineLength = nl.getLineCharCount();
        int allPreLength = 0;
        for (NotesLine notesLine : nls) {
            allPreLength = allPreLength + notesLine.getLineCharCount();
        }
        int allLength = allPreLength + lineLength;
        for (LinkInfo link : links) {
            LinkInfo tmp = new LinkInfo();
            tmp.text = link.text;
            tmp.url = link.url;
            if (allPreLength <= link.start) {
                if (allLength > link.start && allLength <= link.end) {
                    tmp.start = link.start - allPreLength;
                    tmp.end = lineLength;
                } else if (allLength >= link.end) {
                    tmp.start = link.start - allPreLength;
                    tmp.end = link.end - allPreLength;
                }
            } else if (allPreLength >= link.start) {
                if (allLength > link.start && allLength <= link.end) {
                    tmp.start = 0;
                    tmp.end = lineLength;
                } else if (allPreLength < link.end && allLength >= link.end) {
                    tmp.start = 0;
                    tmp.end = link.end - allPreLength;
                }
            }
            NotesLog.logInfo("drawLongLineLinks_", "url:" + tmp.url + "    start:" + tmp.start + "    end:" + tmp.end);
            nl.addLinkSpecs(tmp);
        }
    }

    /**
     * Returns the index the piece should end at. The checks run in a fixed order: Tibetan word
     * breaks, a colon after the break, opening punctuation at the break, closing punctuation or
     * the isCharStartLine pattern, '@' before a word, and finally a word split.
     */
    private int getTailPointer(int[] content, int start, int end) {
        NotesLog.logInfo("getTailPointer", "start");
        if (end == content.length - 1) {
            return end;
        }
        // 藏文大多数情况, 因为没有标点符号, 按词截断,
        if (CharacterUtils.isTibetanCodePoint(content[end]) && !CharacterUtils.isTibetanPunctuation(content[end])) {
            NotesLog.logInfo("shouldAdjustBreakLine: Tibet Need adjust");
            // Breaks at the nearest Tibetan punctuation mark after start, which ends this piece;
            // with none found, the cut stays at end.
            for (int i = end; i > start; i--) {
                if (CharacterUtils.isTibetanPunctuation(content[i])) {
                    NotesLog.logInfo("TAG_getTailPointer: ", "" + String.valueOf(Character.toChars(content[i])));
                    return i;
                }
            }
            return end;
        }

        // 需要冒号相关的换行处理
        if (CharacterUtils.isColonCodePoint(content[end + 1])) {
            return end + 1;
        } else if (CharacterUtils.isStartPunctuationCodePoint(content[end])) {
            // An opening mark at the break moves to the next line together with what it opens.
            return end - 1;
        } else if (CharacterUtils.isEndPunctuationCodePoint(content[end + 1])
                || isCharStartLine(content, end)) {
            NotesLog.logInfo("getTailPointer", "CharacterUtils.isEndPun");
            // One or two closing marks after end join this line, plus a newline that follows a
            // single mark. Example: a word followed by ')' and '.' gives tail end + 2.
            int tail = end + 1;
            if (end + 2 < content.length && CharacterUtils.isEndPunctuationCodePoint(content[end + 2])) {
                tail = tail + 1;
            }
            if (end + 2 < content.length && (content[end + 2] == "\n".codePointAt(0))) {
                // 如果下一个字符是换行符, 加1为换行符
                return tail + 1;
            }
            return tail;
        } else if (content[end] == "@".codePointAt(0) && CharacterUtils.isLetterOrDigitCodePoint(content[end + 1])) {
            return end - 1;
        } else if (CharacterUtils.isLetterOrDigitCodePoint(content[end]) && CharacterUtils.isLetterOrDigitCodePoint(content[end + 1])) {
            // 纯英文数字, 按照词断开
            for (int i = end; i > start; i--) {
                if (CharacterUtils.isPunctuationOrSpace(content[i])) {
                    NotesLog.logInfo("TAG_getTailPointer: ", "" + String.valueOf(Character.toChars(content[i])));
                    return i;
                }
            }
            return end;
        }
        return 0;
    }

    /**
     * Uses the first link whose code point range rank..kind contains lineEnd and starts after
     * lineStart, and ends the piece just before that link. Otherwise lineEnd is returned
     * unchanged.
     */
    private int getTailPointerForLinks(ArrayList<LinkInfo> links, int lineStart, int lineEnd) {
        for (LinkInfo link : links) {
            if (lineEnd <= link.kind && lineEnd >= link.rank && lineStart < link.rank) {
                lineEnd = link.rank - 1;
                break;
            }
        }
        return lineEnd;
    }

    private boolean isCharStartLine(int[] content, int i) {
        // Needs two code points after i, so it returns false near the end of content.
        if (content == null || content.length <= 0 || i < 0 || i + 2 >= content.length) {
            return false;
        }
        if (!CharacterUtils.isColonCodePoint(i + 1) && CharacterUtils.isSpace(content[i + 1])
                && CharacterUtils.isEndPunctuationCodePoint(content[i + 2])) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether getTailPointer is called. The line's final code point never moves the break.
     */
    private boolean shouldAdjustBreakLine(int[] content, int end) {
        if (end == content.length - 1) {
            return false;
        }
        // 藏文大多数情况, 因为没有标点符号, 按词截断,
        if (CharacterUtils.isTibetanCodePoint(content[end]) && !CharacterUtils.isTibetanPunctuation(content[end])) {
            NotesLog.logInfo("shouldAdjustBreakLine: Tibet Need adjust");
            return true;
        }
        // 需要冒号相关的换行处理
        if (CharacterUtils.isColonCodePoint(content[end + 1])) {
            return true;
        }
        if (CharacterUtils.isLetterOrDigitCodePoint(content[end]) && CharacterUtils.isLetterOrDigitCodePoint(content[end + 1])) {
            // 纯英文数字, 按照词断开
            return true;
        } else if (CharacterUtils.isStartPunctuationCodePoint(content[end])
                || CharacterUtils.isEndPunctuationCodePoint(content[end + 1])) {
            return true;
        } else if (isCharStartLine(content, end)) { // for "A. " "B. " "CC."
            return true;
        } else if (content[end] == "@".codePointAt(0) && CharacterUtils.isLetterOrDigitCodePoint(content[end + 1])) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same test as getTailPointerForLinks, so when this returns true, that method finds a
     * link.
     */
    private boolean shouldAdjustBreakLineForLinks(ArrayList<LinkInfo> links, int lineStart, int lineEnd) {
        for (LinkInfo link : links) {
            if (lineEnd <= link.kind && lineEnd >= link.rank && lineStart < link.rank) {
                return true;
            }
        }
        return false;
    }
}
