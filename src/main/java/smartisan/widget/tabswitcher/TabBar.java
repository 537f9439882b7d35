/*
 * A FrameLayout that inflates sb_tab_bar into itself from every constructor, so creating it in XML
 * or code brings in that bar's child views.
 */
package smartisan.widget.tabswitcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import smartisan.widget.R;

public class TabBar extends FrameLayout {

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sb_tab_bar, this, true);
    }

}
