/*
 * Turns a markdown string into one MarkdownParagraph per line. normalizeMarkdown first rewrites
 * some bold forms and leading spaces. parse then splits the result on newlines, keeping a trailing
 * empty line, and gives every line its own newline. It runs each line through NoteTextUtils, and
 * wraps every TaskQueue it gets back with the same sizes, colour, indents and fromType.
 */
package unnamed;

import android.text.TextUtils;

import com.mitara.notes.utils.NoteTextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownParser2 {

    /**
     * Prepends a newline so the first line can match the line-start patterns and replacements, and
     * removes it again before returning. Null or empty input comes back unchanged.
     */
    private String normalizeMarkdown(String markdown) {
    	if(TextUtils.isEmpty(markdown)) return markdown;
        markdown = "\n" + markdown;
        // Moves bold markers inside a bracket at a line start, so a line '**[abc]**' becomes
        // '[**abc**]'. sub runs from index 4 to length minus 3, here 'abc'. Empty brackets (match
        // length 7) and contents that already hold '**' are left alone.
        Pattern boldPattern = Pattern.compile("(\n)(\\*\\*\\[)(.*?)(\\]\\*\\*)");
        Matcher m = boldPattern.matcher(markdown);
        while (m.find()) {
            String r = markdown.substring(m.start(), m.end());
            if (r.length() == 7) continue;
            String sub = r.substring(4, r.length() - 3);
            if (sub.contains("**")) continue;
            String _r = "\n[**" + sub + "**]";
            markdown = markdown.replace(r, _r);
        }

        // Turns each __text__ pair into **text**; replace changes every occurrence of the matched
        // text in the string, not only this match.
        Pattern boldPatternUnderscore = Pattern.compile("(__)(.*?)(__)");
        Matcher m_ = boldPatternUnderscore.matcher(markdown);
        while (m_.find()) {
            int start = m_.start();
            int end = m_.end();
            if (end - start == 4) continue;// skip empty pairs such as ____
            String r = markdown.substring(start, end);
            String _r = "**" + r.substring(2, r.length() - 2) + "**";
            markdown = markdown.replace(r, _r);
        }

        // Each replace removes one space at a line start before a marker, and '> ' also loses its
        // space after '>'. Each is a single pass, so ' > a' ends up as '> a'.
        markdown = markdown.replace("\n> ", "\n>");
        markdown = markdown.replace("\n >", "\n>");
        markdown = markdown.replace("\n [", "\n[");

        markdown = markdown.replace("\n *", "\n*");
        markdown = markdown.replace("\n -", "\n-");
        markdown = markdown.replace("\n +", "\n+");
        markdown = markdown.replace("\n #", "\n#");
        markdown = markdown.substring(1, markdown.length());
        return markdown;
    }

    /**
     * markdown must not be null: normalizeMarkdown hands null back and endsWith would then throw.
     * An empty string gives one paragraph holding just a newline.
     */
    public List<MarkdownParagraph> parse(String markdown,float textSize,float baseTextSize,int textColor,
                                         float bigTextSize, float middleTextSize, float smallTextSize, float mListIndent, float mQuoteIndent,int fromType) {
        List<MarkdownParagraph> taskList = new ArrayList<MarkdownParagraph>();
        markdown = normalizeMarkdown(markdown);
        String[] linesArrays;
        // split drops trailing empty strings, so a final newline would lose the last empty line.
        // Appending a space keeps that element, which is then blanked: 'a' plus a newline gives
        // ['a', ''], and after the next loop each element ends in a newline.
        if (markdown.endsWith("\n")) {
            String[] linesArray = (markdown + " ").split("\n");
            linesArray[linesArray.length - 1] = "";
            linesArrays = linesArray;
        } else {
            linesArrays = markdown.split("\n");
        }
        for (int i = 0; i < linesArrays.length; ++i) {
            linesArrays[i] += "\n";//make sure each segment has a line end
        }
        for (int i = 0; i < linesArrays.length; ++i) {
            linesArrays[i] = NoteTextUtils.normalizeMarkdownLine(linesArrays[i]);
        }
        TaskQueue[] taskQueues = NoteTextUtils.parseBoldMarkup(linesArrays);
        for (TaskQueue taskQueue : taskQueues) {
            taskList.add(new MarkdownParagraph(taskQueue, textSize, baseTextSize, textColor, bigTextSize, middleTextSize, smallTextSize, mListIndent, mQuoteIndent, fromType));
        }
        return taskList;
    }
}
