/*
 * Exercises the OS controls the notes screens rely on: the search bar, menu dialog, switch and
 * check row, progress dialog, simple editor, share popup and update check. Each test creates them
 * on a fresh activity and drives them with clicks and setters. Assertions read back child views
 * found by resource id, along with their visibility, their text and the listener calls. The last
 * two tests start background work, then poll the main looper for up to about ten seconds until the
 * progress view goes away, and both turn off Robolectric's Conscrypt provider.
 */
package mitara.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mitara.app.ActionMenu;
import mitara.app.MenuDialogCompat;
import mitara.app.SmartisanProgressDialogCompat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import smartisan.widget.R;

/** The OS controls the notes app uses, created and driven the way its screens do. */
@RunWith(RobolectricTestRunner.class)
public class OsWidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A new activity for every test keeps the views and dialogs of one test out of the next.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void searchBarEntersSearchModeAndClearsText() {
        SearchBarCompat bar = new SearchBarCompat(activity);
        activity.setContentView(bar);
        EditText editor = (EditText) bar.getSearchEditor();
        // The editor carries the library's resource id, so code that looks it up by id reaches
        // this field.
        assertEquals(R.id.search_bar_edit_text, editor.getId());
        // Tapping the edit area switches the bar into search mode.
        bar.getSearchEditLayout().performClick();
        assertTrue(bar.isSearchMode());
        editor.setText("note");
        // The clear button appears as soon as there is text; clicking it empties the field and
        // hides the button again with GONE.
        assertEquals(View.VISIBLE, bar.getClearView().getVisibility());
        bar.getClearView().performClick();
        assertEquals("", editor.getText().toString());
        assertEquals(View.GONE, bar.getClearView().getVisibility());
        // Cancelling ends search mode.
        bar.onClickCancelView(false);
        assertFalse(bar.isSearchMode());
    }

    @Test
    public void menuDialogListsActionsAndConfirms() {
        List<String> clicked = new ArrayList<>();
        MenuDialogCompat dialog = new MenuDialogCompat(activity);
        dialog.setTitle("Send");
        // Labels and listeners are parallel lists matched by index, so row 1 is "Picture" and runs
        // the second listener; the cast gives Arrays.asList a listener type to infer for both
        // lambdas.
        dialog.setActionMenu(new ActionMenu(activity, new ArrayList<>(Arrays.asList("Text", "Picture")),
                new ArrayList<>(Arrays.asList(v -> clicked.add("text"), (View.OnClickListener) v -> clicked.add("picture")))));
        dialog.setPositiveRedButton(android.R.string.ok, v -> clicked.add("ok"));
        dialog.show();
        // Runs the work the dialog posted to the main looper, so the title and list are filled
        // before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Send", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The row is built straight from the adapter; clicking it runs its listener, and the OK
        // click afterwards gives the order "picture", "ok".
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Picture", ((TextView) row.findViewById(R.id.menu_text)).getText().toString());
        row.performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList("picture", "ok"), clicked);
        // The positive button dismisses the dialog after its listener runs.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuDialogCancelButtonRunsListenerAndCloses() {
        // A one-element array lets the lambda record the call, since a lambda cannot assign a
        // local variable.
        boolean[] cancelled = {false};
        MenuDialogCompat dialog = new MenuDialogCompat(activity);
        dialog.setNegativeButton(android.R.string.cancel, v -> cancelled[0] = true);
        dialog.show();
        // setNegativeButton puts its label on the right-hand button of the dialog.
        TextView cancel = (TextView) dialog.findViewById(R.id.btn_cancel_right);
        assertEquals(activity.getString(android.R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchAndCheckRowFollowCheckedState() {
        SwitchExCompat sw = new SwitchExCompat(activity);
        boolean[] reported = {false};
        sw.setOnCheckedChangeListener((b, checked) -> reported[0] = checked);
        // One click toggles the switch and passes the new state to the listener.
        sw.performClick();
        assertTrue(sw.isChecked());
        assertTrue(reported[0]);

        ListContentItemCheckCompat row = new ListContentItemCheckCompat(activity);
        row.setTitle("Rich text");
        View check = row.findViewById(R.id.item_check);
        // The check mark is INVISIBLE rather than GONE when unchecked, so the row keeps its size
        // when the state changes.
        assertEquals(View.INVISIBLE, check.getVisibility());
        row.setChecked(true);
        assertEquals(View.VISIBLE, check.getVisibility());
        assertEquals("Rich text", row.getTitle().toString());
    }

    @Test
    public void progressDialogShowsMessage() {
        SmartisanProgressDialogCompat p = new SmartisanProgressDialogCompat(activity);
        p.setMessage("Saving");
        p.setCancelable(false);
        p.show();
        assertTrue(p.isShowing());
        // The message has to land in the dialog's content view and be visible.
        TextView message = (TextView) p.findViewById(R.id.progress_dialog_content);
        assertEquals("Saving", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        p.dismiss();
        assertFalse(p.isShowing());
    }

    @Test
    public void simpleEditorHoldsTextInItsEditField() {
        smartisan.widget.editor.SimpleEditor editor = new smartisan.widget.editor.SimpleEditor(activity);
        // Paragraph mode gives the edit field the multi-line flag; a bit test is used because the
        // input type combines a class with flags.
        editor.setParagraphMode(true);
        editor.setText("It crashes when I share");
        assertEquals("It crashes when I share", editor.getEditor().getText().toString());
        assertTrue((editor.getEditText().getInputType() & android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        // Single-line mode caps the field at one line.
        editor.setSingleLine(true);
        assertEquals(1, editor.getEditor().getMaxLines());
    }

    @Test
    public void experiencePlanSwitchSavesThePlanChoice() {
        // The preference is reset before the screen starts so the switch begins unchecked, and it
        // is reset again at the end so the next test also starts from false.
        com.draberen.notes.AppPreferences.setPlanEnable(activity, false);
        com.draberen.notes.UserExperienceActivity screen =
                Robolectric.buildActivity(com.draberen.notes.UserExperienceActivity.class).setup().get();
        SwitchExCompat sw = screen.findViewById(com.draberen.notes.R.id.user_experience_switch);
        assertFalse(sw.isChecked());
        // Clicking the switch writes the choice straight to AppPreferences, with no separate save
        // step.
        sw.performClick();
        assertTrue(com.draberen.notes.AppPreferences.isPlanEnable(screen));
        com.draberen.notes.AppPreferences.setPlanEnable(activity, false);
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void shareMenuOnAnAnchorIsAPopupWithTitleBarAndList() throws Exception {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        com.mitara.notes.data.NotesData note = new com.mitara.notes.data.NotesData();
        note.setDetail("Picnic list 4711");
        // share shows its menu as a PopupWindow on the anchor, and the shadow application keeps
        // the latest popup so the test can reach it.
        new com.mitara.notes.v2.detail.DetailShareMenu(activity).share(anchor, note, new ArrayList<>());
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View panel = popup.getContentView();
        assertEquals("Send as", ((TextView) panel.findViewById(R.id.title)).getText().toString());
        ListView list = panel.findViewById(com.mitara.notes.base.R.id.content_list);
        // The last adapter row is the mail entry; the row before it is used below for the picture
        // share.
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Send by mail", ((TextView) last.findViewById(R.id.menu_text)).getText().toString());
        View dismiss = panel.findViewById(R.id.btn_cancel_right);
        assertEquals(View.VISIBLE, dismiss.getVisibility());
        // The right-hand button in the popup's title bar closes the popup.
        dismiss.performClick();
        assertFalse(popup.isShowing());

        // "Send as picture" checks the text first, behind a progress dialog that only the check's end closes.
        com.mitara.notes.utils.NotesHelper.saveNetworkGrant(true);
        list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list).performClick();
        // The click leaves a SmartisanProgressDialogCompat showing, which is the newest dialog the
        // shadow records.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof SmartisanProgressDialogCompat && progress.isShowing());
        // Polls for up to 200 rounds of 50 ms, about ten seconds, and runs main-looper tasks each
        // round so the end of the background check can be posted and close the dialog.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // If the check never finishes, the dialog is still showing here and the test fails.
        assertFalse(progress.isShowing());
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void updateCheckShowsProgressInPlaceOfTheVersionUntilDone() throws Exception {
        // Starts the local update server and publishes version code 101, named "1.0.1", with notes
        // and a small package body, so the check has a release to find.
        com.draberen.stubs.UpdateServer.start();
        com.draberen.stubs.UpdateServer.publish(101, "1.0.1", "Faster sync", "apk".getBytes());
        // The same network grant as in the share test, set before MoreActivity is created.
        com.mitara.notes.utils.NotesHelper.saveNetworkGrant(true);
        Activity hub = Robolectric.buildActivity(com.draberen.notes.sync.MoreActivity.class).setup().get();
        View version = hub.findViewById(com.draberen.notes.R.id.setting_version_txt);
        View progress = hub.findViewById(com.draberen.notes.R.id.update_progress_bar);
        // Right after the click the version text is GONE and the progress bar VISIBLE, before any
        // background result arrives.
        hub.findViewById(com.draberen.notes.R.id.more_check_upgradation).performClick();
        assertEquals(List.of(View.GONE, View.VISIBLE), List.of(version.getVisibility(), progress.getVisibility()));
        // The same ten-second poll as the share test, ending as soon as the version text is shown
        // again.
        for (int i = 0; i < 200 && version.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // When the check completes, the two views swap back.
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(version.getVisibility(), progress.getVisibility()));
    }
}
