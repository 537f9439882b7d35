/*
 * Preview paragraph for titles: the regular paint is enlarged to the title text size and made
 * bold. The bold paint used for bold ranges stays as the base class creates it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.mitara.notes.base.R;

public class TitlePreviewParagraph extends BasePreviewParagraph {

    private float titleTextSize;

    public TitlePreviewParagraph(Context context, TaskQueue data, PicDragItem paragraph) {
        super(context, data, paragraph);
        titleTextSize = context.getResources().getDimension(R.dimen.preview_rtf_title_text_size);
    }

    @Override
    protected Paint createPaint() {
        Paint p = super.createPaint();
        p.setTextSize(titleTextSize);
        Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        p.setTypeface(bold);
        return p;
    }
}
