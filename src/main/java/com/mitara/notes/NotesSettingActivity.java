/*
 * Settings screen where three checkable items pick the note text format: a click saves 0, 1 or 2
 * through NotesHelper and then re-reads the stored state to set the checks. On devices
 * DeviceUtils2 flags, it follows StatusBarSettingObserver, setting bit 0x10 of the window's system
 * UI visibility when the setting is on and clearing it when it turns off, and drops its observer
 * in onDestroy. A SwitchToTabletReceiver listens only between onStart and onStop, and back presses
 * and finish play an exit transition taken from an intent extra or a default pair.
 */
package com.mitara.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewProxyCompat;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NotesHelper;

import java.util.Observable;
import java.util.Observer;

import mitara.widget.ListContentItemCheckCompat;

public class NotesSettingActivity extends Activity implements View.OnClickListener {
    private TextView syncNotesView;
    private ListContentItemCheckCompat noTextFormatItem;
    private ListContentItemCheckCompat richTextFormatItem;
    private ListContentItemCheckCompat markdownFormatItem;
    private Observer uiVisibilityObserver;

    /**
     * Started in onStart and unregistered in onStop, so it listens only while the activity is
     * started.
     */
    private SwitchToTabletReceiver switchToTabletReceiver = new SwitchToTabletReceiver(this);
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        if (DeviceUtils2.isSmartisanOrNotes()) {
            uiVisibilityObserver = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    // StatusBarSettingObserver notifies with the new setting as a Boolean, which
                    // is unboxed here.
                    boolean statusBarDarkMode = (boolean) arg;
                    View decorView = getWindow().getDecorView();
                    int oldSystemUiVisibility = decorView.getSystemUiVisibility();
                    // Bit 0x10 is ORed in or masked out, so all other visibility flags are kept.
                    if (statusBarDarkMode) {
                        decorView.setSystemUiVisibility(
                                oldSystemUiVisibility | 0x10);
                    } else {
                        decorView.setSystemUiVisibility(
                                oldSystemUiVisibility & ~0x10);
                    }
                }
            };
            // The singleton holds this observer, and through it this activity, until
            // deleteObserver runs in onDestroy.
            StatusBarSettingObserver.getInstance().addObserver(uiVisibilityObserver);

            // Only the on state is applied at startup; when off, the flag is left as the window
            // starts.
            if (StatusBarSettingObserver.getInstance().isStatusBarCustomized()) {
                View decorView = getWindow().getDecorView();
                int oldSystemUiVisibility = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(
                        oldSystemUiVisibility | 0x10);
            }
        }
        // The views must exist before initViews looks them up, so the layout is set first.
        setContentView(R.layout.notes_settings_activity);
        initViews();

        showTitleBar();
        ViewProxyCompat.setCaptionTitle(getApplicationContext(), getWindow(), getResources().getString(R.string.center_setting_activity_title));
    }

    @Override
    protected void onStart() {
        super.onStart();
        switchToTabletReceiver.startListening();
    }
    @Override
    protected void onStop() {
        super.onStop();
        switchToTabletReceiver.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSyncNotesView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        syncNotesView = (TextView) findViewById(R.id.sync_notes);
        noTextFormatItem = (ListContentItemCheckCompat)findViewById(R.id.item_no_text_format);
        richTextFormatItem = (ListContentItemCheckCompat)findViewById(R.id.item_rich_text_format);
        markdownFormatItem = (ListContentItemCheckCompat)findViewById(R.id.item_markdown_format);
        // Checks are set before the listeners attach, so the screen opens showing the stored
        // format.
        updateFormatChecks();
        noTextFormatItem.setOnClickListener(this);
        richTextFormatItem.setOnClickListener(this);
        markdownFormatItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click from any other view saves nothing but still refreshes the checks.
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.item_no_text_format) {
            NotesHelper.saveTextFormat(0);
        } else if (id == R.id.item_rich_text_format) {
            NotesHelper.saveTextFormat(1);
        } else if (id == R.id.item_markdown_format) {
            NotesHelper.saveTextFormat(2);
        }
        updateFormatChecks();
    }

    /**
     * Exactly one item is checked in every branch; the order of the NotesHelper checks decides
     * which branch wins.
     */
    private void updateFormatChecks() {
        if (NotesHelper.isRichTextFormat()) {
            noTextFormatItem.setChecked(false);
            richTextFormatItem.setChecked(false);
            markdownFormatItem.setChecked(true);
        } else if (NotesHelper.isPlainTextFormat()) {
            noTextFormatItem.setChecked(false);
            richTextFormatItem.setChecked(true);
            markdownFormatItem.setChecked(false);
        } else {
            noTextFormatItem.setChecked(true);
            richTextFormatItem.setChecked(false);
            markdownFormatItem.setChecked(false);
        }
    }

    private void hideSyncNotesView() {
        syncNotesView.setVisibility(View.GONE);
    }

    private void showTitleBar() {
        findViewById(R.id.rls_title_bar).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        ((NotesApplication) getApplication()).clearStateListeners();
        // clearStateListeners runs before super.onDestroy, and the observer removal after it
        // releases the singleton's reference to this activity.
        super.onDestroy();
        if (uiVisibilityObserver != null) {
            StatusBarSettingObserver.getInstance().deleteObserver(uiVisibilityObserver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playExitAnimation();
    }
    @Override
    public void finish() {
        super.finish();
        playExitAnimation();
    }

    /**
     * Uses the int array extra mitara.intent.extra.ANIM_RESOURCE_ID as the enter and exit
     * animations, else left_in and right_out; any exception, such as an array shorter than two, is
     * printed and ignored.
     */
    private void playExitAnimation() {
        try {
            boolean isRegistered = false;
            Intent intent = getIntent();
            if (intent != null) {
                int[] anim = getIntent().getIntArrayExtra("mitara.intent.extra.ANIM_RESOURCE_ID");
                if (anim != null) {
                    overridePendingTransition(anim[0], anim[1]);
                    isRegistered = true;
                }
            }
            if (!isRegistered) {
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
