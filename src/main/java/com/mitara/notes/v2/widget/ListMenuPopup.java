/*
 * Popup menu with a title bar above a list whose rows come from an adapter set by the caller. The
 * constructor fixes the content width at 300 dp before inflating the panel. Both title-bar buttons
 * dismiss the popup, but only one is visible. Which one is chosen from the global one-hand mode
 * setting, read once at construction.
 */
package com.mitara.notes.v2.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesHelper;

import mitara.widget.MenuDialogTitleBarCompat;
import mitara.widget.support.SmartisanPopupMenuCompat;

import unnamed.OneHandModeHelper;

public class ListMenuPopup extends SmartisanPopupMenuCompat {
    private ListView contentList;
    private MenuDialogTitleBarCompat titleBar;
    public ListMenuPopup(Context context) {
        super(context);
        mContentAreaWidth = NotesHelper.dp2px(mContext, 300.0F);
        initViews();
    }

    private void initViews() {
        mMenuPanelView = LayoutInflater.from(mContext).inflate(R.layout.list_menu_popup, null);
        titleBar = (MenuDialogTitleBarCompat) mMenuPanelView.findViewById(R.id.menu_title_bar);
        titleBar.setOnRightButtonClickListener(dismissListener);
        titleBar.setOnLeftButtonClickListener(dismissListener);
        titleBar.showTopShadow(false);
        updateButtonVisibility();
        contentList = (ListView) mMenuPanelView.findViewById(R.id.content_list);
    }

    /**
     * The setting defaults to 1 when absent, so only an explicit 0 shows the left button. Any
     * other value shows the right one. Since both buttons dismiss, this only moves the close
     * control to the other side.
     */
    private void updateButtonVisibility() {
        ContentResolver contentResolver = mContext.getContentResolver();
        OneHandModeHelper.getInstance();
        boolean isOneHandOff = Settings.Global.getInt(contentResolver,
                OneHandModeHelper.getOneHandModeKey(), 1) == 0;
        if (isOneHandOff) {
            titleBar.setLeftButtonVisibility(View.VISIBLE);
            titleBar.setRightButtonVisibility(View.INVISIBLE);
        } else {
            titleBar.setLeftButtonVisibility(View.INVISIBLE);
            titleBar.setRightButtonVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Left empty, so showing the popup does nothing beyond what the parent class does.
     */
    @Override
    protected void prepareShow() {
    }

    /**
     * Ignored if the list view was not found in the inflated layout.
     */
    public void setContentAdapter(ListAdapter adapter) {
        if (contentList != null) {
            contentList.setAdapter(adapter);
        }
    }

    public void setMenuTitle(CharSequence title) {
        titleBar.setTitle(title);
    }
}
