/*
 * A ListContentItem whose default middle and right layout ids are 0 and whose right-widget setup
 * does nothing. The middle content's left padding is set to 0 after the superclass constructor
 * runs.
 */
package smartisan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Give a blank space for developers to add a custom view.
 */
public class ListContentItemCustom extends ListContentItem {

    public ListContentItemCustom(Context context) {
        this(context, null);
    }

    public ListContentItemCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentItemCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMidContentPaddingLeft(0);
    }

    @Override
    protected void initRightWidget() {
    }

    @Override
    protected int getDefaultMidLayout() {
        return 0;
    }

    @Override
    protected int getDefaultRightLayout() {
        return 0;
    }
}
