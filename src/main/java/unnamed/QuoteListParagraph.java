/*
 * Renders a list item inside a quote. It keeps QuoteParagraph's sign bar and quote text colour and
 * adds a dot after the bar. It also pushes the text half a list margin further right. The dot
 * paint is created only in createPaint, which therefore has to run before drawIcon.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.mitara.notes.base.R;

/**
 * @description: 引用列表LI
 **/

public class QuoteListParagraph extends QuoteParagraph {
    private TextPaint spotPaint;
    private float iconSize = 0;
    private float iconOffsetY = 0;
    private float pointRadius = 0;
    private float listTextMargin;

    public QuoteListParagraph(Context context, TaskQueue taskQueue, MarkdownTypes.ParagraphType paragraphType) {
        super(context, taskQueue, paragraphType);
        loadDimens(context);
    }

    private void loadDimens(Context context) {
        pointRadius = context.getResources().getDimension(R.dimen.markdown_list_head_point_r);
        iconSize = context.getResources().getDimension(R.dimen.preview_list_icon);
        iconOffsetY = context.getResources().getDimension(R.dimen.preview_list_icon_offset_y);
        listTextMargin = context.getResources().getDimension(R.dimen.preview_rtf_list_text_margin_left);
    }

    @Override
    protected float getTextOffset() {
        // Adds half the list margin to the quote offset; a quote margin of 20 and listTextMargin
        // of 16 place the text at 28.
        return super.getTextOffset() + listTextMargin / 2;
    }

    @Override
    protected void drawIcon(Canvas canvas, float lineOffset) {
        // super draws the quote sign first. super.getTextOffset() is the plain quote offset here,
        // so the dot sits iconSize/3 to the right of where plain quote text would start.
        super.drawIcon(canvas, lineOffset);
        float y = lineOffset - iconOffsetY;
        float initOffset = super.getTextOffset();
        canvas.drawCircle(initOffset + iconSize / 3, y, pointRadius, spotPaint);
    }

    @Override
    protected Paint createPaint() {
        spotPaint = new TextPaint();
        spotPaint.setColor(context.getResources().getColor(R.color.rft_list_spot_color));
        spotPaint.setAntiAlias(true);
        spotPaint.setTextSize(textSize);
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        spotPaint.setTypeface(font);

        // QuoteParagraph's createPaint applies the quote text colour, so the text and the dot take
        // their colours from different resources.
        return super.createPaint();
    }
}
