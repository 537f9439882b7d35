/*
 * Preview paragraph for plain text, using the base drawing and metrics unchanged.
 */
package unnamed;

import android.content.Context;

public class NormalPreviewParagraph extends BasePreviewParagraph {

    public NormalPreviewParagraph(Context context, TaskQueue task, PicDragItem paragraph) {
        super(context, task, paragraph);
    }
}
