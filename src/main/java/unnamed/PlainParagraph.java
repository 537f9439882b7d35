/*
 * Renders a paragraph that is centred for the center and centerBold types, with display text
 * chosen by type and everything else left to the parent.
 */
package unnamed;

import android.content.Context;

public class PlainParagraph extends StyledParagraph {

    public PlainParagraph(Context context, TaskQueue taskQueue, MarkdownTypes.ParagraphType paragraphType) {
        super(context, taskQueue, paragraphType);
    }

    @Override
    protected boolean isCentered() {
        return paragraphType == MarkdownTypes.ParagraphType.center ||
                paragraphType == MarkdownTypes.ParagraphType.centerBold;
    }

    /**
     * Follows the same rule as MarkdownParagraph.toString. blod shows the raw key as it is, and
     * centerBold drops its first and last character. Other types use the parent's text.
     */
    @Override
    public String getDisplayText() {
        String ret;
        String r = taskQueue.getKey();
        if (paragraphType == MarkdownTypes.ParagraphType.blod) {
            ret = r;
        } else if (paragraphType == MarkdownTypes.ParagraphType.centerBold) {
            ret = r.subSequence(1, r.length() - 1).toString();
        } else {
            ret = super.getDisplayText();
        }
        return ret;
    }
}
