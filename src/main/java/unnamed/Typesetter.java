/*
 * Turns markdown into laid-out blocks: MarkdownParser2 produces paragraphs, and each becomes a
 * MarkdownBlock whose lines are computed before layout returns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits markdown text into paragraphs (MarkdownParser2) and wraps each into lines of the given
 * width, for MarkdownView.
 */
public class Typesetter {
    private final MarkdownParser2 parser = new MarkdownParser2();

    public List<MarkdownBlock> layout(String markdown, float width, float textSize, int textColor,
            float bigTitleSize, float middleTitleSize, float smallTitleSize,
            float listMarginLeft, float quoteMarginLeft, int titleTag) {
        List<MarkdownBlock> blocks = new ArrayList<MarkdownBlock>();
        // A null markdown string is parsed as empty text instead of being passed on.
        for (MarkdownParagraph p : parser.parse(markdown == null ? "" : markdown, width, textSize,
                textColor, bigTitleSize, middleTitleSize, smallTitleSize, listMarginLeft,
                quoteMarginLeft, titleTag)) {
            MarkdownBlock block = new MarkdownBlock(p);
            // The result is dropped; the call makes the line work happen here, during layout.
            block.getLines();
            blocks.add(block);
        }
        return blocks;
    }
}
