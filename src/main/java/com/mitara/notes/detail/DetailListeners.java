/*
 * Turns clicks on the note detail screen into actions on the detail fragment and its hosting
 * activity: saving, exiting, restoring, securing, sharing and deleting the open note, and showing
 * the text boom effect. Public factory methods wrap each private handler in a lambda, so each call
 * returns a new listener bound to the fragment, activity and context given to the constructor.
 */
package com.mitara.notes.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mitara.notes.NotesActivity;
import com.mitara.notes.SecureNotesActivity;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.v2.detail.DetailFragment;

/**
 * Builds the click listeners for the note detail screen; every handler first checks
 * fragment.canClickTitleBar() and does nothing when it returns false.
 */
public class DetailListeners {
    private DetailFragment fragment;
    private Activity activity;
    private Context context;

    public DetailListeners(Context context, Activity activity, DetailFragment fragment) {
        this.fragment = fragment;
        this.activity = activity;
        this.context = context;
    }

    /**
     * Anchors the effect at the horizontal centre and bottom edge of the clicked view on screen,
     * e.g. a view at (100, 40) sized 60x30 gives (130, 70); a null view leaves the anchor at (0,
     * 0).
     */
    private void showTextBoom(View clickedView) {
        if (!fragment.canClickTitleBar()) return;
        DebugLog.logDebug("OnTextBoomButtonClickListener onClick...");
        int x = 0;
        int y = 0;
        if (clickedView != null) {
            int[] position = new int[2];
            clickedView.getLocationOnScreen(position);
            x = position[0] + clickedView.getWidth() / 2;
            y = position[1] + clickedView.getHeight();
        }

        fragment.textBoom(x, y, true);
    }

    private void finishNote(boolean pulledOut, View clickedView) {
        if (!fragment.canClickTitleBar()) return;

        // Throttles the view for one second against repeat taps, then saves the edit and checks
        // the attachment sections for changes.
        NotesHelper.throttleClick(clickedView, 1000);
        fragment.exitEditModeAndSave();
        fragment.checkAttInfoChanges();

        // The activity is closed only when the listener was built with closing false and the note
        // ends up empty.
        if (!pulledOut && fragment.isContentEmpty()) {
            activity.finish();
        }
    }

    private void restoreNote(View clickedView)
    {
        if (!fragment.canClickTitleBar()) return;

        // Resets the note type before showing the confirmation toast.
        fragment.resetNoteType();
        String msg = context.getString(R.string.restore_delete_note_complete);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void secureNote(View clickedView) {
        if (!fragment.canClickTitleBar()) return;

        // The permission prompt is hosted in the fragment view's grandparent; on refusal the app
        // settings screen is opened with request code 100, and on approval the locked-state
        // redirect runs and the keyboard is hidden.
        PermissionUtils.requestPermissions(activity, (ViewGroup) fragment.getView().getParent().getParent(),
                PermissionUtils.permissions, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void forbidPermissions() {
                        PermissionUtils.openAppSettingsForResult(activity, 100);
                    }

                    @Override
                    public void passPermissions() {
                        SecureNotesActivity.redirectToEmptyIfLocked(activity);
                        fragment.hideKeyboard();
                    }
                });
    }

    private void dismissMenu(View clickedView) {
        if (!fragment.canClickTitleBar()) return;

        // Half-second throttle before sharing the current note with a null argument.
        NotesHelper.throttleClick(clickedView, 500);
        fragment.shareCurrentNote(null);
    }

    private void startEditing(View clickedView) {
        if (!fragment.canClickTitleBar()) return;
        // Both this handler and showEditor call deleteCurrentNote with true first; they differ
        // only in the second flag.
        fragment.deleteCurrentNote(true, true);
    }

    private void showEditor(View clickedView) {
        if (!fragment.canClickTitleBar()) return;
        fragment.deleteCurrentNote(true, false);
    }

    private void exitToList(View clickedView) {
        if (!fragment.canClickTitleBar()) return;

        // The note is saved before leaving. Inside NotesActivity the screen switches to the list
        // state, hiding the keyboard only when leaving the create-or-edit state; any other host
        // returns RESULT_OK and finishes.
        fragment.exitEditModeAndSave();

        if (activity instanceof NotesActivity) {
            NotesActivity notesActivity = (NotesActivity) activity;
            if (notesActivity.getState() == NotesActivity.ActivityState.CreateOrEdit) {
                NotesHelper.postHideKeyboard(clickedView);
            }
            notesActivity.setState(NotesActivity.ActivityState.ListState);
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    public View.OnClickListener exitListener() { return v -> exitToList(v); }

    /**
     * closing is passed to finishNote as pulledOut.
     */
    public View.OnClickListener finishListener(boolean closing) { return v -> finishNote(closing, v); }

    public View.OnClickListener collapseListener() { return v -> showEditor(v); }

    public View.OnClickListener secureListener() { return v -> secureNote(v); }

    public View.OnClickListener startEditListener() { return v -> startEditing(v); }

    public View.OnClickListener dismissListener() { return v -> dismissMenu(v); }

    public View.OnClickListener restoreListener() { return v -> restoreNote(v); }

    public View.OnClickListener textBoomListener() { return v -> showTextBoom(v); }
}
