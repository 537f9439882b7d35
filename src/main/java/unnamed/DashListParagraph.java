/*
 * Renders a list paragraph whose lines are preceded by a filled dot. The constructor reads the dot
 * radius, dot position and text margin from dimension resources. createPaint builds the dot's own
 * paint and then returns the parent's text paint, and drawIcon draws the dot. drawIcon uses
 * spotPaint, which only createPaint assigns, so createPaint has to run first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.mitara.notes.base.R;

public class DashListParagraph extends StyledParagraph {
    private TextPaint spotPaint;
    private float iconSize = 0;
    private float iconOffsetY = 0;
    private float pointRadius = 0;
    /**
     * Returned as the text offset, so list text starts this far in from the left edge.
     */
    private float listTextMargin;

    public DashListParagraph(Context context, TaskQueue taskQueue, MarkdownTypes.ParagraphType paragraphType) {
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
        return listTextMargin;
    }

    @Override
    protected void drawIcon(Canvas canvas, float lineOffset) {
        // The dot sits iconOffsetY above the line offset it is given; iconSize serves as the
        // circle's x centre, not as its diameter.
        float y = lineOffset - iconOffsetY;
        canvas.drawCircle(iconSize, y, pointRadius, spotPaint);
    }

    @Override
    protected Paint createPaint() {
        // Kept in a field for drawIcon. Its colour comes from a colour resource of its own, apart
        // from the text paint returned below, and its size follows the inherited textSize.
        spotPaint = new TextPaint();
        spotPaint.setColor(context.getResources().getColor(R.color.rft_list_spot_color));
        spotPaint.setAntiAlias(true);
        spotPaint.setTextSize(textSize);
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        spotPaint.setTypeface(font);

        return super.createPaint();
    }
}
