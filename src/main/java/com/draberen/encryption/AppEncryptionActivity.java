/*
 * Runs a four-digit PIN screen that, depending on an integer operation-type extra, does one of
 * four things: it asks for the stored PIN at start, sets a new PIN with confirmation, changes the
 * PIN after checking the current one, or clears it after checking. Digit buttons append to a
 * length-limited entry, and a text watcher fills the dots and, at four digits, schedules
 * onPasswordComplete, which advances the PasswordStage state machine. A wrong entry turns the
 * header red until the handler resets it 800 ms later. Hashing, checking and storage go through
 * PasswordManager, and finish() rolls back or clears the stored value based on the stage at exit.
 */
package com.draberen.encryption;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.notes.SettingStatusBarActivity;

import smartisan.widget.R;

public class AppEncryptionActivity extends SettingStatusBarActivity implements View.OnClickListener,
        TextView.OnEditorActionListener
{
    /**
     * The only message id sent to handler; while it is queued, an error is on screen and the
     * delete key is ignored.
     */
    private final static int MESSAGE_DISMISS_ERROR = 0;

    /**
     * Invalid is the starting value and remains when the extra is absent or unknown. The flows are
     * Start→Finish, SetFirst→SetConfirm→Finish, ChangeCurrent→ChangeSet→ChangeConfirm→Finish and
     * Disable→Finish, and a failed check returns from Finish to the previous stage.
     */
    public static enum PasswordStage {
        Invalid,
        Start, SetFirst, SetConfirm, Disable, ChangeCurrent, ChangeSet, ChangeConfirm, Finish
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only acts while this screen is in
     * front.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {

        /* (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                // The constant-first equals below tolerates a missing reason extra without
                // throwing.
                String reason = intent.getStringExtra("reason");

                if ("homekey".equals(reason)) {
                    // Only the Start stage clears a half-typed PIN when the home key closes system
                    // dialogs.
                    if (stage == AppEncryptionActivity.PasswordStage.Start) {
                        passwordEntry.setText("");
                    }
                }
            }
        }
    }

    private TextView passwordHeader;
    private TextView passwordTitle;
    private TextView passwordEntry;
    private Button keyButton1, keyButton2, keyButton3, keyButton4, keyButton5, keyButton6,
            keyButton7, keyButton8, keyButton9, keyButton0;
    private Button forgetPassword;
    private LinearLayout keyboardLayout;

    /**
     * Optional enter/exit animation resource ids from the launching intent; finish() uses them
     * only when at least two are present.
     */
    private int[] animResIds;
    /**
     * True from showWrongPassword until the handler's reset runs; onClick checks it to end the
     * error early.
     */
    private boolean errorShowing = false;
    /**
     * The preference value as read in onCreate, before any save in this session;
     * clearPendingPassword writes it back when a change is abandoned.
     */
    private String storedPassword = null;
    /**
     * The first of the two entries in the set and change flows, compared against the confirmation
     * entry.
     */
    private String firstPassword = null;
    private HomeWatcherReceiver homeWatcher = null;

    /**
     * Four indicators, matching the LengthFilter(4) on the entry.
     */
    @SuppressWarnings("ConstantConditions")
    private final ImageView[] dotViews = new ImageView[4];

    private PasswordStage stage = PasswordStage.Invalid;

    /**
     * Besides the error-dismiss message, this handler also runs the delayed completion and finish
     * runnables posted below.
     */
    private final Handler handler = new Handler() {

        @SuppressWarnings("ConstantConditions")
        @Override
        public void handleMessage(Message msg) {
            // handleMessage ignores msg.what, so any message performs the reset; onClick depends
            // on this when it calls it directly with an empty Message.
            errorShowing = false;
            passwordEntry.setText("");
            int normalColor = getResources().getColor(R.color.sm_password_tip);
            passwordHeader.setTextColor(normalColor);
            // By this point onPasswordComplete has already restored the stage that failed, so the
            // header returns to that stage's prompt.
            updateHeaderText();
        }
    };

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.draberen.notes.R.layout.confirm_lock_password_activity);
        // The system keyboard stays hidden because digits come only from the on-screen key
        // buttons.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        passwordHeader = (TextView) findViewById(com.draberen.notes.R.id.password_header);
        passwordTitle = (TextView) findViewById(com.draberen.notes.R.id.password_titlebar_title);

        // Must run after passwordHeader and passwordTitle are found, since it writes to them, and
        // before the Start check below, which reads stage.
        readOperationType();
        readAnimExtras();

        if (stage == PasswordStage.Start) {
            LinearLayout lock_title = (LinearLayout)findViewById(com.draberen.notes.R.id.password_titlebar);
            lock_title.setVisibility(View.GONE);
        }

        keyboardLayout = (LinearLayout)findViewById(com.draberen.notes.R.id.password_keyboard);
        keyboardLayout.requestFocus();
        keyboardLayout.setVisibility(View.VISIBLE);
        passwordEntry = (TextView) findViewById(com.draberen.notes.R.id.password_entry);
        passwordEntry.setOnEditorActionListener(this);
        passwordEntry.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(4)
        });
        // Returning true consumes every touch, so tapping the entry cannot place a cursor or focus
        // it.
        passwordEntry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        passwordEntry.setKeyListener(DigitsKeyListener.getInstance());
        passwordEntry.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordEntry.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                int length = passwordEntry.getText().toString().length();
                updateDots(length, true);
                // For example, the fourth key press gives length 4 and all dots full, and then
                // after 100 ms onPasswordComplete reads the four digits. Posting keeps its
                // setText("") out of this text-change callback.
                if (length == 4) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPasswordComplete();
                        }
                    }, 100);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not care
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // not care
            }
        });

        View del = findViewById(com.draberen.notes.R.id.password_pin_del);
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An error is about to clear the entry anyway, so deleting is ignored until the
                // reset runs.
                if (handler.hasMessages(MESSAGE_DISMISS_ERROR)) {
                    return;
                }
                String text = passwordEntry.getText().toString();
                // An empty entry is left alone; otherwise the last digit is dropped, e.g. "123"
                // becomes "12", which refires the watcher and empties the third dot.
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                    passwordEntry.setText(text);
                }
            }
        });

        forgetPassword = (Button) findViewById(com.draberen.notes.R.id.forget_password);
        forgetPassword.setOnClickListener(this);

        keyButton1 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_1);
        keyButton2 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_2);
        keyButton3 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_3);
        keyButton4 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_4);
        keyButton5 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_5);
        keyButton6 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_6);
        keyButton7 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_7);
        keyButton8 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_8);
        keyButton9 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_9);
        keyButton0 = (Button) findViewById(com.draberen.notes.R.id.easy_password_keyboard_0);
        keyButton1.setOnClickListener(this);
        keyButton2.setOnClickListener(this);
        keyButton3.setOnClickListener(this);
        keyButton4.setOnClickListener(this);
        keyButton5.setOnClickListener(this);
        keyButton6.setOnClickListener(this);
        keyButton7.setOnClickListener(this);
        keyButton8.setOnClickListener(this);
        keyButton9.setOnClickListener(this);
        keyButton0.setOnClickListener(this);

        dotViews[0] = (ImageView) findViewById(com.draberen.notes.R.id.easy_password_no_1);
        dotViews[1] = (ImageView) findViewById(com.draberen.notes.R.id.easy_password_no_2);
        dotViews[2] = (ImageView) findViewById(com.draberen.notes.R.id.easy_password_no_3);
        dotViews[3] = (ImageView) findViewById(com.draberen.notes.R.id.easy_password_no_4);

        TextView leftBack = (TextView) findViewById(com.draberen.notes.R.id.password_titlebar_back);
        leftBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read once; it keeps the pre-change value even after savePassword runs later in this
        // session.
        storedPassword = PasswordManager.loadStoredPassword(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only replaces what getIntent returns; stage and animation extras were read in onCreate
        // and are not read again.
        setIntent(intent);
    }

    private void readOperationType() {
        // Mapping: 1 is Start, 2 is SetFirst, 3 is ChangeCurrent and 4 is Disable. An absent extra
        // (0) or any other value leaves stage Invalid and the layout's default texts.
        int type = getIntent().getIntExtra("smartisan.operation.type", 0);
        String header = null;
        String title = null;
        if (type > 0) {
            switch (type) {
                case 1:
                    header = getResources().getString(com.draberen.notes.R.string.start_enter_password);
                    stage = AppEncryptionActivity.PasswordStage.Start;
                    break;
                case 4:
                    title = getResources().getString(com.draberen.notes.R.string.enter_current_password_title);
                    header = getResources().getString(com.draberen.notes.R.string.current_password);
                    stage = AppEncryptionActivity.PasswordStage.Disable;
                    break;
                case 2:
                    title = getResources().getString(com.draberen.notes.R.string.set_password_title);
                    header = getResources().getString(com.draberen.notes.R.string.set_password);
                    stage = AppEncryptionActivity.PasswordStage.SetFirst;
                    break;
                case 3:
                    title = getResources().getString(com.draberen.notes.R.string.enter_current_password_title);
                    header = getResources().getString(com.draberen.notes.R.string.current_password);
                    stage = AppEncryptionActivity.PasswordStage.ChangeCurrent;
                    break;
            }

            if (!TextUtils.isEmpty(title)) {
                passwordTitle.setText(title);
            }
            if (!TextUtils.isEmpty(header)) {
                passwordHeader.setText(header);
            }
        }
    }

    private void readAnimExtras() {
        try {
            // Unparceling extras can throw BadParcelableException; falling back to null makes
            // finish() use the default transition.
            animResIds = getIntent()
                    .getIntArrayExtra("mitara.intent.extra.ANIM_RESOURCE_ID");
        } catch (BadParcelableException e) {
            animResIds = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerHomeWatcher();
        keyboardLayout.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterHomeWatcher();
        keyboardLayout.requestFocus();
    }

    @Override
    public void onBackPressed() {
         // In the Start stage, back goes to the home screen instead of finishing, so this screen
         // is not dismissed without a PIN, and the partial entry is cleared.
         if (stage == PasswordStage.Start) {
             Intent intent = new Intent(Intent.ACTION_MAIN);
             intent.addCategory(Intent.CATEGORY_HOME);
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             startActivity(intent);
             passwordEntry.setText("");
         } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean shouldCheckMustPermission() {
        return false;
    }

    private void registerHomeWatcher() {
        // One receiver instance is created once and reused across resume/pause cycles.
        if (homeWatcher == null) {
            homeWatcher = new HomeWatcherReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, intentFilter);
    }

    private void unregisterHomeWatcher() {
        // homeWatcher stays non-null after unregistering, so this relies on onResume and onPause
        // alternating.
        if (homeWatcher != null) {
            unregisterReceiver(homeWatcher);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish(); the stage at this moment decides whether a pending change is
        // rolled back.
        clearPendingPassword();

        // With extras {a, b}, a is the enter animation and b the exit animation; null or a single
        // element falls back to the default pair.
        if (animResIds != null && animResIds.length > 1) {
            overridePendingTransition(animResIds[0], animResIds[1]);
        } else {
            overridePendingTransition(com.draberen.notes.R.anim.fake_anim, R.anim.slide_down_out);
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending error dismissal and delayed completion or finish runnables so none run
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressWarnings("ConstantConditions")
    private void onPasswordComplete() {
        // Stays true unless a flow succeeds; when true, the entry is cleared at the end so the
        // next four digits can be typed.
        boolean needle = true;
        // Saved so that a failed check in the Finish block can put the stage back.
        PasswordStage lastStage = stage;
        String current = passwordEntry.getText().toString();
        String title = null;
        String header = null;
        boolean disablePassword = false;
        switch (stage) {
            // Start, SetConfirm, ChangeConfirm and Disable move to Finish tentatively; the real
            // check happens in the block below.
            case Start:
                stage = PasswordStage.Finish;
                break;
            case SetFirst:
                firstPassword = current;
                clearDots();
                header = getResources().getString(com.draberen.notes.R.string.confirm_password);
                stage = PasswordStage.SetConfirm;
                break;
            case SetConfirm:
                stage = PasswordStage.Finish;
                break;
            case ChangeCurrent:
                // The current PIN is verified right away; on a mismatch the stage stays
                // ChangeCurrent and no new header is set.
                if (!PasswordManager.checkPassword(this, current)) {
                    showWrongPassword(R.string.incorrect_password);
                    break;
                }

                clearDots();
                title = getResources().getString(com.draberen.notes.R.string.enter_new_password_title);
                header = getResources().getString(com.draberen.notes.R.string.new_password);
                stage = PasswordStage.ChangeSet;
                break;
            case ChangeSet:
                firstPassword = current;
                clearDots();
                header = getResources().getString(com.draberen.notes.R.string.confirm_password);
                stage = PasswordStage.ChangeConfirm;
                break;
            case ChangeConfirm:
                stage = PasswordStage.Finish;
                break;
            case Disable:
                stage = PasswordStage.Finish;
                disablePassword = true;
                break;
        }

        if (!TextUtils.isEmpty(title)) {
            passwordTitle.setText(title);
        }
        if (!TextUtils.isEmpty(header)) {
            passwordHeader.setText(header);
        }

        if (stage == PasswordStage.Finish) {
            switch (lastStage) {
                // For example, SetFirst took "1234" and the confirmation is "1243": the stage goes
                // back to SetConfirm and the error shows. firstPassword is kept, so only the
                // confirmation is retried.
                case SetConfirm:
                case ChangeConfirm:
                    if (!firstPassword.equals(current)) {
                        stage = lastStage;
                        showWrongPassword(R.string.incorrect_password);
                        break;
                    }

                    // The stage is now Finish, so clearPendingPassword in finish() leaves this
                    // saved hash alone.
                    PasswordManager.savePassword(this, current);
                    needle = false;
                    finishDelayed();
                    break;
                default:
                    // Start and Disable land here and compare the entry's hash with the stored
                    // value.
                    if (!PasswordManager.checkPassword(this, current)) {
                        stage = lastStage;
                        showWrongPassword(R.string.incorrect_password);
                        break;
                    }

                    if (disablePassword) {
                        // An empty string is also what loadStoredPassword returns when nothing is
                        // stored.
                        PasswordManager.saveRawValue(AppEncryptionActivity.this, "");
                    }
                    needle = false;
                    finishDelayed();
                    break;
            }
        }

        if (needle) {
            passwordEntry.setText("");
        }

    }

    /**
     * Adds a 100 ms delay before finish(), matching the delay used for completion.
     */
    private void finishDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * True for every stage except Start, including Invalid and Finish.
     */
    public boolean isNotStartStage() {
        return stage != PasswordStage.Start;
    }

    @Override
    public void onClick(final View view) {
        // A key press during an error cancels the pending dismissal and resets at once, so the new
        // digit goes into the cleared entry.
        if (errorShowing) {
            handler.removeMessages(MESSAGE_DISMISS_ERROR);
            handler.handleMessage(Message.obtain());
            errorShowing = false;
        }
        // Appending goes through the LengthFilter, so a fifth digit is dropped. Each append fires
        // the text watcher.
        final Editable mText = passwordEntry.getEditableText();
        if (view == keyButton1) {
            mText.append("1");
            return;
        }
        if (view == keyButton2) {
            mText.append("2");
            return;
        }
        if (view == keyButton3) {
            mText.append("3");
            return;
        }
        if (view == keyButton4) {
            mText.append("4");
            return;
        }
        if (view == keyButton5) {
            mText.append("5");
            return;
        }
        if (view == keyButton6) {
            mText.append("6");
            return;
        }
        if (view == keyButton7) {
            mText.append("7");
            return;
        }
        if (view == keyButton8) {
            mText.append("8");
            return;
        }
        if (view == keyButton9) {
            mText.append("9");
            return;
        }
        if (view == keyButton0) {
            mText.append("0");
            return;
        }
    }

    /**
     * If the user leaves mid-confirmation, SetConfirm writes an empty value and ChangeConfirm
     * restores the value read in onCreate unless it was empty. All other stages, including Finish,
     * leave storage untouched.
     */
    private void clearPendingPassword() {
        switch (stage) {
            case SetConfirm:
                PasswordManager.saveRawValue(this, "");
                break;
            case ChangeConfirm:
                if (!TextUtils.isEmpty(storedPassword)) {
                    PasswordManager.saveRawValue(this, storedPassword);
                }
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void showWrongPassword(int stringId) {
        errorShowing = true;
        // When add is false the length argument is ignored, so -1 has no effect.
        updateDots(-1, false);
        int errorColor = getResources().getColor(R.color.sm_password_tip_wrong);
        passwordHeader.setTextColor(errorColor);
        passwordHeader.setText(stringId);
        handler.sendEmptyMessageDelayed(MESSAGE_DISMISS_ERROR, 800L);
    }

    @SuppressWarnings("ConstantConditions")
    private void updateHeaderText() {
        String header = null;
        switch (stage) {
            case Start:
                header = getResources().getString(com.draberen.notes.R.string.start_enter_password);
                break;
            case SetFirst:
                header = getResources().getString(com.draberen.notes.R.string.set_password);
                break;
            case SetConfirm:
                header = getResources().getString(com.draberen.notes.R.string.confirm_password);
                break;
            case ChangeCurrent:
                header = getResources().getString(com.draberen.notes.R.string.current_password);
                break;
            case ChangeSet:
                header = getResources().getString(com.draberen.notes.R.string.new_password);
                break;
            case ChangeConfirm:
                header = getResources().getString(com.draberen.notes.R.string.confirm_password);
                break;
            case Disable:
                header = getResources().getString(com.draberen.notes.R.string.current_password);
                break;
        }

        if (!TextUtils.isEmpty(header)) {
            passwordHeader.setText(header);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            onPasswordComplete();
            handled = true;
        }
        return handled;
    }

    /**
     * With add set, dots below len are full and the rest empty; e.g. len 2 gives full, full,
     * empty, empty.
     */
    private void updateDots(int len, boolean add) {
        if (add) {
            for (int i = 0; i < dotViews.length; i++) {
                if (i < len) {
                    dotViews[i].setImageResource(com.draberen.notes.R.drawable.easy_password_dot_full);
                } else {
                    dotViews[i].setImageResource(com.draberen.notes.R.drawable.easy_password_dot_empty);
                }
                dotViews[i].invalidate();
            }
        } else {
            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i].setImageResource(com.draberen.notes.R.drawable.easy_password_dot_full);
            }
        }
    }

    /**
     * Used when moving to the next entry step, ahead of the entry text being cleared.
     */
    private void clearDots() {
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i].setImageResource(com.draberen.notes.R.drawable.easy_password_dot_empty);
            dotViews[i].invalidate();
        }
    }
}
