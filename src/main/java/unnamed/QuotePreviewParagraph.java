/*
 * Preview paragraph for quoted text: both paints use the quote color, the text starts after
 * textMarginLeft, and a nine-patch sign is drawn in the left margin before the text. Consecutive
 * preview paragraphs built from the same quote item share one sign. The first paragraph of such a
 * run draws the sign tall enough to cover the lines of the whole run, and the following paragraphs
 * skip drawing it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;

import com.mitara.notes.base.R;
import com.mitara.notes.preview.Paragraph;

import java.util.List;

public class QuotePreviewParagraph extends BasePreviewParagraph {

    private int quoteColor;
    private float quoteIconMarginLeft;
    private float textMarginLeft;
    private NinePatchDrawable sign;
    private int signWidth;

    private final boolean inverseDraw = true;

    public QuotePreviewParagraph(Context context, TaskQueue task, PicDragItem paragraph) {
        super(context, task, paragraph);
        quoteColor = context.getResources().getColor(R.color.rft_quote_text_color);
        quoteIconMarginLeft = context.getResources().getDimension(R.dimen.preview_rtf_quote_icon_margin_left);
        textMarginLeft = context.getResources().getDimension(R.dimen.preview_rtf_quote_text_margin_left);
        sign = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.note_quote_preview_sign);
        // The sign's width is fixed to its intrinsic width; only its height stretches with the
        // line count.
        signWidth = sign.getIntrinsicWidth();
    }

    @Override
    protected Paint createPaint() {
        Paint p = super.createPaint();
        p.setColor(quoteColor);
        return p;
    }

    @Override
    protected Paint createBoldPaint() {
        Paint p = super.createBoldPaint();
        p.setColor(quoteColor);
        return p;
    }

    @Override
    protected float getLeftPadding() {
        return textMarginLeft;
    }

    /**
     * Counts as the same quote only when the other paragraph is a quote built from the identical
     * item object; an equal item held in a different object does not count.
     */
    private boolean isSameQuote(Paragraph that) {
        if (that instanceof QuotePreviewParagraph) {
            return ((QuotePreviewParagraph) that).paragraph == this.paragraph;
        } else {
            return false;
        }
    }

    @Override
    protected void onDrawBefore(Canvas canvas, float baseLine) {
        int drawLines = 0;
        List<Paragraph> paragraphs = preview.getParagraphs();
        int index = preview.getParagraphs().indexOf(this);
        drawLines += getLines().size();
        // If a previous paragraph belongs to the same quote, that earlier paragraph has already
        // drawn the sign covering this one.
        if (!firstParagraph) {
            if (isSameQuote(paragraphs.get(index - 1))) {
                // skip draw
                return;
            }
        }
        for (index++; index < paragraphs.size(); index++) {
            Paragraph that = paragraphs.get(index);
            if (isSameQuote(that)) {
                drawLines += that.getLines().size();
            } else {
                break;
            }
        }
        // one sign spans this paragraph and the following lines of the same quote
        float top = baseLine - fontMaxHeight;
        float baseLeft = quoteIconMarginLeft;
        // The height is the summed line count times lineAdvance, measured from the top of the
        // first line; for example, runs of 2 and 3 lines give 5 * lineAdvance.
        sign.setBounds((int) baseLeft, (int) top, (int) (baseLeft + signWidth), (int) (top + drawLines * lineAdvance));
        sign.draw(canvas);
    }
}
