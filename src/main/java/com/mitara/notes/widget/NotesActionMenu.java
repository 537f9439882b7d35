/*
 * Presents a list of titled actions either as a dialog (MenuDialogCompat) or as an anchored popup
 * (ListMenuPopup), chosen once in the constructor. Titles and click listeners are stored in two
 * parallel lists, and an ActionMenu adapter is built over those same lists. Each public method
 * forwards to whichever backing widget is non-null, so calls that only apply to the other kind do
 * nothing. Items should be added before show; the bulk addActionItem also notifies the adapter.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;

import com.mitara.notes.base.R;
import com.mitara.notes.v2.widget.ListMenuPopup;

import java.util.ArrayList;
import java.util.List;

import mitara.app.ActionMenu;
import mitara.app.MenuDialogCompat;

public class NotesActionMenu {

    Context mContext;
    private ListMenuPopup mMenuPopup;
    /**
     * dialog.
     * */
    private MenuDialogCompat mMenuDialog;

    private ActionMenu mMenuDialogListAdapter;

    /**
     * Parallel to mTitles: index i in both lists describes the same item, so they are always
     * appended together and cleared together.
     */
    private ArrayList<android.view.View.OnClickListener> mItemsClickListeners = new ArrayList<android.view.View.OnClickListener>();
    private ArrayList<String> mTitles = new ArrayList<String>();

    public NotesActionMenu(Context context) {
        this(context, false);
    }

    /**
     * Only one backing widget is created; the other field stays null, and every later method
     * relies on that null to tell the two modes apart.
     */
    public NotesActionMenu(Context context, boolean isPopup) {
        this.mContext = context;
        if (isPopup) {
            this.buildPopup();
        } else {
            this.buildDialog();
        }
    }

    private void buildDialog() {
        if (mMenuDialog == null) {
            mMenuDialog = new MenuDialogCompat(mContext);
            mMenuDialog.setTitle(R.string.share_dialog_send_method);
        }
        mMenuDialogListAdapter = new ActionMenu(mContext, mTitles, mItemsClickListeners);
        mMenuDialog.setListAdapter(mMenuDialogListAdapter);
    }

    private void buildPopup() {
        if (mMenuPopup == null) {
            mMenuPopup = new ListMenuPopup(mContext);
            // This works only because mMenuPopup is already assigned; setMenuTitle skips null
            // widgets, and mMenuDialog is null in popup mode.
            setMenuTitle(R.string.share_dialog_send_method);
        }
        mMenuDialogListAdapter = new ActionMenu(mContext, mTitles, mItemsClickListeners);
        mMenuPopup.setContentAdapter(mMenuDialogListAdapter);
    }

    public void addActionItem(int title, final android.view.View.OnClickListener listener) {
        String itemTitle = mContext.getResources().getString(title);
        // A duplicate title is dropped together with its listener, which keeps both lists the same
        // length; adding "Copy" twice keeps only the first entry and its listener.
        if (this.mTitles.contains(itemTitle)) {
            return;
        }
        mTitles.add(itemTitle);
        mItemsClickListeners.add(listener);
    }

    /**
     * Replaces the whole item set rather than appending to it, and notifies the adapter after
     * clearing and again after refilling.
     */
    public void addActionItem(List<ActionItem> actionItems) {
        mItemsClickListeners.clear();
        mTitles.clear();
        mMenuDialogListAdapter.notifyDataSetChanged();
        for (final ActionItem menuItem: actionItems) {
            // Each caller listener is wrapped so that the menu is dismissed before the item's own
            // listener runs.
            addActionItem(menuItem.title, new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dismiss();
                    menuItem.ocl.onClick(v);
                }
            });
        }
        mMenuDialogListAdapter.notifyDataSetChanged();
    }

    public void dismiss() {
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
        }
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
    }

    /**
     * The dialog is hidden rather than dismissed, but the popup can only be dismissed.
     */
    public void hide() {
        if (mMenuDialog != null) {
            mMenuDialog.hide();
        }
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
    }


    /**
     * Returns true when either backing widget exists and is currently showing.
     */
    public boolean isShowing() {
        if (mMenuDialog == null || !mMenuDialog.isShowing()) {
            if (mMenuPopup == null || !mMenuPopup.isShowing()) {
                return false;
            }
        }
        return true;
    }

    public void setMenuTitle(int titleId) {
        setMenuTitle(mContext.getText(titleId).toString());
    }

    public void setMenuTitle(String title) {
        if (mMenuDialog != null) {
            mMenuDialog.setTitle(title);
        }
        if (mMenuPopup != null) {
            mMenuPopup.setMenuTitle(title);
        }
    }

    /**
     * Button setters apply only in dialog mode; on a popup menu they have no effect.
     */
    public void setNegativeButton(int resid, android.view.View.OnClickListener listener) {
        if (mMenuDialog != null) {
            mMenuDialog.setButton(mContext.getText(resid), listener);
        }
    }

    public void setNegativeButton(android.view.View.OnClickListener listener) {
        if (mMenuDialog != null) {
            mMenuDialog.setNegativeButton(listener);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (mMenuDialog != null) {
            mMenuDialog.setOnDismissListener(listener);
        }
    }

    /**
     * This overload only affects popup mode, and the DialogInterface overload only affects dialog
     * mode.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        if (mMenuPopup != null) {
            mMenuPopup.setOnDismissListener(listener);
        }
    }

    public void setPositiveButton(int resid, android.view.View.OnClickListener listener) {
        if (mMenuDialog != null) {
            mMenuDialog.setOkButton(resid, listener);
        }
    }

    public void show() {
        show(null);
    }

    /**
     * A null anchor shows the dialog, and a non-null anchor centres the popup on that view; a
     * mismatch with the mode, such as show() on a popup menu, shows nothing.
     */
    public void show(View anchor) {
        if (anchor == null) {
            if (mMenuDialog != null) {
                mMenuDialog.show();
            }
        } else {
            if (mMenuPopup != null) {
                mMenuPopup.setAnchorView(anchor);
                mMenuPopup.showCenter();
            }
        }
    }

    /**
     * title is a string resource id, which addActionItem resolves to text.
     */
    public static class ActionItem {
        int title;
        android.view.View.OnClickListener ocl;

        public ActionItem(int title, android.view.View.OnClickListener ocl) {
            this.title = title;
            this.ocl = ocl;
        }
    }
}
