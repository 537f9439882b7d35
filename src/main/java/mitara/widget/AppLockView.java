/*
 * A four-digit PIN lock panel that can also unlock with a fingerprint. Taps on the digit buttons
 * fill a hidden password field whose dots are redrawn on every change, and the fourth digit sends
 * the entry to a CheckPassWordCallBack; the host must then call onPasswordSuccessed or
 * onPasswordFailed. Failed counts and lockout deadlines are stored for user 0 through the lock
 * settings service, so they outlive the view, and resetTitle reads them back. The host must call
 * onResume and onPause. These start and stop a fingerprint loop in which mResetTask re-runs
 * registerFingerprint until authentication starts, with at most 10 tries.
 */
package mitara.widget;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManagerNative;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.FingerprintManagerSmt;
import android.hardware.fingerprint.FingerprintManagerSmt.FeedbackCallback;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Property;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.widget.ILockSettings;
import com.mitara.internal.R;

import java.util.List;

import unnamed.AppLockMediator;

public class AppLockView extends RelativeLayout implements View.OnClickListener,
        TextView.OnEditorActionListener {
    private static final String TAG = "AppLockView";
    private static final int EASY_PASSWORD_LENGTH = 4;
    private static final long[] FP_ERROR_VIBRATE_PATTERN = new long[] {0, 200};
    /**
     * Keys in the lock settings store, shared by every instance through the static accessors
     * below.
     */
    private static final String LOCKOUT_ATTEMPT_TIMEOUT_MS = "lockscreen.lockoutattempttimeoutmss_applockview";
    private static final String LOCKOUT_ATTEMPT_DEADLINE = "lockscreen.lockoutattemptdeadline_applockview";
    private static final String LOCKOUT_ATTEMPT_FAILED_TIMES = "lockapp.lockoutattemptfailedtimes_applockview";
    private static final int FINGERPRINT_ACQUIRED_ACTION_DOWN = 1102;
    private static final int FINGERPRINT_ACQUIRED_ACTION_UP = 1103;
    /**
     * Set once the static lockout-reset callback has been registered with the fingerprint manager,
     * so that enableFingerPrint adds it at most once per process.
     */
    private static boolean mHasAddLockoutReset = false;
    private static MyLockoutResetCallback mLockoutResetCallback = new MyLockoutResetCallback();
    /**
     * Records the client package reported by the fingerprint service into mCurrentClient.
     * registerFingerprint reads that value on API N and later, and it is attached and detached in
     * onResume and onPause.
     */
    private static FeedbackCallback mFeedbackCallback = new FeedbackCallback() {
        @Override
        public void onFeedback(int status, String clientPackage) {
            mCurrentClient = clientPackage;
        }
    };
    private static String mCurrentClient;
    private static ILockSettings mLockSettingsService;
    private final ImageView[] dots = new ImageView[EASY_PASSWORD_LENGTH];
    private Handler mHandler = new Handler();
    private TextView mHeaderText;
    private View mCancekBtn;
    private View mForgetPswBtn;
    private Button mBtn0;
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;
    private Button mBtn4;
    private Button mBtn5;
    private Button mBtn6;
    private Button mBtn7;
    private Button mBtn8;
    private Button mBtn9;

    private FingerprintManager mFpm;
    private TextView mPasswordEntry;
    private LinearLayout mDotContainer;

    private int mRetryCount;

    private LinearLayout mKeyboardView;

    private Context mContext;
    /**
     * True from the moment an entry is handed to the callback until the callback reports the
     * result; onInterceptTouchEvent blocks touches while it is set.
     */
    private boolean mOnWaitPasswordResult = false;
    private boolean mEnableFingerprint = false;
    private boolean mInFingerprintLockoutMode = false;
    private CancellationSignal mFingerprintCancelSignal;
    private ObjectAnimator mShakeAnim;
    private CheckPassWordCallBack mCheckPassWordCallBack;
    /**
     * mShowed is true between onResume and onPause, and mHasBeenUnlock is set by a fingerprint
     * unlock; both gate every fingerprint registration attempt.
     */
    private boolean mShowed = false;
    private boolean mHasBeenUnlock = false;
    private boolean mCalledFromLaunch = false;
    protected CountDownTimer mCountdownTimer = null;
    /**
     * The failed-attempt count held in memory; it is reloaded from the lock settings store in
     * resetTitle and written back on each failure or success.
     */
    private long mTotalFailedPatternAttempts = 0;
    private AppLockMediator mMediator;

    private Runnable mResetTitleTask = new Runnable() {
        @Override
       public void run() {
           resetTitle();
       }
    };

    /**
     * Does nothing while a shake or a lockout countdown owns the header, so it never overwrites
     * their text. Otherwise it picks the prompt from the fingerprint state, reloads the persisted
     * failure count and restarts any lockout countdown that is still pending, for example after
     * the view was recreated in the middle of a lockout.
     */
    private void resetTitle() {
        mHandler.removeCallbacks(mResetTitleTask);
        if (mShakeAnim == null && mCountdownTimer == null) {
            if (mEnableFingerprint && mInFingerprintLockoutMode) {
                mHeaderText.setTextColor(getContext().getResources().getColor(
                        mitara.R.color.sm_password_tip_wrong));
                mHeaderText.setText(com.mitara.internal.R.string.fingerprint_using_password);
            } else if (mEnableFingerprint) {
                mHeaderText.setTextColor(getContext().getResources().getColor(
                        mitara.R.color.sm_password_tip));
                mHeaderText.setText(com.mitara.internal.R.string.fingerprint_or_password);
            } else {
                mHeaderText.setTextColor(getContext().getResources().getColor(
                        mitara.R.color.sm_password_tip));
                mHeaderText.setText(com.mitara.internal.R.string.enter_password);
            }
            mTotalFailedPatternAttempts = getLockoutFailedTimes(0);
            handleAttemptLockout(getSecondsRemaining());
        }
    }

    /**
     * Despite its name, the result is in milliseconds: the time left until the stored deadline, or
     * 0 when no deadline is set or it has already passed.
     */
    public static long getSecondsRemaining() {
        long endTime = getLockoutAttemptDeadline(0);
        long remain = endTime - SystemClock.elapsedRealtime();
        return (endTime == 0 || remain <= 0) ? 0 : remain;
    }

    /**
     * elapsedRealtime restarts at boot, so a deadline saved before a reboot can lie far in the
     * future. Example: now=1000, timeout=30000, stored deadline=50000 gives maxDeadline=31000, so
     * the deadline is rewritten to 31000 and the wait can never be longer than the timeout.
     */
    public static long getLockoutAttemptDeadline(int userId) {
        long deadline =
                getLong(LOCKOUT_ATTEMPT_DEADLINE, 0L, userId);
        final long timeoutMs =
                getLong(LOCKOUT_ATTEMPT_TIMEOUT_MS, 0L, userId);
        final long now = SystemClock.elapsedRealtime();
        if (deadline < now && deadline != 0) {
            // timeout expired
            setLong(LOCKOUT_ATTEMPT_DEADLINE, 0, userId);
            setLong(LOCKOUT_ATTEMPT_TIMEOUT_MS, 0, userId);
            return 0L;
        }

        final long maxDeadline = now + timeoutMs;
        if (deadline > maxDeadline) {
            // deadline lies further ahead than the timeout allows, clamp it
            setLong(LOCKOUT_ATTEMPT_DEADLINE, maxDeadline, userId);
            deadline = maxDeadline;
        }

        return deadline;
    }

    /**
     * Stores both the absolute deadline and its length; getLockoutAttemptDeadline needs the length
     * to clamp the deadline.
     */
    public static long setLockoutAttemptDeadline(int userId, int timeoutMs) {
        final long deadline = SystemClock.elapsedRealtime() + timeoutMs;
        setLong(LOCKOUT_ATTEMPT_DEADLINE, deadline, userId);
        setLong(LOCKOUT_ATTEMPT_TIMEOUT_MS, (long) timeoutMs, userId);
        return deadline;
    }

    public static long getLockoutFailedTimes(int userId) {
        return getLong(LOCKOUT_ATTEMPT_FAILED_TIMES, 0L, userId);
    }

    public static void setLockoutFailedTimes(int userId, long times) {
        setLong(LOCKOUT_ATTEMPT_FAILED_TIMES, times, userId);
    }

    /**
     * Write failures are only logged, so the in-memory state and the stored state can differ after
     * a RemoteException.
     */
    private static void setLong(String key, long value, int userId) {
        try {
            getLockSettings().setLong(key, value, userId);
        } catch (RemoteException re) {
            Log.e(TAG, "Couldn't write long " + key + re);
        }
    }

    /**
     * Falls back to defaultValue on a RemoteException, which in practice means no lockout and zero
     * failures.
     */
    private static long getLong(String key, long defaultValue, int userId) {
        try {
            return getLockSettings().getLong(key, defaultValue, userId);
        } catch (RemoteException re) {
            return defaultValue;
        }
    }

    /**
     * Looks up the lock_settings binder on first use and caches it in a static field for all
     * instances.
     */
    private static ILockSettings getLockSettings() {
        if (mLockSettingsService == null) {
            ILockSettings service = ILockSettings.Stub.asInterface(
                    ServiceManager.getService("lock_settings"));
            mLockSettingsService = service;
        }
        return mLockSettingsService;
    }

    /**
     * A value of 0 means no lockout and is ignored. Any running countdown is replaced, so only one
     * timer ever drives the header.
     */
    protected void handleAttemptLockout(long millisInFuture) {
        if (millisInFuture == 0) return;
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        mHeaderText.setTextColor(getResources().getColor(mitara.R.color.sm_password_tip_wrong));
        mCountdownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so that the last partial second still shows. Example: 29001 ms gives
                // (29001+999)/1000 = 30, and 1 ms gives 1.
                int secondsRemaining = (int) ((millisUntilFinished + 999) / 1000);
                mHeaderText.setText(getResources().getString(
                    R.string.password_try_later,
                    secondsRemaining));
            }

            @Override
            public void onFinish() {
                // The timer must be cleared before resetTitle runs, because resetTitle does
                // nothing while mCountdownTimer is non-null.
                mCountdownTimer = null;
                resetTitle();
            }
        }.start();
    }

    private boolean isInPasswordTimeout() {
        return mCountdownTimer != null;
    }

    private boolean mDownAtCancelBtn;

    public AppLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderText = ((TextView) findViewById(R.id.headerText));
        mPasswordEntry = (TextView) findViewById(R.id.passwordEntry);
        mPasswordEntry.setOnEditorActionListener(this);
        mKeyboardView = (LinearLayout) findViewById(R.id.keyboard);
        // Caps the entry at EASY_PASSWORD_LENGTH characters, so extra digit taps after the fourth
        // are dropped.
        mPasswordEntry.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(EASY_PASSWORD_LENGTH)
        });

        // Consumes every touch on the field, so it cannot be focused or edited by touch; input
        // comes only from the on-screen digit buttons.
        mPasswordEntry.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 return true;
             }
        });

        mKeyboardView.requestFocus();
        mKeyboardView.setVisibility(View.VISIBLE);

        View delBtn = findViewById(R.id.pinDel);
        delBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Removing the last character goes through setText, so the TextWatcher below
                // redraws the dots.
                String pin = mPasswordEntry.getText().toString();
                if (pin.length() > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                    mPasswordEntry.setText(pin);
                }
            }
        });
        mPasswordEntry.setKeyListener(DigitsKeyListener.getInstance());
        mPasswordEntry.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mPasswordEntry.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit redraws the dots. Reaching exactly four digits submits the entry, whether
            // it came from a tap or a key.
            public void afterTextChanged(Editable s) {
                int length = mPasswordEntry.getText().toString().length();
                updateInputArea(length, true);
                if (length == EASY_PASSWORD_LENGTH) {
                    checkInputPassword();
                }
            }
        });

        mForgetPswBtn = findViewById(R.id.forget_password);
        mCancekBtn = findViewById(R.id.cancel_pin_panel);
        mBtn1 = (Button)findViewById(R.id.easy_password_keyboard_1);
        mBtn2 = (Button)findViewById(R.id.easy_password_keyboard_2);
        mBtn3 = (Button)findViewById(R.id.easy_password_keyboard_3);
        mBtn4 = (Button)findViewById(R.id.easy_password_keyboard_4);
        mBtn5 = (Button)findViewById(R.id.easy_password_keyboard_5);
        mBtn6 = (Button)findViewById(R.id.easy_password_keyboard_6);
        mBtn7 = (Button)findViewById(R.id.easy_password_keyboard_7);
        mBtn8 = (Button)findViewById(R.id.easy_password_keyboard_8);
        mBtn9 = (Button)findViewById(R.id.easy_password_keyboard_9);
        mBtn0 = (Button)findViewById(R.id.easy_password_keyboard_0);

        mForgetPswBtn.setOnClickListener(this);
        mCancekBtn.setOnClickListener(this);
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        mBtn3.setOnClickListener(this);
        mBtn4.setOnClickListener(this);
        mBtn5.setOnClickListener(this);
        mBtn6.setOnClickListener(this);
        mBtn7.setOnClickListener(this);
        mBtn8.setOnClickListener(this);
        mBtn9.setOnClickListener(this);
        mBtn0.setOnClickListener(this);

        mDotContainer = (LinearLayout) findViewById(R.id.password_container);
        dots[0] = (ImageView) findViewById(R.id.easy_password_no_1);
        dots[1] = (ImageView) findViewById(R.id.easy_password_no_2);
        dots[2] = (ImageView) findViewById(R.id.easy_password_no_3);
        dots[3] = (ImageView) findViewById(R.id.easy_password_no_4);

        mHeaderText.setText("");
    }

    public void setCheckPassWordCallBack(CheckPassWordCallBack callback) {
        mCheckPassWordCallBack = callback;
    }

    /**
     * The forget and cancel buttons go straight to the callback; they assume
     * setCheckPassWordCallBack was called. Any other click is passed to the mediator, if one
     * exists, even when no digit was appended.
     */
    @Override
    public void onClick(View v) {
        if (v == mForgetPswBtn) {
            mCheckPassWordCallBack.onClickForgotBtn();
            return;
        } else if (v == mCancekBtn) {
            mCheckPassWordCallBack.onCancel();
            return;
        }
        Editable editable = mPasswordEntry.getEditableText();
        if (v == mBtn1) {
            editable.append("1");
        } else if (v == mBtn2) {
            editable.append("2");
        } else if (v == mBtn3) {
            editable.append("3");
        } else if (v == mBtn4) {
            editable.append("4");
        } else if (v == mBtn5) {
            editable.append("5");
        } else if (v == mBtn6) {
            editable.append("6");
        } else if (v == mBtn7) {
            editable.append("7");
        } else if (v == mBtn8) {
            editable.append("8");
        } else if (v == mBtn9) {
            editable.append("9");
        } else if (v == mBtn0) {
            editable.append("0");
        }
        if (mMediator != null) {
            mMediator.onKeyPressed();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_NULL
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            checkInputPassword();
            return true;
        }
        return false;
    }

    /**
     * With a callback, the check happens elsewhere and the view waits for onPasswordSuccessed or
     * onPasswordFailed. With no callback, every entry counts as a failure.
     */
    private void checkInputPassword() {
        String entry = mPasswordEntry.getText().toString();
        if (mCheckPassWordCallBack != null) {
            mOnWaitPasswordResult = true;
            mCheckPassWordCallBack.onPasswordCheck(entry);
        } else {
            onPasswordFailed();
        }
    }

    /**
     * Clears both the in-memory count and the stored count, so the lockout schedule starts again
     * from zero.
     */
    public void onPasswordSuccessed() {
        mOnWaitPasswordResult = false;
        mTotalFailedPatternAttempts = 0;
        setLockoutFailedTimes(0, 0);
    }

    /**
     * Shows the error dots and shakes the dot row; when the shake ends, the entry is cleared. The
     * count is then increased and stored. Example: failures 1 to 4 show only the shake, the 5th
     * starts a 30000 ms lockout, the 6th to 9th don't, and the 10th and every later one each start
     * a new lockout.
     */
    public void onPasswordFailed() {
        mOnWaitPasswordResult = false;
        vibrateFingerprintError(getContext());
        updateInputArea(EASY_PASSWORD_LENGTH,false);
        playShakeAnimation(mDotContainer,
                com.mitara.internal.R.string.incorrect_password,
                getContext().getResources().getColor(
                mitara.R.color.sm_password_tip_wrong));
        mTotalFailedPatternAttempts++;
        setLockoutFailedTimes(0,mTotalFailedPatternAttempts);
        // lock out for 30 seconds after the 5th failure and after every failure from the 10th on
        if (mTotalFailedPatternAttempts == 5
                || mTotalFailedPatternAttempts >= 10) {
            int seconds = 30000;
            setLockoutAttemptDeadline(0, seconds);
            handleAttemptLockout(seconds);
        }
    }

    /**
     * Gets the fingerprint manager on first use and reports true only with detected hardware and
     * at least one enrolled finger.
     */
    private boolean isUnlockWithFingerprintPossible() {
        if (mFpm == null) {
            mFpm = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        }
        return (mFpm != null && mFpm.isHardwareDetected() && mFpm.hasEnrolledFingerprints());
    }

    /**
     * Turning fingerprint on also needs usable hardware. Turning it off resets the header at once
     * to the password-only prompt.
     */
    public void enableFingerPrint(boolean enable) {
        mEnableFingerprint = (enable && isUnlockWithFingerprintPossible());
        if (mEnableFingerprint) {
            if (!mHasAddLockoutReset) {
                mFpm.addLockoutResetCallback(mLockoutResetCallback);
                mHasAddLockoutReset = true;
            }
        } else {
            resetTitle();
        }
    }

    private static void vibrateFingerprintError(Context context) {
        final Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(FP_ERROR_VIBRATE_PATTERN, -1 /* repeat */);
        }
    }

    /**
     * With ok, the first l dots are filled and the rest are empty; for example, l=2 gives two
     * filled and two empty. Without ok, all four dots show the error image and l is ignored.
     */
    private void updateInputArea(int l, boolean ok) {
        if (ok) {
            for (int i = 0; i < dots.length; i++) {
                if (i < l) {
                    dots[i].setImageResource(mitara.R.drawable.easy_password_dot_full);
                } else {
                    dots[i].setImageResource(mitara.R.drawable.easy_password_dot_empty);
                }
            }
        } else {
            for (int i = 0; i < dots.length; i++) {
                dots[i].setImageResource(mitara.R.drawable.easy_password_dot_error);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (mOnWaitPasswordResult || mShakeAnim != null || mCountdownTimer != null)
                && !mDownAtCancelBtn;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new gesture turns event splitting back on across the whole tree. A down on the
        // cancel or forget button turns splitting off and sets the flag onInterceptTouchEvent
        // checks, so a second finger cannot reach the keypad during that gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setMotionEventSplittingEnabled(this, true);
            mDownAtCancelBtn = false;
            if (mCancekBtn != null && mForgetPswBtn != null) {
                float x = ev.getRawX();
                float y = ev.getRawY();
                if (isPointInView(mCancekBtn, x, y)
                        || isPointInView(mForgetPswBtn, x, y)) {
                    mDownAtCancelBtn = true;
                    setMotionEventSplittingEnabled(this, false);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses raw screen coordinates and strict comparisons, so a touch exactly on a view's edge
     * counts as outside.
     */
    private boolean isPointInView(View view, float x, float y) {
        int[] vxy = new int[2];
        view.getLocationOnScreen(vxy);
        return x > vxy[0] && x < vxy[0] + view.getWidth() && y > vxy[1] &&
                y < vxy[1] + view.getHeight();
    }

    /**
     * Recurses into every nested ViewGroup, so the setting reaches all levels of the layout and
     * not just direct children.
     */
    private void setMotionEventSplittingEnabled(ViewGroup viewGroup, boolean splitEnabled) {
        viewGroup.setMotionEventSplittingEnabled(splitEnabled);
        int chiddrenCount = viewGroup.getChildCount();
        for (int i = 0; i < chiddrenCount; ++i) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                setMotionEventSplittingEnabled((ViewGroup) viewGroup.getChildAt(i), splitEnabled);
            }
        }
    }

    /**
     * True only if a running process with this exact pid and uid has foreground importance. If the
     * activity manager call fails, the result is false.
     */
    private boolean isForegroundActivity(int uid, int pid){
        try {
            List<RunningAppProcessInfo> procList = ActivityManagerNative.getDefault()
                    .getRunningAppProcesses();
            int N = procList.size();
            for (int i = 0; i < N; i++) {
                RunningAppProcessInfo proc = procList.get(i);
                if (proc.pid == pid && proc.uid == uid
                        && proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * Path used below API N. The current fingerprint client is asked for asynchronously, and the
     * decision is made in the reply: authenticate if this process is foreground and the client
     * isn't the keyguard package, otherwise try again in 300 ms. Each call uses one of at most 10
     * tries.
     */
    private void registerFingerprint_6_0() {
        if (mEnableFingerprint && mShowed && !mHasBeenUnlock && mRetryCount < 10) {
            mRetryCount++;
            FingerprintManagerSmt.getCurrentClient(mFpm, new FeedbackCallback(){
                @Override
                public void onFeedback(int status, String clientPackage) {
                    if(isForegroundActivity(Process.myUid(), Process.myPid()) &&
                            !"com.mitara.keyguard".equals(clientPackage)) {
                        if (mEnableFingerprint && mShowed && !mHasBeenUnlock) {
                            mHandler.removeCallbacks(mResetTask);
                            mFingerprintCancelSignal = new CancellationSignal();
                            mAuthenticatedRight = false;
                            // A new CancellationSignal replaces the old one, so cancelFingerprint
                            // always targets the latest request.
                            FingerprintManagerSmt.authenticateWithType(mFpm, null, mFingerprintCancelSignal,
                                    0, mAuthenticationCallback, null,
                                    4);
                        }
                    } else {
                        if (mEnableFingerprint && mShowed && !mHasBeenUnlock) {
                            mHandler.removeCallbacks(mResetTask);
                            mHandler.postDelayed(mResetTask, 300);
                        }
                    }
                }
            });
        }
    }

    /**
     * On N and later, the client package cached by the static feedback callback is used instead.
     * While it is still "unknow", as set in onResume and onPause, authentication is not started
     * and a retry is scheduled.
     */
    private void registerFingerprint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            registerFingerprint_6_0();
            return;
        }
        if (mEnableFingerprint && mShowed && !mHasBeenUnlock && mRetryCount < 10) {
            mRetryCount++;
            if(isForegroundActivity(Process.myUid(), Process.myPid()) &&
                    !"com.mitara.keyguard".equals(mCurrentClient) &&
                    !"unknow".equals(mCurrentClient)) {
                // The state is checked again because the retry gate above and this start share the
                // same flags; both must hold at the moment authentication begins.
                if (mEnableFingerprint && mShowed && !mHasBeenUnlock) {
                    mHandler.removeCallbacks(mResetTask);
                    mFingerprintCancelSignal = new CancellationSignal();
                    mAuthenticatedRight = false;
                    FingerprintManagerSmt.authenticateWithType(mFpm, null, mFingerprintCancelSignal,
                            0, mAuthenticationCallback, null,
                            4);
                }
            } else {
                if (mEnableFingerprint && mShowed && !mHasBeenUnlock) {
                    mHandler.removeCallbacks(mResetTask);
                    mHandler.postDelayed(mResetTask, 300);
                }
            }
        }
    }

    /**
     * mAuthenticatedRight and mAlreadyDown track whether an acquired event came before a result;
     * they decide whether a result unlocks or only restarts listening.
     */
    private boolean mAuthenticatedRight = false;
    private boolean mAlreadyDown = false;
    private FingerprintManager.AuthenticationCallback mAuthenticationCallback =
            new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // 10001, 10002 and 10003 are vendor specific error codes
            if (errMsgId == 10003
                    || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                mInFingerprintLockoutMode = true;
                resetTitle();
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    updateInputArea(0, true);
                    playShakeAnimation(mHeaderText,
                        com.mitara.internal.R.string.fingerprint_using_password,
                        getContext().getResources().getColor(mitara.R.color.sm_password_tip_wrong));
                }
            } else if (errMsgId == 10002) {
                if (!mAlreadyDown) {
                    mAuthenticatedRight = true;
                    mRetryCount = 0;
                    mHandler.removeCallbacks(mResetTask);
                    mHandler.postDelayed(mResetTask, 180);
                } else {
                    vibrateFingerprintError(getContext());
                    mAuthenticatedRight = true;
                    updateInputArea(0, true);
                    if (mCountdownTimer != null) {
                        // Passing -1 for both arguments leaves the header text alone, so the
                        // lockout countdown message stays visible while the header shakes.
                        playShakeAnimation(mHeaderText, -1, -1);
                    } else {
                        playShakeAnimation(mHeaderText,
                            com.mitara.internal.R.string.fingerprint_using_password,
                            getContext().getResources().getColor(mitara.R.color.sm_password_tip_wrong));
                    }
                    mRetryCount = 0;
                    mHandler.removeCallbacks(mResetTask);
                    mHandler.postDelayed(mResetTask, 180);
                }
            } else if (errMsgId == 10001) {
                vibrateFingerprintError(getContext());
                updateInputArea(0, true);
                if (mCountdownTimer != null) {
                    playShakeAnimation(mHeaderText, -1, -1);
                } else {
                    playShakeAnimation(mHeaderText,
                        com.mitara.internal.R.string.fingerprint_using_password,
                        getContext().getResources().getColor(mitara.R.color.sm_password_tip_wrong));
                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            /* do nothing */
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            if (!mAlreadyDown) {
                mAuthenticatedRight = true;
                mRetryCount = 0;
                mHandler.removeCallbacks(mResetTask);
                mHandler.postDelayed(mResetTask, 180);
            } else {
                updateInputArea(EASY_PASSWORD_LENGTH, true);
                mHasBeenUnlock = true;
                mCheckPassWordCallBack.onFingerprintUnLock();
                cancelFingerprint();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            vibrateFingerprintError(getContext());
            updateInputArea(EASY_PASSWORD_LENGTH,false);
            playShakeAnimation(mDotContainer,
                    com.mitara.internal.R.string.fingerprint_unrecognized,
                    getContext().getResources().getColor(mitara.R.color.sm_password_tip_wrong));
        }

        @Override
        public void onAuthenticationAcquired(int acquireInfo) {
            if (acquireInfo != FINGERPRINT_ACQUIRED_ACTION_UP) {
                mAlreadyDown = true;
                mAuthenticatedRight = false;
            }else if (acquireInfo == FINGERPRINT_ACQUIRED_ACTION_UP && mAuthenticatedRight) {
                mAuthenticatedRight = false;
                mRetryCount = 0;
                mHandler.removeCallbacks(mResetTask);
                mHandler.postDelayed(mResetTask, 180);
            }
        }
    };
    /**
     * Each run is one registration attempt; it is posted with delays from the resume, retry, error
     * and lockout-reset paths.
     */
    private Runnable mResetTask = new Runnable() {
        @Override
        public void run() {
            registerFingerprint();
        }
    };

    private void cancelFingerprint() {
        if (mFingerprintCancelSignal != null) {
            mFingerprintCancelSignal.cancel();
            mFingerprintCancelSignal = null;
        }
    }

    /**
     * Detaches this view from the static lockout and feedback callbacks. It clears mShowed so that
     * any registration still queued becomes a no-op, and cancels any authentication in progress.
     * The mediator is released here and a new one is created on the next onResume.
     */
    public void onPause() {
        mAlreadyDown = false;
        mLockoutResetCallback.setAppLockView(null);
        mCurrentClient = "unknow";
        if (mFpm != null) {
            FingerprintManagerSmt.addFeedbackCallback(mFpm, null);
        }
        mShowed = false;
        mHandler.removeCallbacks(mResetTask);
        cancelFingerprint();
        if (mMediator != null) {
            mMediator.release();
            mMediator = null;
        }
    }

    /**
     * Resets the per-showing state before anything is scheduled. The fingerprint registration is
     * posted before the title reset, with a 160 ms gap, on both timing paths. The shorter timings
     * are used after setCallFromLaunch(true), or on N and later, and the flag is cleared
     * afterwards.
     */
    public void onResume() {
        mMediator = new AppLockMediator(mContext);
        mAlreadyDown = false;
        mLockoutResetCallback.setAppLockView(this);
        mShowed = true;
        mHasBeenUnlock = false;
        mInFingerprintLockoutMode = false;
        if (mEnableFingerprint) {
            mRetryCount = 0;
            mCurrentClient = "unknow";
            if (mFpm != null) {
                FingerprintManagerSmt.addFeedbackCallback(mFpm, mFeedbackCallback);
            }
            mHandler.removeCallbacks(mResetTask);
            int apiLevel = Build.VERSION.SDK_INT;
            if (!mCalledFromLaunch && apiLevel < Build.VERSION_CODES.N) {
                mHandler.postDelayed(mResetTask, 160);
                mHandler.postDelayed(mResetTitleTask, 320);
            } else {
                mCalledFromLaunch = false;
                mHandler.postDelayed(mResetTask, 0);
                mHandler.postDelayed(mResetTitleTask, 160);
            }
        } else {
            resetTitle();
        }
    }

    /**
     * A static callback registered once per process and pointed at whichever view is currently
     * resumed. While no view is attached, for example between onPause and onResume, resets are
     * ignored.
     */
    private static class MyLockoutResetCallback extends FingerprintManager.LockoutResetCallback {
        private AppLockView mAppLockView;

        @Override
        public void onLockoutReset(int sensorId) {
            if (mAppLockView != null) {
                mAppLockView.mInFingerprintLockoutMode = false;
                mAppLockView.resetTitle();
                mAppLockView.mRetryCount = 0;
                mAppLockView.mHandler.removeCallbacks(mAppLockView.mResetTask);
                // Starts a new registration at once and with a fresh retry budget, since
                // fingerprint can be used again.
                mAppLockView.mHandler.postDelayed(mAppLockView.mResetTask, 0);
            }
        }

        public void setAppLockView(AppLockView appLockView) {
            mAppLockView = appLockView;
        }
    }

    /**
     * Shakes the view sideways by ±25 px over 400 ms, with keyframes at fractions 0.1 to 0.9, and
     * ends at 0. The header text and color are set when the shake starts unless either argument is
     * -1. The end listener clears the entry and releases mShakeAnim, which lets resetTitle and
     * touches work again.
     */
    private void playShakeAnimation(final View view, final int startString, final int startColor) {
        final Property<View, Float> translationX = View.TRANSLATION_X;
        Keyframe k0 = Keyframe.ofFloat(0f, 0f);
        Keyframe k1 = Keyframe.ofFloat(0.1f, -25);
        Keyframe k2 = Keyframe.ofFloat(0.26f, 25);
        Keyframe k3 = Keyframe.ofFloat(0.42f, -25);
        Keyframe k4 = Keyframe.ofFloat(0.58f, 25);
        Keyframe k5 = Keyframe.ofFloat(0.74f, -25);
        Keyframe k6 = Keyframe.ofFloat(0.9f, 25);
        Keyframe k7 = Keyframe.ofFloat(1f, 0f);
        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.
                ofKeyframe(translationX, k0, k1, k2, k3, k4, k5, k6, k7);
        // Cancelling first stops an earlier shake from moving its view further; that view's cancel
        // listener puts its translation back to 0.
        if(mShakeAnim != null) {
            mShakeAnim.cancel();
        }
        mShakeAnim = ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX);
        mShakeAnim.setDuration(400);
        mShakeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startString != -1 && startColor != -1) {
                    mHeaderText.setTextColor(startColor);
                    mHeaderText.setText(startString);
                }
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                updateInputArea(0, true);
                view.setTranslationX(0f);
                mPasswordEntry.setText("");
                mShakeAnim = null;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setTranslationX(0f);
            }
        });
        mShakeAnim.start();
    }

    /**
     * Marks whether the next resume comes from an activity launch.
     */
    public void setCallFromLaunch(boolean value) {
        this.mCalledFromLaunch = value;
    }

    /**
     * Filled in by the host. onPasswordCheck must be answered by calling onPasswordSuccessed or
     * onPasswordFailed, because touches stay blocked until then.
     */
    public interface CheckPassWordCallBack {
        public void onPasswordCheck(String password);
        public void onClickForgotBtn();
        public void onCancel();
        public void onFingerprintUnLock();
    }

    /**
     * Clears the stored failure count, deadline and timeout for user 0, so the next resetTitle
     * starts no countdown.
     */
    public static void resetAppLockViewProfile() {
        setLockoutFailedTimes(0, 0);
        setLong(LOCKOUT_ATTEMPT_DEADLINE, 0, 0);
        setLong(LOCKOUT_ATTEMPT_TIMEOUT_MS, 0,
                0);
    }
}
