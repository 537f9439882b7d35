/*
 * Turns a markdown string into a list of preview paragraphs. getParagraphs rewrites the whole text
 * with normalizeMarkdown and splits it into newline-terminated lines.
 * NoteTextUtils.parseBoldMarkup groups those lines into TaskQueue objects, and createParagraph
 * builds one paragraph for each queue. createParagraph classifies the queue's label with
 * detectParagraphType, a chain of tag tests where the first match wins, and maps the type to a
 * paragraph class. The only state is the context, text and size mode passed to the constructor, so
 * every call parses the text again from scratch.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.mitara.notes.preview.Paragraph;
import com.mitara.notes.preview.ParagraphSource;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NoteTextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.MarkdownTypes.ParagraphType;

public class MarkdownParser implements ParagraphSource {

    private Context appContext;
    private String markdownText;
    /**
     * Passed unchanged to each TitleParagraph, which uses it to choose title font sizes.
     */
    private int sizeMode;

    public MarkdownParser(Context context, String markdownText, int sizeMode) {
        this.appContext = context;
        this.markdownText = markdownText;
        this.sizeMode = sizeMode;
    }

    /**
     * Never returns null: every type, including one with no case of its own, ends in a paragraph
     * object, and an unmatched type is also logged. Ordered lists and bold, centred and untagged
     * lines all use PlainParagraph, while every title variant, centred or not, goes to
     * TitleParagraph.
     */
    private Paragraph createParagraph(TaskQueue taskQueue) {
        ParagraphType type = detectParagraphType(taskQueue);
        switch(type) {
        case list:
            return new DashListParagraph(appContext, taskQueue, type);
        case numberList:
            return new PlainParagraph(appContext, taskQueue, type);
        case bigTitle:
        case bigTitleTrim:
        case middleTitle:
        case middleTitleTrim:
        case smallTitle:
        case smallTitleTrim:
            return new TitleParagraph(appContext, taskQueue, type, sizeMode);
        case quote:
            return new QuoteParagraph(appContext, taskQueue, type);
        case quoteList:
        case quoteListSpace:
            return new QuoteListParagraph(appContext, taskQueue, type);
        case centerSmallTitle:
        case centerSmallTitleTrim:
        case centerMiddleTitle:
        case centerMiddleTitleTrim:
        case centerBigTitle:
        case centerBigTitleTrim:
        case headCenterBig:
        case headCenterBigTrim:
        case headCenterMiddle:
        case headCenterMiddleTrim:
        case headCenterSmall:
        case headCenterSmallTrim:
            return new TitleParagraph(appContext, taskQueue, type, sizeMode);
        case blod:
        case center:
        case centerBold:
        case noMarkdown:
            return new PlainParagraph(appContext, taskQueue, type);
        default:
            DebugLog.logToCommon("parse markdown paragraph, no type matched, type: " + type);
            return new PlainParagraph(appContext, taskQueue, type);
        }
    }

    /**
     * True when the line starts with any of the three quote-list tags; the spaced variants are
     * tested separately in detectParagraphType.
     */
    private boolean isQuoteList(String str) {
        return (str.startsWith(ParagraphType.quoteListA.tagStrVal) ||
                str.startsWith(ParagraphType.quoteListB.tagStrVal) ||
                str.startsWith(ParagraphType.quoteListC.tagStrVal));
    }

    /**
     * Tests run top to bottom and the first hit decides, so moving a check can change the type of
     * a line that matches several tags. The queue's label is inspected, not its key, and a line
     * that matches nothing stays noMarkdown.
     */
    private ParagraphType detectParagraphType(TaskQueue taskQueue) {
        ParagraphType retType = ParagraphType.noMarkdown;
        String line = taskQueue.getLabel();
        if (NoteTextUtils.isOrderedListItem(line)) { // 此处作为第一个排除
            retType = ParagraphType.numberList;
        } else if (line.startsWith(ParagraphType.centerSmallTitleS.tagStrVal)
                && line.endsWith(ParagraphType.centerSmallTitleE.tagStrVal)) {
            // 居中标题
            retType = ParagraphType.centerSmallTitle;
        } else if (line.startsWith(ParagraphType.centerMiddleTitleS.tagStrVal)
                && line.endsWith(ParagraphType.centerMiddleTitleE.tagStrVal)) {
            // 居中标题
            retType = ParagraphType.centerMiddleTitle;
        } else if (line.startsWith(ParagraphType.centerBigTitleS.tagStrVal)
                && line.endsWith(ParagraphType.centerBigTitleE.tagStrVal)) {
            // 居中标题
            retType = ParagraphType.centerBigTitle;
        } else if (line.startsWith(ParagraphType.centerSmallTitleSTrim.tagStrVal)
                && line.endsWith(ParagraphType.centerSmallTitleETrim.tagStrVal)) {
            // 居中标题
            retType = ParagraphType.centerSmallTitleTrim;
        } else if (line.startsWith(ParagraphType.centerMiddleTitleSTrim.tagStrVal)
                && line.endsWith(ParagraphType.centerMiddleTitleETrim.tagStrVal)) {
            // 居中标题
            retType = ParagraphType.centerMiddleTitleTrim;
        } else if (line.startsWith(ParagraphType.centerBigTitleSTrim.tagStrVal)
                && line.endsWith(ParagraphType.centerBigTitleETrim.tagStrVal)) {
            // 居中标题
            retType = ParagraphType.centerBigTitleTrim;
        } else if (line.startsWith(ParagraphType.headCenterBigS.tagStrVal)
                && line.endsWith(ParagraphType.headCenterBigE.tagStrVal)) {
            retType = ParagraphType.headCenterBig;
        } else if (line.startsWith(ParagraphType.headCenterMiddleS.tagStrVal)
                && line.endsWith(ParagraphType.headCenterMiddleE.tagStrVal)) {
            retType = ParagraphType.headCenterMiddle;
        } else if (line.startsWith(ParagraphType.headCenterSmallS.tagStrVal)
                && line.endsWith(ParagraphType.headCenterSmallE.tagStrVal)) {
            retType = ParagraphType.headCenterSmall;
        } else if (line.startsWith(ParagraphType.headCenterBigTrimS.tagStrVal)
                && line.endsWith(ParagraphType.headCenterBigTrimE.tagStrVal)) {
            retType = ParagraphType.headCenterBigTrim;
        } else if (line.startsWith(ParagraphType.headCenterMiddleTrimS.tagStrVal)
                && line.endsWith(ParagraphType.headCenterMiddleTrimE.tagStrVal)) {
            retType = ParagraphType.headCenterMiddleTrim;
        } else if (line.startsWith(ParagraphType.headCenterSmallTrimS.tagStrVal)
                && line.endsWith(ParagraphType.headCenterSmallTrimE.tagStrVal)) {
            retType = ParagraphType.headCenterSmallTrim;
        } else if (line.startsWith(ParagraphType.centerS.tagStrVal)
                && line.endsWith(ParagraphType.centerE.tagStrVal)) {
            retType = ParagraphType.center;
        } else if (line.startsWith(ParagraphType.listA.tagStrVal)
                || line.startsWith(ParagraphType.listB.tagStrVal)
                || line.startsWith(ParagraphType.listC.tagStrVal)) {
            retType = ParagraphType.list;
        } else if ((line.length() >
                (ParagraphType.centerBoldStart.tagStrVal.length() +
                        ParagraphType.centerBoldEnd.tagStrVal.length()))
                &&
                line.startsWith(ParagraphType.centerBoldStart.tagStrVal)
                && line.endsWith(ParagraphType.centerBoldEnd.tagStrVal)
                && !(line.substring(2, line.length() - 2).contains("**"))) {
            // Chosen only when the line is longer than the start and end tags together, so some
            // text lies between them. The characters after the first two and before the last two
            // must also contain no "**"; a line that fails this goes on to the bold check below.
            retType = ParagraphType.centerBold;
        } else if (NoteTextUtils.isBoldMarkup(line)) {
            retType = ParagraphType.blod;
        } else if (isBoldQuote(line)) {
            // A quote that opens with a bold pair is typed quote here, before the quote-list tests
            // run, so such a line is never classed as a quote list.
            retType = ParagraphType.quote;
        } else if (isQuoteList(line)) {
            retType = ParagraphType.quoteList;
        } else if (line.startsWith(ParagraphType.quoteListAA.tagStrVal) ||
                line.startsWith(ParagraphType.quoteListBB.tagStrVal) ||
                line.startsWith(ParagraphType.quoteListCC.tagStrVal)) {
            retType = ParagraphType.quoteListSpace;
        } else if (line.startsWith(ParagraphType.quote.tagStrVal)) {
            retType = ParagraphType.quote;
        } else if (line.startsWith(ParagraphType.smallTitle.tagStrVal)) {
            // Title prefixes are tried small, middle, big, then the trim forms. The first
            // startsWith hit wins, so this order decides the type of any line that matches more
            // than one title tag.
            retType = ParagraphType.smallTitle;
        } else if (line.startsWith(ParagraphType.middleTitle.tagStrVal)) {
            retType = ParagraphType.middleTitle;
        } else if (line.startsWith(ParagraphType.bigTitle.tagStrVal)) {
            retType = ParagraphType.bigTitle;
        } else if (line.startsWith(ParagraphType.smallTitleTrim.tagStrVal)) {
            retType = ParagraphType.smallTitleTrim;
        } else if (line.startsWith(ParagraphType.middleTitleTrim.tagStrVal)) {
            retType = ParagraphType.middleTitleTrim;
        } else if (line.startsWith(ParagraphType.bigTitleTrim.tagStrVal)) {
            retType = ParagraphType.bigTitleTrim;
        }
        return retType;

    }

    /**
     * True for a line that starts with "> **" or ">**" and has another "**" after that opening.
     * For example, "> **a**" leaves "a**", which contains it, while "> **a" leaves "a", which does
     * not.
     */
    private boolean isBoldQuote(String line) {
        if (line.startsWith("> **")) {
            return line.substring(4, line.length()).contains("**");
        } else if (line.startsWith(">**")){
            return line.substring(3, line.length()).contains("**");
        }
        return false;
    }

    /**
     * Rewrites the whole text before it is split. A "\n" is put in front so the first line can
     * match the patterns anchored on a newline, and substring(1) removes it at the end. Null or
     * empty input is returned unchanged.
     */
    private String normalizeMarkdown(String content) {
        if (TextUtils.isEmpty(content))
            return content;
        String n = "\n";
        String text = n + content;

        String pattern = "(\n)(\\*\\*\\[)(.*?)(\\]\\*\\*)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        // Each "**[" ... "]**" at a line start becomes "[**" ... "**]". For "\n**[abc]**", the
        // text between the 4-character head and the 3-character tail is "abc", which gives
        // "\n[**abc**]". String.replace rewrites every identical occurrence at once.
        while (m.find()) {
            String origin = text.substring(m.start(), m.end());
            // A length of 7 means nothing lies between head and tail, so "**[]**" is left as it
            // is.
            if (origin.length() == 7)
                continue;
            String subs = origin.substring(4, origin.length() - 3);
            // Content that still holds "**" is kept unchanged.
            if (subs.contains("**")) // 出现多对的情况, 比如**含有**和[**含有**]**，不认为是列表
                continue;
            String to = n + "[**" + subs + "**]";
            text = text.replace(origin, to);
        }

        pattern = "(__)(.*?)(__)";
        p = Pattern.compile(pattern);
        m = p.matcher(text);
        // Each "__text__" becomes "**text**", so "__hi__" turns into "**hi**"; a match 4
        // characters long is an empty "____" and is skipped.
        while (m.find()) {
            int s = m.start();
            int e = m.end();
            if ((e - s) == 4)
                continue;
            String origin = text.substring(s, e);
            String subs = origin.substring(2, origin.length() - 2);
            String to = "**" + subs + "**";
            text = text.replace(origin, to);
        }

        // At line starts, the space after ">" and one leading space before ">", "[", "*", "-", "+"
        // or "#" are dropped; "\n> x" becomes "\n>x" and "\n #t" becomes "\n#t".
        text = text.replace(n + "> ", n + ">");
        text = text.replace(n + " >", n + ">");
        text = text.replace(n + " [", n + "[");
        text = text.replace(n + " *", n + "*");
        text = text.replace(n + " -", n + "-");
        text = text.replace(n + " +", n + "+");
        text = text.replace(n + " #", n + "#");
        return text.substring(1, text.length());
    }

    /**
     * Splits on "\n", adds "\n" back to every piece, and then passes each piece through
     * NoteTextUtils.normalizeMarkdownLine.
     */
    private String[] splitLines(String content) {
        String[] lines;
        // String.split drops trailing empty strings, so text ending in "\n" gets a space added and
        // its last piece reset to "". Then "a\n" yields ["a", ""] and finally ["a\n", "\n"], which
        // keeps the final empty line. Empty input gives the single line "\n".
        if(content.endsWith("\n")) {
            lines = (content + " ").split("\n");
            lines[lines.length - 1] = "";
        } else {
            lines = content.split("\n");
        }
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i] + "\n";
        }

        for (int i = 0; i < lines.length; i++) {
            lines[i] = NoteTextUtils.normalizeMarkdownLine(lines[i]);
        }
        return lines;
    }

    @Override
    public List<Paragraph> getParagraphs() {
        List<Paragraph> res = new ArrayList<Paragraph>();
        String[] lines =  splitLines(normalizeMarkdown(markdownText));
        TaskQueue[] taskQueues = NoteTextUtils.parseBoldMarkup(lines);
        for(TaskQueue taskQueue : taskQueues) {
            Paragraph paragraph = createParagraph(taskQueue);
            if(paragraph != null) {
                res.add(paragraph);
            }
        }
        return res;
    }
}
