/*
 * Text block that also carries a separate Spannable and an integer kind. It strips one trailing
 * newline from text before storing it, and it lets two blocks merge whenever their kinds are
 * equal.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class ParagraphTextInfo extends TextInfo {

    private Spannable spannable;
    /**
     * Starts at 0 until setKind is called, so two blocks that were never given a kind count as the
     * same kind.
     */
    private int kind;

    public ParagraphTextInfo(Context context, Spannable text) {
        super(context, text);
    }

    @Override
    public void setText(Spannable text) {
        // Copies the text and removes one trailing newline: "ab\n" becomes "ab" and "ab\n\n"
        // becomes "ab\n". Empty text is passed on unchanged. The copy keeps the caller's Spannable
        // untouched.
        SpannableStringBuilder src = new SpannableStringBuilder(text);
        int len = src.length();
        if (len > 0 && '\n' == src.charAt(text.length()-1)) {
            src.delete(len - 1, len);
        }
        super.setText(src);
    }

    @Override
    public boolean isMergeableWith(AttInfo neighbor) {
        // Any other ParagraphTextInfo with the same kind merges; otherwise TextInfo's rule
        // applies, which needs both blocks to have no styles.
        if (neighbor instanceof ParagraphTextInfo) {
            ParagraphTextInfo paragraph = (ParagraphTextInfo) neighbor;
            if (paragraph.getKind() == kind) {
                return true;
            }
        }
        return super.isMergeableWith(neighbor);
    }

    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public Spannable getSpannable() {
        return spannable;
    }
}
