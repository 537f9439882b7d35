/*
 * A title bar that inflates notes_titlebar into itself and exposes its buttons to the IActionBar
 * base class by ButtonID. The constructor looks up each view, hides every button in ALL_BUTTONS,
 * and sets the sort icon from the stored note sort order. Callers then show buttons, toggle the
 * settings red dot, trigger a back click, play the delete animation, or restyle the back button
 * for wide tablets.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesHelper;

public class DefaultNotesTitleBar extends IActionBar {

    private static final String TAG = "DefaultNotesTitleBar";
    private ImageView mCreateNoteButton;
    private ImageView mNoteListSort;
    private View mSettingRedDot;
    private TextView mBackCancelButton;
    private ImageView mDeleteNoteButton;
    private RelativeLayout mSettingButton;
    private ImageView mInsertImageButton;
    private ImageView mEditDoneButton;
    private ImageView mShareButton;
    private ImageView mFullDeleteButton;
    private ImageView mRestoreNoteButton;
    private TextView mDeleteAll;
    private TextView mTitleTextView;

    private String mBlindBackListText;

    public DefaultNotesTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.notes_titlebar, this);
        mBackCancelButton = (TextView) view.findViewById(R.id.back_button);
        mCreateNoteButton = (ImageView) view.findViewById(R.id.new_note_button);
        mNoteListSort = (ImageView) view.findViewById(R.id.note_list_sort);
        mSettingButton = (RelativeLayout) view.findViewById(R.id.settings_button);
        mSettingRedDot = view.findViewById(R.id.ic_red_dot);
        mTitleTextView = (TextView) view.findViewById(R.id.app_title);

        mDeleteAll = (TextView) view.findViewById(R.id.clear_folder_button);
        mInsertImageButton = (ImageView) view.findViewById(R.id.insert_image_button);
        mEditDoneButton = (ImageView) view.findViewById(R.id.edit_done_button);
        mRestoreNoteButton = (ImageView) view.findViewById(R.id.restore_note_button);
        mFullDeleteButton = (ImageView) view.findViewById(R.id.delete_complete_button);
        mShareButton = (ImageView) view.findViewById(R.id.share_button);
        mDeleteNoteButton = (ImageView) view.findViewById(R.id.delete_note_button);

        // Read once here so updateBackBtn can restore the accessibility text after the wide layout
        // has cleared it.
        mBlindBackListText = context.getResources().getString(R.string.blind_back_list_text);

        // hide all buttons by default.
        for (ButtonID btnId : ALL_BUTTONS) {
            // Runs after every lookup, so any button the base class resolves through findBtnById
            // is already assigned when it is hidden.
            setBtnVisibleInternal(btnId, false, null);
        }

        // A descending order shows the up arrow, and any other value, including null, shows the
        // down arrow.
        if ("DESC".equals(NotesHelper.getNoteSortOrder())) {
            mNoteListSort.setImageResource(R.drawable.title_bar_note_list_sort_up);
        } else {
            mNoteListSort.setImageResource(R.drawable.title_bar_note_list_sort_down);
        }
    }

    @Override
    public void animateDeleteNote() {
        // Replaces the static icon with del_btn_anim. The cast below needs that resource to be an
        // animation list, or it throws ClassCastException.
        mDeleteNoteButton.setImageResource(R.drawable.del_btn_anim);
        AnimationDrawable frameAnimation = (AnimationDrawable) mDeleteNoteButton.getDrawable();
        frameAnimation.start();
    }

    @Override
    protected View findBtnById(ButtonID btnId) {
        // Returns null for any ButtonID not listed below, so callers must handle a missing button.
        View btn = null;
        switch (btnId) {
            case BACK:
                btn = mBackCancelButton;
                break;
            case SETTINGS:
                btn = mSettingButton;
                break;
            case NEW_NOTE:
                btn = mCreateNoteButton;
                break;
            case NOTE_LIST_SORT:
                btn = mNoteListSort;
                break;
            case DELETE_NOTE:
                btn = mDeleteNoteButton;
                break;
            case FULL_DELETE_NOTE:
                btn = mFullDeleteButton;
                break;
            case INSERT_IMAGE:
                btn = mInsertImageButton;
                break;
            case EDIT_DONE:
                btn = mEditDoneButton;
                break;
            case SHARE:
                btn = mShareButton;
                break;
            case RESTORE_NOTE:
                btn = mRestoreNoteButton;
                break;
            case CLEAR_FOLDER:
                btn = mDeleteAll;
                break;
            case TITLE:
                btn = mTitleTextView;
                break;
            default :
                break;
        }
        return btn;
    }

    @Override
    public void performBtnClick(ButtonID btnId) {
        // Only BACK can be clicked from code. Every other id is ignored, as is a missing back
        // view.
        switch (btnId) {
            case BACK:
                if (mBackCancelButton != null) {
                    mBackCancelButton.performClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setBtnRedDotVisible(ButtonID id, int visibility) {
        // Only the settings button has a red dot; the call is ignored for any other id.
        if (id == ButtonID.SETTINGS) {
            mSettingRedDot.setVisibility(visibility);
        }
    }

    @Override
    public void updateBackBtn(boolean isWideTablet) {
        // Narrow layouts use the list-styled back button with its list label, accessibility text
        // and minimum width. Wide tablets switch to the plain back style, clear the content
        // description and use the default minimum width.
        if (!isWideTablet) {
            mBackCancelButton.setBackgroundResource(R.drawable.note_button_back);
            mBackCancelButton.setText(R.string.detail_actionbar_list);
            mBackCancelButton.setContentDescription(mBlindBackListText);
            mBackCancelButton.setMinWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.back_list_btn_min_width));
        } else {
            mBackCancelButton.setBackgroundResource(R.drawable.btn_back_wide);
            mBackCancelButton.setText(R.string.detail_actionbar_back);
            mBackCancelButton.setContentDescription("");
            mBackCancelButton.setMinWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.def_btn_minWidth));
        }
    }
}
