/*
 * Static text helpers for the note editor: measuring text width with a Paint, inserting spaces
 * between scripts, trimming spaces, HTML and JSON escaping, and reading and stripping lightweight
 * markdown markers such as headings, lists, quotes, bold runs and bracketed blocks.
 * markdownToPlainText first runs normalizeMarkdownBlocks and then strips markers, and
 * toPlainNoteText chains image-tag removal, that conversion and a 1024-char cap. Several methods
 * put a "\n" in front of the text so that a marker on the first line matches the same
 * "\n"-anchored patterns as later lines, and cut it off at the end. parseBoldMarkup and
 * applySpanRanges turn markdown lines into TaskQueue objects whose TaskItem entries carry offsets,
 * and renumberOrderedList rewrites an Editable in place. All methods are static and no state is
 * kept between calls.
 */
package com.mitara.notes.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.NoteRange;
import unnamed.TaskItem;
import unnamed.TaskQueue;
import unnamed.MarkdownTypes;

public class NoteTextUtils {

    /**
     * Sums CharacterUtils.measureCharWidth over each code point, so a surrogate pair is measured
     * once as one character rather than as two chars.
     */
    public static float measureTextWidth(Paint paint, String text) {
        int[] codePoints = toCodePoints(text);
        float sum = 0f;
        for (int i = 0; i < codePoints.length; ++i) {
            sum += CharacterUtils.measureCharWidth(paint, codePoints[i]);
        }
        return sum;
    }

    /**
     * Unlike measureTextWidth, measures the whole slice with a single Paint.measureText call;
     * start and length count code points, and System.arraycopy throws IndexOutOfBoundsException if
     * they run past the array.
     */
    public static float measureCodePointsWidth(Paint paint, int[] codePoints, int start, int length) {
        int[] part = new int[length];
        System.arraycopy(codePoints, start, part, 0, length);
        String text = codePointsToString(part, 0, length);
        return paint.measureText(text);
    }

    /**
     * Adds per-code-point widths and returns as soon as the running sum passes width, so long text
     * need not be measured to the end; a sum exactly equal to width does not count as exceeding
     * it.
     */
    public static boolean exceedsWidth(Paint paint, String text, float width) {
        int[] codePoints = toCodePoints(text);
        float sum = 0f;
        for (int i = 0; i < codePoints.length; ++i) {
            float charWidth = CharacterUtils.measureCharWidth(paint, codePoints[i]);
            sum += charWidth;
            if(sum > width) {
                return true;
            }
        }
        return false;
    }

    public static Spannable toSpannable(String text) {
        return Spannable.Factory.getInstance().newSpannable(text);
    }

    // Whether a space should follow pre, e.g. where CJK and Latin text meet.
    private static boolean needsSpaceBetween(char prePre, char pre, char current, char post) {
        // Rules are checked in order: CJK then letter or digit, letter or digit then CJK, CJK then
        // "@", a Latin letter then "@" when CJK follows, and "%" after a digit when a non-space
        // follows; the character classes are whatever CharacterUtils reports.
        if (CharacterUtils.isCjkChar(pre) && CharacterUtils.isLetterOrDigit(current)) {
            return true;
        }
        if (CharacterUtils.isLetterOrDigit(pre) && CharacterUtils.isCjkChar(current)) {
            return true;
        }
        if (CharacterUtils.isCjkChar(pre) && current == '@') {
            return true;
        }
        if (CharacterUtils.isLatinLetter(pre) && current == '@' && CharacterUtils.isCjkChar(post)) {
            return true;
        }
        // E.g. in "5%a", pre '%' with prePre '5' and current 'a' gives "5% a".
        if (pre == '%' && Character.isDigit(prePre) && current != ' ') {
            return true;
        }
        return false;
    }

    /**
     * Copies in char by char and appends a space after each char for which needsSpaceBetween holds
     * with the next char; the index of each inserted space in the output is added to columns,
     * which must be non-null. Example: if '中' counts as CJK and 'a' as a letter, "中a" becomes "中
     * a" and columns gets 1.
     */
    public static String addSpacesBetweenScripts(String in, ArrayList<Integer> columns) {
        char[] characters = in.toCharArray();
        int length = characters.length;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            char pre_pre;
            char pre = characters[i];
            // At the last index there is no next char, so current and post fall back to pre
            // itself; at index 0 pre_pre falls back to the first char.
            char current = (i + 1) < length ? characters[i + 1] : characters[i];
            char post = (i + 2) < length ? characters[i + 2] : current;
            pre_pre = (i - 1) < 0 ? characters[0] : characters[i - 1];

            builder.append(pre);

            if (!needsSpaceBetween(pre_pre, pre, current, post)) {
                continue;
            }

            builder.append(' ');
            // The space was just appended, so its index is the builder length minus one.
            int idxZeroBased = builder.toString().length() - 1;
            columns.add(idxZeroBased);
        }
        String converted = builder.toString();
        return converted;
    }

    /**
     * Null or empty content is returned as is. Content made only of image tags yields the
     * image_note string, while "hi<image w=1 h=2 describe=x name=y>" yields "hi".
     */
    public static String toPlainNoteText(String content, boolean stripSpecialChars) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        Pattern p = Pattern.compile("<image w=\\d+ h=\\d+ describe=.*? name=.*?>");
        Matcher m = p.matcher(content);
        boolean findImageTag = false;
        String plainStr = new String(content);
        // Each match removes every identical copy of that tag from plainStr, because
        // String.replace replaces all occurrences.
        while (m.find()) {
            if (!findImageTag) {
                findImageTag = true;
            }
            String imgTag = content.substring(m.start(), m.end());
            plainStr = plainStr.replace(imgTag, "");
        }

        if (findImageTag && TextUtils.isEmpty(plainStr)) {
            return NotesApplication.getAppContext().getResources().getString(R.string.image_note);
        }

        String result = stripSpecialChars ? markdownToPlainText(plainStr) : plainStr;
        // The 1024 cap counts UTF-16 chars, not code points.
        return result.length() > 1024 ? result.substring(0, 1024) : result;
    }

    /**
     * Removes the run of spaces at the end, keeping one final "\n" if present, and stores the
     * removed span [start, end) in range[0] and range[1], so range needs at least two slots.
     * Example: "ab  \n" becomes "ab\n" with range {2, 4}. Text that is only spaces before its end,
     * like "   ", is returned unchanged and range is not written.
     */
    public static String trimTrailingSpaces(String text, int[] range) {
        if (TextUtils.isEmpty(text))
            return text;
        if (text.endsWith(" ") || text.endsWith("\n")) {
            StringBuffer buffer = new StringBuffer(text);
            int length = text.length();
            if (text.endsWith("\n")) {
                length -= 1;
            }
            int i = length;
            int end = -1;
            // Scans back from the char before the kept newline for the last non-space; end is one
            // past it, or stays -1 if every char is a space. With no spaces to remove, range
            // becomes an empty span such as {2, 2} for "ab\n".
            for (i -= 1; i >= 0; i--) {
                if (text.charAt(i) != ' ') {
                    end = i + 1;
                    break;
                }
            }
            if (end >= 0 && length >= 0 && length >= end) {
                range[0] = end;
                range[1] = length;
                text = buffer.delete(end, length).toString();
            }
        }
        return text;
    }

    /**
     * Removes the spaces at the start, but a leading "\n" is kept and the spaces right after it
     * are removed instead; the removed span goes into range[0] and range[1]. Example: "\n  ab"
     * becomes "\nab" with range {1, 3}. If no space follows, as in "\nab", end stays -1, the end <
     * start check returns the text unchanged, and range is not written.
     */
    public static String trimLeadingSpaces(String text, int[] range) {
        if (TextUtils.isEmpty(text))
            return text;
        if (text.startsWith("\n") || text.startsWith(" ")) {
            StringBuffer buffer = new StringBuffer(text);
            int length = text.length();
            int start = -1;
            int end = -1;
            if (text.startsWith("\n")) {
                start = 1;
            } else if (text.startsWith(" ")) {
                start = 0;
            }

            int i = start;
            while (i < length) {
                if (text.charAt(i) == ' ') {
                    end = ++i;
                } else {
                    break;
                }
            }

            if (end < start) {
                return text;
            }

            range[0] = start;
            range[1] = end;
            text = buffer.delete(start, end).toString();
        }
        return text;
    }

    /**
     * Builds a String from len code points beginning at start, appending each through
     * Character.toChars so supplementary code points become surrogate pairs; an out-of-range slice
     * makes System.arraycopy throw.
     */
    public static String codePointsToString(int[] arr, int start, int len) {
        int[] part = new int[len];
        System.arraycopy(arr, start, part, 0, len);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            builder.append(Character.toChars(part[i]));
        }
        return builder.toString();
    }

    public static ArrayList<TextSplitter.Segment> splitText(String text, int count) {
        return TextSplitter.split(text, count);
    }

    // Renumbers the ordered list lines that follow start, beginning with number.
    public static void renumberOrderedList(Editable editable, int start, int number) {
        if (TextUtils.isEmpty(editable)) {
            return;
        }
        // Edits a SpannableStringBuilder copy and writes it back once at the end; the selection is
        // read first so it can be restored after that bulk replace.
        Editable copy = new SpannableStringBuilder(editable);
        int selection = Selection.getSelectionStart(editable);
        int length = copy.length();
        // Each pass handles one line beginning at start, so start must sit at a line start. The
        // loop ends at the first line that is not "N. text" or "N. " (a leading 0 also stops it)
        // or at the end of the text. Example: "3. a\n7. b" with start 0 and number 1 becomes "1.
        // a\n2. b".
        while (length > start) {
            String rest = copy.subSequence(start, length).toString();
            if (!isOrderedListItem(rest) && !isEmptyOrderedListItem(rest)) {
                break;
            }
            // The digits before the first "." are replaced by number; going from 9 to 10 adds a
            // char and shifts later offsets, so length is read again after the replace.
            int dotIndex = rest.indexOf(".") + start;
            int nextNumber = number + 1;
            try {
                copy.replace(start, dotIndex, Integer.toString(number));
            } catch (Exception e) {
                e.printStackTrace();
            }
            length = copy.length();
            String remaining = copy.subSequence(start, length).toString();
            // lineLength covers the line plus its newline; with no newline the rest is the last
            // line, so start moves to the end and the loop stops.
            int lineLength = remaining.indexOf("\n");
            if (lineLength > 0) {
                lineLength++;
            } else {
                lineLength = remaining.length();
            }
            start += lineLength;
            number = nextNumber;
        }
        editable.replace(0, editable.length(), copy);
        // Renumbering can change the text length, so the saved selection is clamped into [0, new
        // length] before it is set.
        if (selection < 0) {
            selection = 0;
        } else if (selection > editable.length()) {
            selection = editable.length();
        }
        Selection.setSelection(editable, selection);
    }

    /**
     * Get an array of the Unicode code points for this string.
     *
     * @return Array of integers where each one is a code point
     */
    public static int[] toCodePoints(String string) {
        int count = string.length();
        int[] codePoints = new int[string.codePointCount(0, count)];
        int index = 0;
        int nextIndex = 0;
        // offsetByCodePoints steps over a surrogate pair as one unit, so nextIndex ends equal to
        // codePointCount and the array is filled exactly.
        while (index < count) {
            codePoints[nextIndex] = string.codePointAt(index);
            index = string.offsetByCodePoints(index, 1);
            nextIndex++;
        }
        return codePoints;
    }

    /**
     * Needs more than four chars that start and end with the blodA tag, then drops two chars from
     * each end; the text counts as bold only if that inner part holds no further "**".
     */
    public static boolean isBoldMarkup(String spannableStr) {
        if (spannableStr.length() > 4 && spannableStr.startsWith(MarkdownTypes.ParagraphType.blodA.tagStrVal)
                && spannableStr.endsWith(MarkdownTypes.ParagraphType.blodA.tagStrVal)) {
            String boldStr = spannableStr.subSequence(2, spannableStr.length() - 2).toString();
            if (!boldStr.contains("**")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns a bit mask of the heading levels found: 1 for "#", 2 for "##", 4 for "###". The
     * first line is matched at the start, with or without a leading "[", and each later line
     * through a "\n#" or "\n[#" match whose following chars pick the bit. Example: "# a\n## b"
     * gives 1 | 2 = 3.
     */
    public static int getHeadingLevelMask(String line) {
        int ret = 0;
        if (TextUtils.isEmpty(line)) {
            return ret;
        }

        // The longest prefix is tested first because "###" also starts with "##" and "#".
        if (line.startsWith("###") || line.startsWith("[###")) {
            ret = 1 << 2;
        } else if (line.startsWith("##") || line.startsWith("[##")) {
            ret = 1 << 1;
        } else if (line.startsWith("#") || line.startsWith("[#")) {
            ret = 1 << 0;
        }

        Pattern p = Pattern.compile("\n#");
        Matcher m = p.matcher(line);
        while (m.find()) {
            // m.end() points just past the first "#", so two more "#" there set bit 4 and one more
            // sets bit 2; the < length bounds keep subSequence inside the string.
            if (m.end() + 2 < line.length() && line.subSequence(m.end(), m.end() + 2).equals("##")) {
                ret = ret | (1 << 2);
            } else if (m.end() + 1 < line.length() && line.subSequence(m.end(), m.end() + 1).equals("#")) {
                ret = ret | (1 << 1);
            } else {
                ret = ret | (1 << 0);
            }
        }

        // Same test for headings wrapped in a bracket, as in "\n[## b".
        p = Pattern.compile("\n\\[#");
        m = p.matcher(line);
        while (m.find()) {
            if (m.end() + 2 < line.length() && line.subSequence(m.end(), m.end() + 2).equals("##")) {
                ret = ret | (1 << 2);
            } else if (m.end() + 1 < line.length() && line.subSequence(m.end(), m.end() + 1).equals("#")) {
                ret = ret | (1 << 1);
            } else {
                ret = ret | (1 << 0);
            }
        }

        return ret;
    }

    /**
     * Returns the bullet prefix "- ", "+ " or "* " the line starts with, or null when there is
     * none or the line is empty.
     */
    public static String getListPrefix(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }

        if (line.startsWith("- ")) {
            return "- ";
        } else if (line.startsWith("+ ")) {
            return "+ ";
        } else if (line.startsWith("* ")) {
            return "* ";
        }

        return null;
    }

    /**
     * True only for a bare bullet with nothing after it: exactly "- ", "+ " or "* ".
     */
    public static boolean isEmptyListMarker(String line) {
        if (TextUtils.isEmpty(line)) {
            return false;
        }

        return ((line.length() <= 2) && (line.startsWith("- ") || line.startsWith("+ ") || line.startsWith("* ")));
    }

    /**
     * True when the line starts with digits, a dot and a space; the text after the space may be
     * empty, so "2. " also passes. Numbers with a leading 0, such as "0. a" or "01. a", are
     * rejected before the regex. Without MULTILINE, ^ anchors only at the start of the whole
     * string, so later lines are not tested.
     */
    public static boolean isOrderedListItem(String line) {
        if (TextUtils.isEmpty(line)) {
            return false;
        }

        if (line.startsWith("0")) {
            return false;
        }

        Pattern p = Pattern.compile("(^[0-9]+)\\. (.*)+");
        Matcher m = p.matcher(line);
        return m.find();
    }

    /**
     * True only when the line is digits plus ". " and nothing else; $ also matches before one
     * final line terminator, so "2. \n" passes too.
     */
    public static boolean isEmptyOrderedListItem(String line) {
        if (TextUtils.isEmpty(line)) {
            return false;
        }

        if (line.startsWith("0")) {
            return false;
        }

        Pattern p = Pattern.compile("^[0-9]+(\\. )$");
        Matcher m = p.matcher(line);
        return m.find();
    }

    /**
     * "&amp;" is decoded last so that "&amp;lt;" becomes "&lt;" and is not turned into "<".
     * "&brnn;" stands for a newline.
     */
    public static String unescapeHtml(String in) {
        String out = in.replace("&quot;", "\"").replace("&nbsp;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&").replace("&brnn;", "\n");
        return out;
    }

    /**
     * "&" is escaped first so that the ampersands of entities added by later replacements are not
     * escaped again: "<" becomes "&lt;", not "&amp;lt;". Newlines become the "&brnn;" marker that
     * unescapeHtml turns back.
     */
    public static String escapeHtml(String in) {
        String out = in.replace("&", "&amp;").replace("\"", "&quot;").replace(" ", "&nbsp;")
                .replace("<", "&lt;").replace(">", "&gt;").replace("\n", "&brnn;");
        return out;
    }

    /**
     * The leading "\n" lets a marker on the first line match the same "\n"-anchored replacements
     * as later lines, and the final substring cuts it off again. Example: "## Title\n**a** b"
     * becomes "Title\na b".
     */
    public static String markdownToPlainText(String cooked) {
        final String prefix = "\n";
        cooked = prefix + normalizeMarkdownBlocks(cooked);

        Pattern p = Pattern.compile("(\\*\\*)(.*?)(\\*\\*)");
        Matcher m = p.matcher(cooked);
        String processedText = cooked;
        // For each non-empty "**...**" match in cooked, every identical copy in processedText
        // loses its "**" marks; the empty pair "****" (length 4) is kept.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (end - start == 4) {
                continue;
            }
            String part = cooked.substring(start, end);
            String replace = part.replace("**", "");
            processedText = processedText.replace(part, replace);
        }

        String boldStripped = processedText;
        p = Pattern.compile("(__)(.*?)(__)");
        m = p.matcher(boldStripped);
        // Same for "__" pairs, matched on the text after bold stripping.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (end - start == 4) {
                continue;
            }
            String part = boldStripped.substring(start, end);
            String replace = part.replace("__", "");
            processedText = processedText.replace(part, replace);
        }

        // Markers are removed only right after a newline, and "###" is replaced before "##" and
        // "#" so that a level-3 heading loses all three marks at once.
        processedText = processedText
                .replace("\n>", "\n")
                .replace("\n*", "\n")
                .replace("\n-", "\n")
                .replace("\n+", "\n")
                .replace("\n###", "\n")
                .replace("\n##", "\n")
                .replace("\n#", "\n")
                .replace("\n[# ", "\n[")
                .replace("\n[## ", "\n[")
                .replace("\n[### ", "\n[")
                .replace("\n[#", "\n[")
                .replace("\n[##", "\n[")
                .replace("\n[###", "\n[")
                ;

        // When the whole text is one bracketed block, the outer "[" and "]" are removed and the
        // inside trimmed; a final newline is put back after trimming.
        if (processedText.startsWith("\n[") && processedText.endsWith("]")) {
            processedText = "\n" + processedText.substring(2, processedText.length() - 1).trim();
        } else if (processedText.startsWith("\n[") && processedText.endsWith("]\n")) {
            processedText = "\n" + processedText.substring(2, processedText.length() - 2).trim() + "\n";
        }

        String bracketedText = processedText;
        // Unwraps each "[...]" that fills a whole line between newlines, keeping the empty form
        // "\n[]\n"; .*? does not cross newlines, so a bracket spanning lines stays as it is.
        p = Pattern.compile("(\\n\\[)(.*?)(\\]\\n)");
        m = p.matcher(bracketedText);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            String part = bracketedText.substring(start, end);
            if (part.equals("\n[]\n")) {
                continue;
            }
            String replace = part.replace("\n[", "\n").replace("]\n", "\n");
            processedText = processedText.replace(part, replace);
        }
        // Drops the "\n" added at the start.
        return processedText.substring(1, processedText.length());
    }

    /**
     * Uses the trimmed text, or, when it has several lines, the line
     * NotesHelper.getFirstNonBlankLine returns. A line longer than 64 code points is cut to its
     * first 63 code points, which never splits a surrogate pair; an empty result falls back to the
     * image_note string.
     */
    public static String getTitleFromText(String text) {
        String firstLine = text.trim();
        if (firstLine.contains("\n")) {
            firstLine = NotesHelper.getFirstNonBlankLine(firstLine);
        }
        String key = null;
        int[] codepoints = NoteTextUtils.toCodePoints(firstLine);
        if (codepoints.length > 64) {
            key = new String(codepoints, 0, 63);
        } else {
            key = firstLine;
        }
        if (TextUtils.isEmpty(key)) {
            key = NotesApplication.getAppContext().getResources().getString(R.string.image_note);
        }
        return key;
    }

    /**
     * True for lines that, after optional leading spaces, start with "#", "- ", a single digit
     * plus ". ", or ">", and for lines that are one "[...]" block followed only by spaces and
     * newlines. Blank or whitespace-only lines give false.
     */
    private static boolean isMarkdownBlock(String line) {
        if (TextUtils.isEmpty(line) || TextUtils.isEmpty(line.trim())) {
            return false;
        }

        final String REGEX = "^( *)(#|- |\\d\\. |>)(.*)";
        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(line);
        if (m.find()) {
            return true;
        }

        final String REGEX_SELECTED = "^(( *)(\\[))(.*)((\\]( *))((\\n)*))$";
        p = Pattern.compile(REGEX_SELECTED);
        m = p.matcher(line);
        return m.find();
    }

    /**
     * Trims trailing and then leading spaces only on markdown block lines that are not exactly one
     * of the three list tags. One final "\n" is ignored for the tag comparison, and because
     * trimTrailingSpaces keeps that newline, it survives the trimming.
     */
    public static String normalizeMarkdownLine(String origin) {
        String line = origin;
        if (line.endsWith("\n")) {
            line = line.substring(0, line.length() - 1);
        }
        if (!line.equals(MarkdownTypes.ParagraphType.listA.tagStrVal)
                && !line.equals(MarkdownTypes.ParagraphType.listB.tagStrVal)
                && !line.equals(MarkdownTypes.ParagraphType.listC.tagStrVal)
                && isMarkdownBlock(origin)) {
            origin = trimTrailingSpaces(origin, new int[2]);
            origin = trimLeadingSpaces(origin, new int[2]);
        }
        return origin;
    }

    /**
     * Replaces each image tag with its describe value padded by one space on each side, or removes
     * the tag when describe is empty. Example: "a<image w=1 h=2 describe=cat name=p>b" becomes "a
     * cat b".
     */
    public static String replaceImageTagsWithDescriptions(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        Pattern p = Pattern.compile("<image w=\\d+ h=\\d+ describe=.*? name=.*?>");
        Matcher m = p.matcher(content);
        boolean findImageTag = false;
        String plainStr = content;
        while (m.find()) {
            if (!findImageTag) {
                findImageTag = true;
            }
            String imgTag = content.substring(m.start(), m.end());
            // The description is the text between " describe=" and " name=" inside the tag.
            String describe = imgTag.substring(imgTag.indexOf(" describe="), imgTag.indexOf(" name="));
            describe = describe.replace(" describe=", "");
            if (!TextUtils.isEmpty(describe)) {
                describe = " " + describe + " ";
            }
            plainStr = plainStr.replace(imgTag, describe);
        }

        if (findImageTag) {
            return plainStr;
        }
        return content;
    }

    /**
     * Returns "" for null or empty input. Double quote, backslash and the \b, \f, \n, \r and \t
     * controls become backslash sequences; every other char is copied as is.
     */
    public static String escapeJsonString(String input) {
        if (input == null || input.length() == 0)
            return "";

        int inputLength = input.length();
        char[] inputSequence = input.toCharArray();
        StringBuilder resultBuilder = new StringBuilder(inputLength);
        for (char aSequence : inputSequence) {
            switch (aSequence) {
                case '"':
                    resultBuilder.append("\\\"");
                    break;
                case '\\':
                    resultBuilder.append("\\\\");
                    break;
                case '\b':
                    resultBuilder.append("\\b");
                    break;
                case '\f':
                    resultBuilder.append("\\f");
                    break;
                case '\n':
                    resultBuilder.append("\\n");
                    break;
                case '\r':
                    resultBuilder.append("\\r");
                    break;
                case '\t':
                    resultBuilder.append("\\t");
                    break;
                default:
                    resultBuilder.append(aSequence);
            }
        }
        return resultBuilder.toString();
    }

    /**
     * Moves bold marks inside a line-wide bracket, turning "\n**[x]**" into "\n[**x**]", then
     * removes a space just before or after a line-start marker so later steps can match markers
     * with no space. Empty or null input is returned unchanged.
     */
    private static String normalizeMarkdownBlocks(String cooked) {
        if (TextUtils.isEmpty(cooked)) {
            return cooked;
        }
        final String prefix = "\n";
        cooked = prefix + cooked;
        Pattern p = Pattern.compile("(\n)(\\*\\*\\[)(.*?)(\\]\\*\\*)");
        Matcher m = p.matcher(cooked);
        String processedText = cooked;
        while (m.find()) {
            String part = cooked.substring(m.start(), m.end());
            // "\n**[]**" has nothing inside the brackets
            if (part.length() == 7) {
                continue;
            }
            // Cuts off the 4-char "\n**[" and the 3-char "]**", so "\n**[ab]**" gives "ab"; inner
            // text that holds "**" is skipped and left in place.
            String boldBlockStr = part.substring(4, part.length() - 3);
            if (boldBlockStr.contains("**")) {
                continue;
            }
            processedText = processedText.replace(part, "\n[**" + boldBlockStr + "**]");
        }
        processedText = processedText.replace("\n> ", "\n>")
                .replace("\n >", "\n>")
                .replace("\n [", "\n[")
                .replace("\n *", "\n*")
                .replace("\n -", "\n-")
                .replace("\n +", "\n+")
                .replace("\n #", "\n#")
                .replace("\n# ", "\n#")
                .replace("\n## ", "\n##")
                .replace("\n### ", "\n###");
        return processedText.substring(1, processedText.length());
    }

    /**
     * True only when both texts have equal chars and SpanUtils.getBoldRanges returns the same
     * number of ranges for each, equal pairwise in order; other span kinds are not compared.
     */
    public static boolean haveSameSpans(Spannable text1, Spannable text2) {
        if (!TextUtils.equals(text1, text2)) {
            return false;
        }
        List<NoteRange> spanRanges1 = SpanUtils.getBoldRanges(text1);
        List<NoteRange> spanRanges2 = SpanUtils.getBoldRanges(text2);
        int count1 = spanRanges1.size();
        int count2 = spanRanges2.size();
        if (count1 != count2) {
            return false;
        }
        for (int index = 0; index < count1; index++) {
            if (!spanRanges1.get(index).equals(spanRanges2.get(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * For a range selection, true when a single bold StyleSpan covers all of it. For a caret, true
     * inside a bold span, or at its start or end only when the span flags make that edge
     * inclusive, where typed text would join the span: a caret at 2 in an INCLUSIVE_EXCLUSIVE span
     * [2, 5) is bold, at 5 it is not. In the caret case the first bold span found decides the
     * result.
     */
    public static boolean isSelectionInBoldSpan(TextView view) {
        if (view == null) {
            return false;
        }
        final Editable editable = view.getEditableText();
        if (editable == null) {
            return false;
        }
        final int start = view.getSelectionStart();
        final int end = view.getSelectionEnd();
        final StyleSpan spans[] = editable.getSpans(start, end, StyleSpan.class);
        for (final StyleSpan span : spans) {
            if (span.getStyle() != Typeface.BOLD) {
                continue;
            }
            if (end > start) {
                final int spanStart = editable.getSpanStart(span);
                final int spanEnd = editable.getSpanEnd(span);
                if (start >= spanStart && end <= spanEnd) {
                    return true;
                }
            } else {
                final int spanStart = editable.getSpanStart(span);
                final int spanEnd = editable.getSpanEnd(span);
                final int spanFlag = editable.getSpanFlags(span);
                if (start > spanStart && start < spanEnd) {
                    return true;
                } else if (start == spanStart
                        && (spanFlag == Spanned.SPAN_INCLUSIVE_EXCLUSIVE || spanFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE)) {
                    return true;
                }
                return start == spanEnd
                        && (spanFlag == Spanned.SPAN_EXCLUSIVE_INCLUSIVE || spanFlag == Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return false;
    }

    /**
     * Returns true at the first code point that Character.isLetter accepts and that CharacterUtils
     * classes as neither Latin nor CJK; an empty array gives false.
     */
    public static boolean hasLatinLetter(int[] codePoints) {
        for (int codePoint : codePoints) {
            if (Character.isLetter(codePoint) && !CharacterUtils.isLatinLetterCodePoint(codePoint)
                    && !CharacterUtils.isCjkCodePoint(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one TaskQueue per line, with label and key set to the line. Each non-empty "**...**"
     * run becomes a TaskItem: url is the marked text, title the text without marks, and done and
     * total the run's start and end in the line once every bold mark is removed. The key is
     * rewritten step by step to that unmarked line.
     */
    public static TaskQueue[] parseBoldMarkup(String[] markdowns) {
        TaskQueue[] tasks = new TaskQueue[markdowns.length];
        final String boldReg = "(\\*\\*)(.*?)(\\*\\*)";
        Pattern p = Pattern.compile(boldReg);
        // loop markdowns
        int index = 0;
        for (String line : markdowns) {
            TaskQueue task = new TaskQueue();
            tasks[index] = task;
            task.setLabel(line);
            task.setKey(line);
            Matcher m = p.matcher(line);
            int deleted = 0;
            while (m.find()) {
                int st = m.start();
                int ed = m.end();
                if (ed - st == 4) {
                    continue;
                }
                TaskItem item = new TaskItem();
                item.url = line.substring(st, ed);
                item.title = item.url.replace("**", "");
                // Each earlier run removed four marker chars, hence the shift. Example: in "a
                // **b** **cd**" the runs give done 2, total 3 and done 4, total 6, matching "b"
                // and "cd" in "a b cd".
                item.done = st - deleted * 4;
                item.total = item.done + (ed - st) - 4;
                task.addTask(item);
                String origin = task.getKey();
                task.setKey(origin.replace(item.url, item.title));
                deleted++;
            }
            index++;
        }
        return tasks;
    }

    /**
     * Spreads ranges whose offsets count through the lines in order over one TaskQueue per line.
     * Each range whose start falls inside a line becomes a TaskItem with url and title set to that
     * line's slice, done the start within the line and total done plus the full range length.
     * deleted holds the offset where the current line begins.
     */
    public static TaskQueue[] applySpanRanges(String[] markdowns, ArrayList<NoteRange> rangeList,
            int offset) {
        TaskQueue[] tasks = new TaskQueue[markdowns.length];
        // loop markdowns
        int index = 0, deleted = 0;
        for (String line : markdowns) {
            TaskQueue task = new TaskQueue();
            tasks[index] = task;
            task.setLabel(line);
            task.setKey(line);

            // An empty or "\n" line advances the offset by one and keeps a TaskQueue with no
            // items.
            if (markdowns[index].equals("\n") || markdowns[index].equals("")) {
                deleted += 1;
                index++;
                continue;
            }
            // loop rangelist
            for (int rangeIndex = 0; rangeIndex < rangeList.size(); ++rangeIndex) {
                int adjustOrigin = 0 + deleted;
                NoteRange rangeItem = rangeList.get(rangeIndex);
                int smartRangeStart = rangeItem.start - adjustOrigin;
                // Only ranges starting in [line start, line start + line length) are taken; a
                // range running past the line end is clipped in url but not in total. Example:
                // lines "ab\n" and "cd" with a range at 4 of length 1 give, on the second line,
                // url "d", done 1, total 2.
                if (rangeItem.start >= adjustOrigin + markdowns[index].length()) {
                    continue;
                }
                if (rangeItem.start < adjustOrigin) {
                    continue;
                }
                TaskItem item = new TaskItem();
                int endPos = rangeItem.length + smartRangeStart;
                endPos = endPos > line.length() ? line.length() : endPos;
                item.url = line.substring(smartRangeStart, endPos);
                item.title = item.url;
                item.done = smartRangeStart;
                item.total = item.done + rangeItem.length;
                task.addTask(item);
                String origin = task.getKey();
                task.setKey(origin.replace(item.url, item.title));
            }
            deleted += markdowns[index].length();
            index++;
        }
        return tasks;
    }
}
