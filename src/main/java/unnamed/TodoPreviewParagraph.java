/*
 * Preview paragraph for a to-do item: the text starts after textMarginLeft, and an icon is drawn
 * before the text, placed relative to the baseline. A checked item uses the light icon and a
 * mostly transparent text paint. An unchecked item uses the normal icon at full opacity.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.mitara.notes.base.R;

public class TodoPreviewParagraph extends BasePreviewParagraph {

    private int iconOffsetX;
    private int iconOffsetY;
    private float textMarginLeft;
    private Drawable icon;
    private Drawable lightIcon;

    public TodoPreviewParagraph(Context context, TaskQueue task, PicDragItem paragraph) {
        super(context, task, paragraph);
        Resources r = context.getResources();
        // Dimensions are truncated to whole pixels for setBounds.
        iconOffsetX = Float.valueOf(r.getDimension(R.dimen.preview_todo_icon_offset_x)).intValue();
        iconOffsetY = Float.valueOf(r.getDimension(R.dimen.preview_todo_icon_offset_y)).intValue();
        textMarginLeft = r.getDimension(R.dimen.preview_rtf_list_text_margin_left);
        icon = r.getDrawable(R.drawable.preview_rtf_icon_gtasks);
        lightIcon = r.getDrawable(R.drawable.preview_rtf_icon_gtasks_light);
    }

    @Override
    protected Paint createPaint() {
        Paint paint = super.createPaint();
        if (paragraph.isChecked()) {
            // Alpha 76 of 255 is about 30% opacity; only the regular paint changes, so bold ranges
            // keep the bold paint's alpha.
            paint.setAlpha(76);
        } else {
            paint.setAlpha(255);
        }
        return paint;
    }

    @Override
    protected void onDrawBefore(Canvas canvas, float baseLine) {
        Drawable d = paragraph.isChecked() ? lightIcon : icon;
        if (d != null) {
            // The icon's top sits iconOffsetY above the baseline, and the icon keeps its intrinsic
            // size.
            int top = Float.valueOf(baseLine - iconOffsetY).intValue();
            int left = iconOffsetX;
            int right = left + d.getIntrinsicWidth();
            int bottom = top + d.getIntrinsicHeight();
            d.setBounds(left, top, right, bottom);
            d.draw(canvas);
        }
    }

    @Override
    protected float getLeftPadding() {
        return textMarginLeft;
    }
}
