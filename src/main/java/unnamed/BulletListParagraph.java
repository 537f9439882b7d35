/*
 * Draws a list paragraph with a filled circle to the left of its first line. Resource dimensions
 * set the dot's radius, its x position and how far it sits above the line position, and a resource
 * margin pushes the text right. createPaint builds the dot's paint before returning the base
 * paint, and onDrawBefore needs that paint to exist.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.mitara.notes.base.R;

/**
 * 可绘制带符号的列表
 */
public class BulletListParagraph extends BasePreviewParagraph {

    private float textMarginLeft;
    protected float bulletCenterX;
    protected float bulletRadius;
    protected float bulletOffsetY;

    protected TextPaint bulletPaint;

    public BulletListParagraph(Context context, TaskQueue taskQueue, PicDragItem picDragItem) {
        super(context, taskQueue, picDragItem);
        loadDimensions(context);
    }

    private void loadDimensions(Context context) {
        float f = context.getResources().getDimension(R.dimen.markdown_list_head_point_r);
        bulletRadius = f;

        bulletCenterX = context.getResources().getDimension(R.dimen.preview_list_icon);
        bulletOffsetY = context.getResources().getDimension(R.dimen.preview_list_icon_offset_y);
        textMarginLeft = context.getResources().getDimension(R.dimen.preview_rtf_list_text_margin_left);
    }

    @Override
    protected float getLeftPadding() {
        // The whole left padding is this one resource margin; the dot's x does not depend on it.
        return textMarginLeft;
    }

    @Override
    protected void onDrawBefore(Canvas canvas, float y) {
        // The dot's centre is bulletOffsetY above the given y, at a fixed x of bulletCenterX.
        canvas.drawCircle(bulletCenterX, y - bulletOffsetY, bulletRadius, bulletPaint);
    }

    @Override
    protected Paint createPaint() {
        // bulletPaint is assigned only here, so onDrawBefore relies on createPaint having run
        // first; the paint returned to the caller still comes from the superclass.
        bulletPaint = new TextPaint();
        bulletPaint.setColor(context.getResources().getColor(R.color.rft_list_spot_color));
        bulletPaint.setAntiAlias(true);
        bulletPaint.setTextSize(textSize);
        bulletPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        return super.createPaint();
    }
}
