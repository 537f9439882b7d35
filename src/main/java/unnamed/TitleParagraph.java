/*
 * Sets a title paragraph's font size and alignment from its type and a size mode. The constructor
 * loads three size resources and maps the mode to big, middle and small sizes. createPaint then
 * applies the size for the type's level, and isCentered marks the centred and head-centred
 * variants so that the inherited drawLine centres them.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.mitara.notes.base.R;

import unnamed.MarkdownTypes.ParagraphType;

/**
 * 标题段落，按字号模式设置大、中、小标题字号
 */
public class TitleParagraph extends StyledParagraph {

    private float bigTitleSize = 0.0f;
    private float middleTitleSize = 0.0f;
    private float smallTitleSize = 0.0f;

    public TitleParagraph(Context context, TaskQueue taskQueue,
            ParagraphType paragraphType, int sizeMode) {
        super(context, taskQueue, paragraphType);
        loadTitleSizes(context, sizeMode);
    }

    /**
     * Modes 0, 1, 2 and 4 give every level the small size, 3 and 5 raise only big titles to the
     * middle size, and 6 and 7 use all three sizes. Any other mode leaves all three sizes at 0.0f.
     */
    private void loadTitleSizes(Context context, int sizeMode) {
        // 直接使用标题大小常量
        Resources resources = context.getResources();
        final float size1 = resources.getDimension(R.dimen.preview_md_big_title_size);
        final float size2 = resources.getDimension(R.dimen.preview_md_middle_title_size);
        final float size3 = resources.getDimension(R.dimen.preview_md_small_title_size);

        switch(sizeMode) {
        case 0:
        case 1:
        case 4:
        case 2:
            bigTitleSize = size3;
            middleTitleSize = size3;
            smallTitleSize = size3;
            break;
        case 3:
        case 5:
            bigTitleSize = size2;
            middleTitleSize = size3;
            smallTitleSize = size3;
            break;
        case 6:
            bigTitleSize = size1;
            middleTitleSize = size2;
            smallTitleSize = size3;
            break;
        case 7:
            bigTitleSize = size1;
            middleTitleSize = size2;
            smallTitleSize = size3;
            break;
        } // end switch
    }

    @Override
    protected Paint createPaint() {
        // Reads the sizes set by loadTitleSizes, so those must be loaded first; a type outside the
        // three groups keeps the base paint's size.
        Paint paint = super.createPaint();

        switch(paragraphType) {
        case smallTitleTrim:
        case smallTitle:
        case centerSmallTitle:
        case centerSmallTitleTrim:
        case headCenterSmall:
        case headCenterSmallTrim:
            paint.setTextSize(smallTitleSize);
            break;
        case middleTitleTrim:
        case middleTitle:
        case centerMiddleTitle:
        case centerMiddleTitleTrim:
        case headCenterMiddle:
        case headCenterMiddleTrim:
            paint.setTextSize(middleTitleSize);
            break;
        case bigTitleTrim:
        case bigTitle:
        case centerBigTitle:
        case centerBigTitleTrim:
        case headCenterBig:
        case headCenterBigTrim:
            paint.setTextSize(bigTitleSize);
        default:
            break;
        }

        return paint;
    }

    @Override
    protected boolean isCentered() {
        // Twelve types are centred: the six center* forms and the six headCenter* forms. Plain and
        // trim titles without a centre marker stay left-aligned.
        if(paragraphType == ParagraphType.centerBigTitle ||
                paragraphType == ParagraphType.centerMiddleTitle ||
                paragraphType == ParagraphType.centerSmallTitle ||
                paragraphType == ParagraphType.centerSmallTitleTrim ||
                paragraphType == ParagraphType.centerMiddleTitleTrim ||
                paragraphType == ParagraphType.centerBigTitleTrim ||
                paragraphType == ParagraphType.headCenterBig ||
                paragraphType == ParagraphType.headCenterBigTrim ||
                paragraphType == ParagraphType.headCenterMiddle ||
                paragraphType == ParagraphType.headCenterMiddleTrim ||
                paragraphType == ParagraphType.headCenterSmall ||
                paragraphType == ParagraphType.headCenterSmallTrim)
            return true;
        return false;
    }
}
