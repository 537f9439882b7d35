/*
 * A ListView with a package-visible recycleEnabled flag that starts true; each of its three
 * constructors passes its arguments straight to the ListView constructor.
 */
package com.ss.android.common.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class RecycleListView extends ListView {
    boolean recycleEnabled = true;

    public RecycleListView(Context context) {
        super(context);
    }

    public RecycleListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RecycleListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
