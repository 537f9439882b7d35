/*
 * Renders a quoted paragraph. Its text is indented by a fixed margin and drawn in the quote
 * colour, and drawIcon stretches a nine-patch sign down the left side across all of the
 * paragraph's lines. The constructor reads the colour, margins and sign drawable from resources;
 * the drawable must be a NinePatchDrawable, or the cast throws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;

import com.mitara.notes.base.R;

public class QuoteParagraph extends StyledParagraph {

    private float iconMarginLeft;

    private float textMarginLeft;

    private int quoteColor;

    private NinePatchDrawable signDrawable;
    private int signWidth;

    public QuoteParagraph(Context context, TaskQueue block, MarkdownTypes.ParagraphType paragraphType) {
        super(context, block, paragraphType);
        quoteColor = context.getResources().getColor(R.color.rft_quote_text_color);
        iconMarginLeft = context.getResources().getDimension(R.dimen.preview_rtf_quote_icon_margin_left);
        textMarginLeft = context.getResources().getDimension(R.dimen.preview_rtf_quote_text_margin_left);
        signDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.note_quote_preview_sign);
        signWidth = signDrawable.getIntrinsicWidth();

    }

    @Override
    protected float getTextOffset() {
        return textMarginLeft;
    }

    @Override
    protected void drawIcon(Canvas canvas, float lineOffset) {
        // The bar starts one line height above lineOffset, and its height is the line count times
        // lineAdvance, both cut to int. For example lineOffset 40, line height 30 and 3 lines of
        // 36 give bounds from 10 to 118.
        int top = Float.valueOf(lineOffset - getLineHeight()).intValue();
        int bottom = Float.valueOf(getLines().size() * lineAdvance).intValue();
        signDrawable.setBounds((int) iconMarginLeft, top, (int) (iconMarginLeft + signWidth), bottom + top);
        signDrawable.draw(canvas);
    }

    @Override
    protected Paint createPaint() {
        // Only the colour differs from the parent's paint.
        Paint paint = super.createPaint();
        paint.setColor(quoteColor);
        return paint;
    }
}
