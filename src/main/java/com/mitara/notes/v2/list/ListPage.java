/*
 * Contract for a page that hosts a NotesListView, reloads it on refreshList and reports refresh
 * start and end.
 */
package com.mitara.notes.v2.list;

import android.view.View;

public interface ListPage {
    void refreshList();
    public NotesListView getListView();
    public View getListFragmentView();
    public void setOnRefreshListener(RefreshListener refreshListener);
    public interface RefreshListener {
        void onRefreshStart();
        void onRefreshEnd();
    }
}
