/*
 * Renders one note row and turns its button taps into ItemActionListener calls. After XML
 * inflation, onFinishInflate binds the child views into two helpers: ItemContentViews fills text,
 * icons and padding from a NotesData in bindNote, and DeleteOperations shows either the note
 * delete button or the folder restore/complete buttons when the delete panel opens. onClick maps
 * each button id to a listener callback, updating the bound note for fav and top first.
 * animateSwipe slides the detail layout and hides the panel, and resetLayout undoes collapsing
 * before reuse.
 */
package com.mitara.notes.v2.list;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.base.R;
import com.mitara.notes.data.ConflictManager;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.SpanUtils;
import com.mitara.notes.widget.ImageCheckbox;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNoteListItemView extends RelativeLayout implements View.OnClickListener, ListItemView {
    /**
     * Set by bindNote before fillContent runs, whose highlight step reads this field; onClick
     * updates it for fav and top.
     */
    private NotesData noteData;
    private ItemActionListener buttonClickListener;
    private DeleteOperations deleteViews = new DeleteOperations();
    private ItemContentViews contentViews = new ItemContentViews();

    public PhoneNoteListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void resetLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Params are written only when the height differs, which skips a needless layout request;
        // WRAP_CONTENT undoes setHidden's zero height.
        if (lp != null && lp.height != LayoutParams.WRAP_CONTENT) {
            lp.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
        }
        // Alpha is restored to 1 in case a previous use changed it.
        setAlpha(1.0f);
    }

    @Override
    public void bindNote(NotesData data, String keyword) {
        noteData = data;
        // noteData must be assigned first, because fillContent's highlight step reads the field
        // rather than its parameter.
        contentViews.fillContent(data, keyword);
    }

    @Override
    public void setHidden(boolean hidden) {
        if(hidden) {
            // Hiding collapses the row to zero height, while showing marks it VISIBLE; the height
            // of bound rows is restored by resetLayout's height reset.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void animateSwipe(boolean showDelete, Animation.AnimationListener listener) {
        // The delete panel is hidden before the slide so only the detail layout moves.
        deleteViews.hideRoot();
        final View detail = contentViews.detailLayout;
        // TranslateAnimation takes deltas from the laid-out position: with a 720px wide detail,
        // showing slides from -720 to 0 (in from the left), otherwise from getX() to 720 (out to
        // the right).
        float startX = showDelete ? -detail.getWidth() : detail.getX();
        float toX = showDelete ? 0 : detail.getWidth();
        Animation slideInAnim = new TranslateAnimation(startX, toX, 0, 0);
        // The duration matches the 200 ms postDelayed below, so the scroll reset lands as the
        // slide ends.
        slideInAnim.setDuration(200);
        slideInAnim.setInterpolator(new DecelerateInterpolator());
        slideInAnim.setAnimationListener(listener);
        detail.startAnimation(slideInAnim);
        // Only a scrolled detail layout needs its scroll cleared and the delete panel closed
        // afterwards.
        if(detail.getScrollX() != 0){
            detail.postDelayed(new Runnable() {
                @Override
                public void run() {
                    detail.setScrollX(0);
                    setDeleteButtonsLayoutVisible(false);
                }
            }, 200);
        }
    }

    /**
     * Changes only the clip icon's visibility, leaving its drawable as last set by updateClip.
     */
    public void setClipVisible(boolean visible){
        contentViews.setClipShown(visible);
    }

    @Override
    public NotesData getBindNoteData() {
        return noteData;
    }

    @Override
    public View getItemViewLayout() {
        return this;
    }

    /**
     * Holds the row's content views, found once in bindViews, and fills them for each bound note.
     */
    private class ItemContentViews {
        private View detailLayout;
        private TextView summaryText;
        private TextView timeText;
        private TextView deviceNameText;
        private TextView callInfoText;
        private ImageCheckbox favCheckbox;
        private ImageCheckbox topCheckbox;
        private TextView agoText;
        private ImageView thumbPics;
        private ImageView clipIcon;
        private LinearLayout timeItem;
        private ImageView conflictIcon;

        void bindViews(View root) {
            detailLayout = root.findViewById(R.id.linearlayout_detail);
            timeText = (TextView) root.findViewById(R.id.textview_time);
            summaryText = (TextView) root.findViewById(R.id.textview_summary);
            agoText = (TextView) root.findViewById(R.id.textview_ago);
            favCheckbox = (ImageCheckbox) root.findViewById(R.id.imageview_fav);
            favCheckbox.setOnClickListener(PhoneNoteListItemView.this);
            topCheckbox = (ImageCheckbox) root.findViewById(R.id.button_on_top);
            topCheckbox.setOnClickListener(PhoneNoteListItemView.this);
            conflictIcon = (ImageView) root.findViewById(R.id.conflict_warning_icon);
            deviceNameText = (TextView) root.findViewById(R.id.device_name);
            callInfoText = (TextView) root.findViewById(R.id.textview_call_info);
            thumbPics = (ImageView) root.findViewById(R.id.notesThumbPics);
            clipIcon = (ImageView) root.findViewById(R.id.imageview_clip);
            timeItem = (LinearLayout) root.findViewById(R.id.time_item);
        }

        void setClipShown(boolean shown) {
            clipIcon.setVisibility( shown ? VISIBLE : INVISIBLE );
        }

        void updateClip(boolean shown, boolean top) {
            clipIcon.setVisibility( shown ? VISIBLE : INVISIBLE );
            // top true selects note_item_clip_normal and false selects note_item_clip_up; the
            // delete panel passes false when opening and true when closing.
            clipIcon.setBackgroundResource(top ? R.drawable.note_item_clip_normal : R.drawable.note_item_clip_up);
        }

        void fillContent(NotesData notesData, String keyword) {
            // Each flag is computed once up front; later steps pick visibility, text and padding
            // from them.
            final boolean isConflict = ConflictManager.getInstance().hasConflictOfSameType(notesData.getNoteId());
            // Call info applies only with a nonzero call timestamp plus a number or a name; for
            // example, timestamp 0 with a name still shows the time text.
            final boolean isCallInfo = notesData.getCallTimestamp() != 0
                    && (!TextUtils.isEmpty(notesData.getCallSearchNumber())
                    || !TextUtils.isEmpty(notesData.getCallSearchName()));
            final boolean withThumbPics = !TextUtils.isEmpty(notesData.getThumbPic());
            // When the current folder's id is 3, the top box turns INVISIBLE (keeping its space)
            // and the fav box GONE.
            final boolean inRecycle = (NotesHelper.getCurrentFolder().getId() == 3);
            final boolean dragTitle = notesData.isDragSidebarTitle();
            final boolean isFilter = !TextUtils.isEmpty(keyword);

            topCheckbox.setVisibility(!inRecycle ? View.VISIBLE : View.INVISIBLE);
            // Texts and states are set only on views left visible, so hidden views keep whatever
            // the previous bind wrote.
            if (topCheckbox.getVisibility() == View.VISIBLE) {
                topCheckbox.setChecked(notesData.isTop());
            }
            conflictIcon.setVisibility(isConflict ? View.VISIBLE : View.GONE);

            // Call info replaces the relative-day and date texts: exactly one of the two groups is
            // visible at this point.
            agoText.setVisibility(isCallInfo ? GONE : VISIBLE);
            if (agoText.getVisibility() == View.VISIBLE) {
                agoText.setText(NotesHelper.formatRelativeDays(getContext(), notesData.getModifyTime()) + " ");
            }

            timeText.setVisibility(isCallInfo ? GONE : VISIBLE);
            if (timeText.getVisibility() == VISIBLE) {
                timeText.setText(NotesHelper.formatDateWithTime(notesData.getModifyTime()));
            }

            callInfoText.setVisibility(isCallInfo ? VISIBLE : GONE);
            if (callInfoText.getVisibility() == VISIBLE) {
                callInfoText.setText(NotesHelper.getCallInfo(notesData, isConflict));
            }

            deviceNameText.setVisibility(isConflict ? View.VISIBLE : View.GONE);
            if (deviceNameText.getVisibility() == VISIBLE) {
                // An empty device name falls back to the unknown-device string before formatting.
                String source = TextUtils.isEmpty(notesData.getFromDevice()) ?
                        getResources().getString(R.string.conflict_device_name_unknow) : notesData.getFromDevice();
                deviceNameText.setText(getResources().getString(R.string.conflict_device_name, source));
            }

            summaryText.setText(notesData.getTitle());

            // The summary's right padding depends on whether a thumbnail is shown; top and bottom
            // padding are zeroed.
            int ringPaddingRight = withThumbPics ? R.dimen.list_item_summary_padding_right_pic
                    : R.dimen.list_item_summary_padding_right_without_pic;
            summaryText.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.list_item_summary_padding_left),
                    0,
                    getResources().getDimensionPixelSize(ringPaddingRight),
                    0
            );
            thumbPics.setVisibility(withThumbPics ? View.VISIBLE : View.INVISIBLE);
            favCheckbox.setVisibility(!inRecycle ? View.VISIBLE : View.GONE);
            if (favCheckbox.getVisibility() == View.VISIBLE) {
                favCheckbox.setChecked(notesData.isFavorite());
            }
            // Whichever of call info or timeItem is shown gets the left inset; a conflict uses
            // conflict_title_gap and drops timeItem's right padding to 0 so the device name can
            // sit right beside it.
            if(isCallInfo)  {
                callInfoText.setPadding(
                        getResources().getDimensionPixelSize(isConflict ? R.dimen.conflict_title_gap : R.dimen.list_item_content_padding_left),
                        callInfoText.getPaddingTop(),
                        callInfoText.getPaddingRight(),
                        callInfoText.getPaddingBottom());
            }else {
                timeItem.setPadding(
                        getResources().getDimensionPixelSize(isConflict ? R.dimen.conflict_title_gap : R.dimen.list_item_content_padding_left),
                        timeItem.getPaddingTop(),
                        isConflict ? 0 : getResources().getDimensionPixelSize(R.dimen.list_item_content_padding_right),
                        timeItem.getPaddingBottom());
            }
            if(isConflict) {
                // Anchors the device name to the right of whichever of call info or timeItem is
                // shown.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)deviceNameText.getLayoutParams();
                int rootId = isCallInfo ? callInfoText.getId() : timeItem.getId();
                params.addRule(RelativeLayout.RIGHT_OF, rootId);
                deviceNameText.setLayoutParams(params);
            }
            findViewById(R.id.list_item_background_layout).setBackgroundResource(
                    dragTitle ?
                            R.drawable.list_item_bg_down :
                            R.drawable.list_item_back
            );
            // Runs after the visibility steps above so it overrides them: time text is hidden, and
            // in the calling folder call info yields to the relative-day text.
            if(dragTitle) {
                timeText.setVisibility(INVISIBLE);
                if(NotesHelper.isInCallingFolder()) {
                    callInfoText.setVisibility(INVISIBLE);
                    agoText.setVisibility(VISIBLE);
                }
            }
            if (isFilter) {
                // Reads the summary's current Layout to find where the last line's ellipsis
                // starts; ellipsisStart stays -1 when there is no layout, no line or no ellipsis,
                // and it bounds the highlight range passed to SpanUtils.
                Layout summaryLayout = summaryText.getLayout();
                int ellipsisStart = -1;
                if (summaryLayout != null && summaryLayout.getLineCount() > 0) {
                    int lastLineNumber = summaryLayout.getLineCount() - 1;
                    if (summaryLayout.getEllipsisCount(lastLineNumber) > 0) {
                        ellipsisStart = summaryLayout.getEllipsisStart(lastLineNumber);
                    }
                }

                // A null title becomes an empty string; the trimmed, highlighted title replaces
                // the plain text set earlier.
                String summ = noteData.getTitle() == null ? "" : NotesHelper.trimWhitespace(noteData.getTitle());
                SpannableString spanText = new SpannableString(summ);
                SpanUtils.highlightSearchText(spanText, 0, ellipsisStart, keyword, getContext());
                summaryText.setText(spanText);
            }
        }
    }

    /**
     * Holds the delete panel's buttons; while the panel is shown, either the single delete button
     * or the folder restore/complete group is visible, never both.
     */
    private class DeleteOperations {
        private RelativeLayout rootLayout;
        private View deleteButton;
        private LinearLayout folderOperation;
        private ImageView restoreButton;
        private ImageView completeButton;

        void bindViews(View root) {
            rootLayout = (RelativeLayout) root.findViewById(R.id.delete_operation_root);
            folderOperation = (LinearLayout) root.findViewById(R.id.item_delete_folder_operation);
            deleteButton = root.findViewById(R.id.button_delete);
            deleteButton.setOnClickListener(PhoneNoteListItemView.this);
            restoreButton = (ImageView) root.findViewById(R.id.list_item_delete_restore);
            restoreButton.setOnClickListener(PhoneNoteListItemView.this);
            completeButton = (ImageView) root.findViewById(R.id.list_item_delete_complete);
            completeButton.setOnClickListener(PhoneNoteListItemView.this);
        }

        void showFolderOperation(){
            showRoot();
            deleteButton.setVisibility(GONE);
            folderOperation.setVisibility(VISIBLE);
        }

        void showNoteOperation(){
            showRoot();
            deleteButton.setVisibility(VISIBLE);
            folderOperation.setVisibility(GONE);
        }

        void hideRoot() {
            rootLayout.setVisibility(GONE);
        }

        void showRoot() {
            rootLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored, including the local fav and top state changes.
        if (buttonClickListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.button_delete) {
            buttonClickListener.onDeleteClick(this);
        } else if (id == R.id.imageview_fav) {
            // Fav reads the checkbox's selected state, flips it on the view and the note, then
            // reports the new value.
            boolean fav = contentViews.favCheckbox.isSelected();
            contentViews.favCheckbox.setSelected(!fav);
            noteData.setFavorite(!fav);
            buttonClickListener.onFavChanged(this, !fav);
        } else if (id == R.id.list_item_delete_restore) {
            buttonClickListener.onRestoreClick(this);
        } else if (id == R.id.list_item_delete_complete) {
            buttonClickListener.onCompleteClick(this);
        } else if (id == R.id.button_on_top) {
            // Top flips the note's flag and reports the new value; the logged button_name is 1
            // when turning top on (top was false) and 0 when turning it off.
            final boolean top = noteData.isTop();
            noteData.setTop(!top);
            buttonClickListener.onTopChanged(this, !top);
            JSONObject json = new JSONObject();
            try {
                json.put("page", "list page");
                json.put("button_name", top ? 0 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppLogHelper.reportEvent("topbutton_click", json);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so both helpers bind here; every other method
        // relies on these lookups.
        deleteViews.bindViews(this);
        contentViews.bindViews(this);
    }

    @Override
    public void setDeleteButtonsLayoutVisible(boolean v) {
        if(v) {
            // The recycle bin gets the folder restore/complete group, and other folders get the
            // single delete button.
            if(NotesHelper.isInRecycleBin()) {
                deleteViews.showFolderOperation();
            } else {
                deleteViews.showNoteOperation();
            }
            contentViews.updateClip(true, false);
            // Transient state keeps the list from recycling this row while the panel is open;
            // closing the panel clears it again.
            setHasTransientState(true);
        } else {
            deleteViews.hideRoot();
            contentViews.updateClip(true, true);
            setHasTransientState(false);
        }
    }

    @Override
    public void setOnButtonClickListener(ItemActionListener l) {
        buttonClickListener = l;
    }
}
