/*
 * A ListView that creates and owns its AppListAdapter and refreshes it each time the view is
 * attached to a window.
 */
package com.draberen.moreapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The "more apps" list on the settings screen, backed by AppListAdapter. */
public class AppsView extends ListView {

    private AppListAdapter adapter;

    public AppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new AppListAdapter(context);
        setAdapter(adapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After release() the adapter is null, so a later attach leaves the list empty instead of
        // failing.
        if (adapter != null) {
            adapter.refresh();
            adapter.notifyDataSetChanged();
        }
    }

    public void release() {
        setAdapter(null);
        adapter = null;
    }
}
