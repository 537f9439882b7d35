/*
 * Popup window that spans the full width, with its height taken from a dimension resource. It
 * exposes the account ListView found in its content layout: callers can set the list's adapter and
 * item-click listener, and set a click listener on an optional settings view.
 */
package com.mitara.notes.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mitara.notes.base.R;

import unnamed.NotesPopupWindow;

public class AccountPopupWindow extends NotesPopupWindow {
    private ListView accountList;

    public AccountPopupWindow(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT,
                 context.getResources().getDimensionPixelSize(R.dimen.folder_popup_window_height));
        // Looked up straight after the super call, so the layout returned by getContentLayoutId
        // must contain account_listview.
        accountList = (ListView) getContentView().findViewById(R.id.account_listview);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_notes_popup_account;
    }

    public void setAccountAdapter(ListAdapter adapter) {
        accountList.setAdapter(adapter);
    }

    public void setClickAccountSettingListener(View.OnClickListener l) {
        View viewById = getContentView().findViewById(R.id.account_setting);
        // Layouts without an account_setting view are allowed; the listener is then simply not
        // set.
        if (viewById != null) {
            viewById.setOnClickListener(l);
        }
    }
    public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
        accountList.setOnItemClickListener(listener);
    }
}
