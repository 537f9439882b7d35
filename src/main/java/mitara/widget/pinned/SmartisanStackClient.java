/*
 * Keeps one recent task pinned in a separate stack run by SmartisanStackService. It stores the
 * task's id, component and user in Settings.Global so a new instance of this class can restore the
 * pin. Service events arrive through a registered listener and are re-posted onto the handler
 * thread. There they drive a small state machine (IDLE, OPEN, NEW_TASK, WRONG_EXIT) and show,
 * switch or remove the two cover windows. Moves of the pinned task go through one shared Runnable,
 * which is cancelled with removeCallbacks before each post, and exitSmatisanStack is the only
 * place that tells the service to leave the stack.
 */
package mitara.widget.pinned;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ISmartisanStackListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.internal.R;

import java.util.ArrayList;
import java.util.List;

import mitara.api.ToastSmt;
import mitara.app.PackageUtils;

public class SmartisanStackClient {
    private Context mContext;
    private Handler mHandler;
    /**
     * Screen size fixed at construction and exposed to other code through getScreenWidth and
     * getScreenHeight.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    private CallBack mCallBack;
    /**
     * Pinned component as "package/class"; this class keeps it non-null, and an empty value means
     * nothing is pinned.
     */
    public String mPinnedTaskComponent = "";
    /**
     * Persistent id of the pinned task, matched against RecentTaskInfo.persistentId; -1 means no
     * pin and makes moveTaskToSmatisanStack return early.
     */
    private int mPinnedTaskID = -1;
    /**
     * User the pinned app belongs to; any value other than USER_OWNER makes checkApkExist look the
     * package up in the USER_DOPPELGANGER package list.
     */
    private int mPinnedTaskUserID = UserHandle.USER_OWNER;
    /**
     * Last failure toast, cancelled before a new one is shown so messages do not queue up.
     */
    private Toast mToast;
    private SmartisanStackCover mSmartisanStackCover;
    private SmartisanStackCoverBackground mSmartisanStackCoverBackground;

    /**
     * True from a successful move or pinned click until exitSmatisanStack; it gates the service
     * exit call, setSmatisanStackY and new delayed moves.
     */
    private boolean mHasOpen;
    /**
     * Package set through setUnlockApp; when it matches the pinned package on exit, the exit
     * animation becomes EXIT_ANIM_TYPE_UNLOCK_APP and the value is cleared.
     */
    private String mUnLockApp;

    public static final int USER_OWNER = UserHandle.USER_OWNER;
    /**
     * User id whose installed packages getFakeApps lists when a pin belongs to a non-owner user.
     */
    public static final int USER_DOPPELGANGER = 10;
    public static final String EXTRA_HAD_CHOOSE = "com.mitara.doppelganger.had_choose";

    /**
     * Event codes delivered through the service listener; onCallback acts on the codes it compares
     * against and does nothing for any other code.
     */
    private static final int SMARTISAN_SATCK_OPEN_MSG = 3001;
    private static final int SMARTISAN_SATCK_EXIT_MSG = 3002;
    private static final int SMARTISAN_SATCK_WRONG_EXIT_MSG = 3003;
    private static final int SMARTISAN_SATCK_NEW_TASK_MSG = 3004;
    private static final int SMARTISAN_SATCK_NEW_TASK_RMOVED_MSG = 3005;
    private static final int SMARTISAN_SATCK_PINNED_CLICK_MSG = 3006;
    private static final int SMARTISAN_SATCK_NAIL_DOWN_MSG = 3007;
    private static final int SMARTISAN_SATCK_EXIT_AND_INVISBLE = 3008;
    private static final int SMARTISAN_SATCK_PINNED_FAILED = 3010;
    private static final int SMARTISAN_SATCK_PINNED_CHECK = 3011;
    private static final int SMARTISAN_SATCK_PINNED_CLEAR = 3012;
    private static int MAX_RECENT_TASKS = 100;

    /**
     * Animation types handed to SmartisanStackService.exitSmatisanStack.
     */
    public static final int EXIT_ANIM_TYPE_NONE = 0;
    public static final int EXIT_ANIM_TYPE_ALPHA = 1;
    public static final int EXIT_ANIM_TYPE_UNLOCK = 2;
    public static final int EXIT_ANIM_TYPE_UNLOCK_APP = 3;

    /**
     * OPEN follows a successful move or a pinned click, NEW_TASK and the return to OPEN follow the
     * service's new-task events, and WRONG_EXIT follows a wrong-exit event while the app still
     * exists; other exits return to IDLE.
     */
    public static enum STACK_STATE {
        IDLE,
        OPEN,
        WRONG_EXIT,
        NEW_TASK
    };
    private STACK_STATE mStackState;

    /**
     * Hooks into the owner; onUserActivityTimeoutChanged fires when the stack opens and when
     * exitSmatisanStack clears mHasOpen.
     */
    public interface CallBack {
        void dismissKeyguard();
        void setProximityNearToast(boolean isNearToast);
        void policyHideDoubleHomeAlert(boolean hide);
        void onUserActivityTimeoutChanged();
        void onPinnedClick();
    }

    /**
     * The Handler binds to the constructing thread's looper, so every posted service event runs
     * there after the constructor returns, by which time the pin has been restored from Settings
     * below.
     */
    public SmartisanStackClient(Context context, int srceenWidth, int screenHeight, CallBack callBack) {
        mContext = context;
        mHandler = new Handler();
        mScreenWidth = srceenWidth;
        mScreenHeight = screenHeight;
        mCallBack = callBack;
        mStackState = STACK_STATE.IDLE;

        try {
            // A RemoteException from registration is swallowed; the pin is still restored, but no
            // events will arrive.
            SmartisanStackService.registerSmartisanStackListener(new ISmartisanStackListener.Stub() {
                @Override
                public void onCallback(final int msg, final String msgString) {
                    // Events come in on a binder thread; posting them keeps every state change on
                    // the handler thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (msg == SMARTISAN_SATCK_OPEN_MSG) {
                                // The open event only refreshes the pinned id, component and user;
                                // state and covers are left as they are.
                                prasePinnedTaskInfo(msgString);
                            } else if (msg == SMARTISAN_SATCK_WRONG_EXIT_MSG) {
                                // Wrong-exit only matters while the stack is in use. If the pinned
                                // app is still installed, the state becomes WRONG_EXIT and the
                                // cover switches to mode 1. The alpha exit leaves the covers up,
                                // and exitSmatisanStack keeps WRONG_EXIT because openKeyguard is
                                // false, so a later moveTaskToSmatisanStack shows the cover again
                                // instead of moving the task.
                                if (mStackState == STACK_STATE.OPEN || mStackState == STACK_STATE.NEW_TASK) {
                                    if (checkApkExist(mContext, mPinnedTaskComponent, mPinnedTaskUserID)) {
                                        mStackState = STACK_STATE.WRONG_EXIT;
                                        if (mSmartisanStackCover != null) {
                                            mSmartisanStackCover.setShowMode(1);
                                        }
                                        try {
                                            SmartisanStackService.unbindCoverFromSmatisanStack();
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        exitSmatisanStack(true, EXIT_ANIM_TYPE_NONE, false);
                                    } else {
                                        // The app is gone. The position call comes while the state
                                        // is still OPEN or NEW_TASK so the guard in
                                        // setSmatisanStackY lets it through; then the exit removes
                                        // the covers and reset clears the stored pin.
                                        setSmatisanStackY(-1920.0F);
                                        mStackState = STACK_STATE.IDLE;
                                        exitSmatisanStack(false, EXIT_ANIM_TYPE_NONE, false);
                                        reset();
                                    }
                                }
                            } else if (msg == SMARTISAN_SATCK_NEW_TASK_MSG) {
                                // A new task over an open stack cancels any pending move and puts
                                // the cover in mode 2; the removed event below restores OPEN and
                                // mode 0.
                                if (mStackState == STACK_STATE.OPEN) {
                                    mStackState = STACK_STATE.NEW_TASK;
                                    mHandler.removeCallbacks(mMoveTaskToSmatisanStackTask);
                                    if (mSmartisanStackCover != null) {
                                        mSmartisanStackCover.setShowMode(2);
                                    }
                                }
                            } else if (msg == SMARTISAN_SATCK_NEW_TASK_RMOVED_MSG) {
                                if (mStackState == STACK_STATE.NEW_TASK) {
                                    mStackState = STACK_STATE.OPEN;
                                    mHandler.removeCallbacks(mMoveTaskToSmatisanStackTask);
                                    if (mSmartisanStackCover != null) {
                                        mSmartisanStackCover.setShowMode(0);
                                    }
                                }
                            } else if (msg == SMARTISAN_SATCK_PINNED_CLICK_MSG) {
                                // A click on the pinned task opens the stack directly. The pending
                                // move and the confirm dialog are dropped, the pin is re-read from
                                // msgString, and the covers are rebuilt from scratch in mode 0
                                // without a fade. mHasOpen is set before setSmatisanStackY(0) so
                                // its guard passes.
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                mHandler.removeCallbacks(mMoveTaskToSmatisanStackTask);
                                prasePinnedTaskInfo(msgString);
                                mStackState = STACK_STATE.OPEN;
                                mHasOpen = true;
                                removeCover();
                                createOrUpdateCover(0, false);
                                setSmatisanStackY(0);
                                mCallBack.onUserActivityTimeoutChanged();
                                mCallBack.onPinnedClick();
                            } else if (msg == SMARTISAN_SATCK_NAIL_DOWN_MSG) {
                                if (mSmartisanStackCover != null) {
                                    mSmartisanStackCover.nailDown();
                                }
                            } else if (msg == SMARTISAN_SATCK_PINNED_FAILED) {
                                // The reason string picks a specific message; any other reason
                                // keeps the generic pinned_failed text.
                                String toastText = mContext.getResources().getString(R.string.pinned_failed);
                                if ("focus_task_changed".equals(msgString)) {
                                    toastText = mContext.getResources().getString(R.string.pinned_failed_changed);
                                } else if ("focus_task_is_invalid".equals(msgString)) {
                                    toastText = mContext.getResources().getString(R.string.pinned_failed_invalid);
                                } else if ("in_pc_mode".equals(msgString)) {
                                    toastText = mContext.getResources().getString(R.string.pinned_failed_in_pc_mode);
                                }
                                if (mToast != null) {
                                    mToast.cancel();
                                }
                                mToast = ToastSmt.getInstance().makeText(mContext, toastText,
                                        Toast.LENGTH_SHORT, 2010);
                                mToast.show();
                            } else if (msg == SMARTISAN_SATCK_PINNED_CHECK) {
                                // Here msgString is a package name whose label fills the body;
                                // pressing OK in the dialog asks the service to pin the current
                                // task.
                                String title = mContext.getResources().getString(R.string.pinned_checked_title);
                                String body = String.format(mContext.getResources().getString(R.string.pinned_checked_body),
                                        getAppName(mContext, msgString));
                                showDialog(title, body);
                            } else if (msg == SMARTISAN_SATCK_PINNED_CLEAR) {
                                // Clears the pin in memory and in Settings, but unlike reset it
                                // leaves the state and covers untouched.
                                mPinnedTaskID = -1;
                                mPinnedTaskComponent = "";
                                mPinnedTaskUserID = UserHandle.USER_OWNER;
                                Settings.Global.putInt(mContext.getContentResolver(),
                                        "PINNED_TASK_ID", mPinnedTaskID);
                                Settings.Global.putString(mContext.getContentResolver(),
                                        "PINNED_TASK_COMPONENT", mPinnedTaskComponent);
                                Settings.Global.putInt(mContext.getContentResolver(),
                                        "PINNED_TASK_USER_ID", mPinnedTaskUserID);
                            }
                        }
                    });

                }

                @Override
                public void onCallbackImmediately(int msg, String msgString) {
                }
            });
        } catch (RemoteException e) {
        }

        // Restores the pin written earlier; missing settings fall back to no pin.
        mPinnedTaskComponent = Settings.Global.getString(mContext.getContentResolver(),
                "PINNED_TASK_COMPONENT");
        if (mPinnedTaskComponent == null) {
            mPinnedTaskComponent = "";
        }
        mPinnedTaskID = Settings.Global.getInt(mContext.getContentResolver(), "PINNED_TASK_ID", -1);
        mPinnedTaskUserID = Settings.Global.getInt(mContext.getContentResolver(),
                "PINNED_TASK_USER_ID", UserHandle.USER_OWNER);
    }

    /**
     * Takes the package from "package/class" and requires at least one character after the slash.
     * For example, "com.a/.B" gives separator 5 and length 8, so the package is "com.a", while
     * "com.a/" returns false. Owner pins are checked with getApplicationInfo and
     * GET_UNINSTALLED_PACKAGES, and other users through the USER_DOPPELGANGER package list.
     */
    private static boolean checkApkExist(Context context, String component, int userID) {
        if (TextUtils.isEmpty(component)) {
            return false;
        }
        int separator = component.indexOf('/');
        if (separator >= 0 && separator + 1 < component.length()) {
            String packageName = component.substring(0, separator);
            if (userID == USER_OWNER) {
                try {
                    context.getPackageManager().getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            } else {
                return getFakeApps(context).contains(packageName);
            }
        }
        return false;
    }

    /**
     * Both cover windows are created lazily, reused while they exist and always shown with the
     * same mode and alpha flag; removeCover nulls them, so the next call builds fresh ones.
     */
    private void createOrUpdateCover(int showmode, boolean alpha) {
        if (mSmartisanStackCover == null) {
            mSmartisanStackCover = new SmartisanStackCover(mContext, this);
        }
        mSmartisanStackCover.show(showmode, alpha);

        if (mSmartisanStackCoverBackground == null) {
            mSmartisanStackCoverBackground = new SmartisanStackCoverBackground(mContext, this);
        }
        mSmartisanStackCoverBackground.show(showmode, alpha);
    }

    /**
     * Confirmation dialog from showDialog; it is dismissed when the stack opens or when a new
     * dialog replaces it.
     */
    private Dialog mDialog;

    /**
     * Label of an installed package, or null when the package is not found.
     */
    private static String getAppName(Context context, String pckName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    pckName, 0);
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Package names installed for USER_DOPPELGANGER, read through PackageUtils; a null package
     * list yields an empty result.
     */
    private static List<String> getFakeApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = PackageUtils.getInstalledPackages(pm, 0, USER_DOPPELGANGER);
        final List<String> result = new ArrayList<String>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                result.add(packages.get(i).packageName);
            }
        }
        return result;
    }

    /**
     * Package part of mPinnedTaskComponent by the same slash rule as checkApkExist, or null when
     * there is no usable component.
     */
    private String getPinnedPackage() {
        if (TextUtils.isEmpty(mPinnedTaskComponent)) {
            return null;
        }
        int separator = mPinnedTaskComponent.indexOf('/');
        if (separator >= 0 && separator + 1 < mPinnedTaskComponent.length()) {
            return mPinnedTaskComponent.substring(0, separator);
        }
        return null;
    }

    /**
     * Scans up to MAX_RECENT_TASKS recent tasks, skipping unavailable ones, for the one whose
     * persistentId equals mPinnedTaskID; returns null if it is not among them.
     */
    private ActivityManager.RecentTaskInfo getPinnedTaskInfo() {
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(MAX_RECENT_TASKS,
                ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        int numTasks = recentTasks.size();
        for (int i = 0; i < numTasks; i++) {
            ActivityManager.RecentTaskInfo info = recentTasks.get(i);
            if (mPinnedTaskID == info.persistentId) {
                return info;
            }
        }
        return null;
    }

    /**
     * Pocket flag set by setInPocketFlag; changing it makes the cover update its layout.
     */
    protected boolean mInPocket;

    /**
     * Cancels a pending move and tears down both covers.
     */
    protected void afterClickDeleteBtn() {
        mHandler.removeCallbacks(mMoveTaskToSmatisanStackTask);
        removeCover();
    }

    protected void dismissKeyguard() {
        mCallBack.dismissKeyguard();
    }

    /**
     * The only path to the service exit. The state falls to IDLE unless it is WRONG_EXIT and
     * openKeyguard is false; keeping WRONG_EXIT lets moveTaskToSmatisanStack later show the cover
     * again. With needAlphaAnim false the covers are removed at once; otherwise they are left in
     * place. The service hears of the exit only while mHasOpen is true, so a repeated call sends
     * nothing more.
     */
    public void exitSmatisanStack(boolean needAlphaAnim, int animType, boolean openKeyguard) {
        mHandler.removeCallbacks(mMoveTaskToSmatisanStackTask);

        if (mStackState != STACK_STATE.WRONG_EXIT || openKeyguard) {
            mStackState = STACK_STATE.IDLE;
        }

        if (!needAlphaAnim) {
            removeCover();
        }

        // mUnLockApp is compared with the package part of the pin, and on a match it overrides the
        // requested animation.
        if (mUnLockApp != null && mUnLockApp.equals(getPinnedPackage())) {
            animType = SmartisanStackClient.EXIT_ANIM_TYPE_UNLOCK_APP;
            mUnLockApp = null;
        }

        if (mHasOpen) {
            try {
                SmartisanStackService.exitSmatisanStack(animType);
            } catch (RemoteException e) {
            }

            mHasOpen = false;
            mCallBack.onUserActivityTimeoutChanged();
        }
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected void hideProximityNearToast() {
        mCallBack.setProximityNearToast(false);
    }

    /**
     * Reflects only the foreground cover, not the background one.
     */
    public boolean isShowing() {
        return (mSmartisanStackCover != null && mSmartisanStackCover.isShowing());
    }

    /**
     * Schedules a move of the pinned task unless the stack is already open. Removing first means
     * repeated calls restart the delay instead of queuing several runs: in portrait, two calls 100
     * ms apart give one move 150 ms after the second call.
     */
    public void moveTaskToSmatisanStackChecked() {
        mHandler.removeCallbacks(mMoveTaskToSmatisanStackTask);
        if (!mHasOpen) {
            // landscape waits longer before the task is moved
            long delay = mContext.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE ? 1200 : 150;
            mHandler.postDelayed(mMoveTaskToSmatisanStackTask, delay);
        }
    }

    /**
     * Deleting the pin clears it in memory and in Settings, then unbinds the cover and exits with
     * needAlphaAnim true, so exitSmatisanStack leaves the covers in place. The state is set to
     * IDLE first, so the exit cannot keep WRONG_EXIT.
     */
    protected void onClickDeleteBtn() {
        mHandler.removeCallbacks(mMoveTaskToSmatisanStackTask);

        if (mSmartisanStackCoverBackground != null) {
            mSmartisanStackCoverBackground.onClickDeleteBtn();
        }

        mPinnedTaskID = -1;
        mPinnedTaskComponent = "";
        mPinnedTaskUserID = UserHandle.USER_OWNER;
        Settings.Global.putInt(mContext.getContentResolver(), "PINNED_TASK_ID", mPinnedTaskID);
        Settings.Global.putString(mContext.getContentResolver(), "PINNED_TASK_COMPONENT", mPinnedTaskComponent);
        Settings.Global.putInt(mContext.getContentResolver(), "PINNED_TASK_USER_ID", mPinnedTaskUserID);

        mStackState = STACK_STATE.IDLE;

        try {
            SmartisanStackService.unbindCoverFromSmatisanStack();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        exitSmatisanStack(true, EXIT_ANIM_TYPE_NONE, false);
    }

    /**
     * Only forwards the reset to the service; a RemoteException is ignored.
     */
    protected void onClickResetBtn() {
        try {
            SmartisanStackService.resetWhenNewTask();
        } catch (RemoteException e) {
        }
    }

    /**
     * Forcing IDLE before posting makes moveTaskToSmatisanStack attempt a real move instead of the
     * WRONG_EXIT branch, which only shows the cover again.
     */
    protected void onClickRestartBtn() {
        mStackState = STACK_STATE.IDLE;
        mHandler.removeCallbacks(mMoveTaskToSmatisanStackTask);
        mHandler.post(mMoveTaskToSmatisanStackTask);
    }

    /**
     * The position call runs before the state drops to IDLE, so its guard can still pass through
     * NEW_TASK or WRONG_EXIT. The exit then removes the covers, while the stored pin stays for a
     * later move.
     */
    public void onUnLockWithFingerprint() {
        setSmatisanStackY(-1920.0F);
        mStackState = STACK_STATE.IDLE;
        exitSmatisanStack(false, EXIT_ANIM_TYPE_NONE, false);
    }

    protected void policyHideDoubleHomeAlert(boolean hide) {
        mCallBack.policyHideDoubleHomeAlert(hide);
    }

    /**
     * Returns the service's screenshot of the stack, or null on RemoteException.
     */
    protected Bitmap screenShot() {
        Bitmap bitmap;
        try {
            bitmap = SmartisanStackService.screenShotSmatisanStack();
            return bitmap;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setInPocketFlag(boolean inPocket) {
        mInPocket = inPocket;
        if (mSmartisanStackCover != null) {
            mSmartisanStackCover.updateViewLayout();
        }
    }

    /**
     * Forwarded only while the stack is open or in NEW_TASK or WRONG_EXIT; in any other case the
     * call is dropped.
     */
    public void setSmatisanStackY(float y) {
        if (!mHasOpen && mStackState != STACK_STATE.NEW_TASK && mStackState != STACK_STATE.WRONG_EXIT) {
            return;
        }
        try {
            SmartisanStackService.setSmatisanStackY(y);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stored here; exitSmatisanStack compares it with the pinned package.
     */
    public void setUnlockApp(String component) {
        mUnLockApp = component;
    }

    protected void showProximityNearToast() {
        mCallBack.setProximityNearToast(true);
    }

    /**
     * One shared instance, so each removeCallbacks in this class cancels the pending move no
     * matter which method posted it.
     */
    public Runnable mMoveTaskToSmatisanStackTask = new Runnable() {
        @Override
        public void run() {
            moveTaskToSmatisanStack();
        }
    };

    /**
     * In WRONG_EXIT the task is not moved: the cover is shown again in mode 1 with a fade if the
     * app still exists, and otherwise the pin is cleared. Outside that state, a move needs IDLE
     * and a stored task id that is still in the recent list.
     */
    private void moveTaskToSmatisanStack() {
        if (mStackState == STACK_STATE.WRONG_EXIT) {
            if (checkApkExist(mContext, mPinnedTaskComponent, mPinnedTaskUserID)) {
                createOrUpdateCover(1, true);
            } else {
                reset();
            }
            return;
        }

        if (mStackState != STACK_STATE.IDLE) {
            return;
        }

        if (mPinnedTaskID == -1) {
            return;
        }

        boolean moved = false;
        ActivityManager.RecentTaskInfo info;
        if ((info = getPinnedTaskInfo()) != null) {
            try {
                moved = SmartisanStackService.moveTaskToSmatisanStack(info.persistentId);
            } catch (RemoteException | IllegalArgumentException e) {
                reset();
            }
            if (moved) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mUnLockApp = null;
                // mHasOpen must be true before setSmatisanStackY(0), whose guard would otherwise
                // drop the call in OPEN.
                mStackState = STACK_STATE.OPEN;
                mHasOpen = true;
                createOrUpdateCover(0, true);
                mCallBack.onUserActivityTimeoutChanged();
                setSmatisanStackY(0);
            }
        }
    }

    /**
     * Parses "taskId:component[:userId]". For example, "42:com.a/.B:10" gives task 42, component
     * "com.a/.B" and user 10; without a third part the user is USER_OWNER. An empty string sets
     * all three to -1, "" and USER_OWNER. Each value is written to Settings.Global only when it
     * differs from the current one.
     */
    private void prasePinnedTaskInfo(String msgString) {
        String taskComponent = "";
        int userID = UserHandle.USER_OWNER;
        int taskID = -1;
        if (!TextUtils.isEmpty(msgString)) {
            String[] strings = msgString.split(":");
            taskID = Integer.parseInt(strings[0]);
            taskComponent = strings[1];

            if (strings.length > 2) {
                userID = Integer.parseInt(strings[2]);
            }
        }

        if (taskID != mPinnedTaskID) {
            mPinnedTaskID = taskID;
            Settings.Global.putInt(mContext.getContentResolver(), "PINNED_TASK_ID", mPinnedTaskID);
        }

        if (!mPinnedTaskComponent.equals(taskComponent)) {
            mPinnedTaskComponent = taskComponent;
            Settings.Global.putString(mContext.getContentResolver(), "PINNED_TASK_COMPONENT", mPinnedTaskComponent);
        }

        if (userID != mPinnedTaskUserID) {
            mPinnedTaskUserID = userID;
            Settings.Global.putInt(mContext.getContentResolver(), "PINNED_TASK_USER_ID", mPinnedTaskUserID);
        }
    }

    /**
     * Cancels and drops both cover windows; a cover that is already null is skipped.
     */
    private void removeCover() {
        if (mSmartisanStackCover != null) {
            mSmartisanStackCover.cancel();
            mSmartisanStackCover = null;
        }
        if (mSmartisanStackCoverBackground != null) {
            mSmartisanStackCoverBackground.cancel();
            mSmartisanStackCoverBackground = null;
        }
    }

    /**
     * Full clear: IDLE, no pin in memory or in Settings, and no covers; mHasOpen is left
     * unchanged.
     */
    private void reset() {
        mStackState = STACK_STATE.IDLE;
        mPinnedTaskID = -1;
        mPinnedTaskComponent = "";
        mPinnedTaskUserID = UserHandle.USER_OWNER;
        Settings.Global.putInt(mContext.getContentResolver(),
                "PINNED_TASK_ID", mPinnedTaskID);
        Settings.Global.putString(mContext.getContentResolver(),
                "PINNED_TASK_COMPONENT", mPinnedTaskComponent);
        Settings.Global.putInt(mContext.getContentResolver(),
                "PINNED_TASK_USER_ID", mPinnedTaskUserID);
        removeCover();
    }

    /**
     * Any dialog already showing is replaced. Cancel does nothing, and OK asks the service to pin
     * the current task.
     */
    private void showDialog(String title, String body) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        View view = View.inflate(mContext, R.layout.pinned_dialog_view, null);
        ((TextView) view.findViewById(R.id.pinned_dialog_body)).setText(body);
        mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            SmartisanStackService.checkedPinningCurrentTask();
                        } catch (RemoteException e) {
                        }
                    }
                })
                .create();
        // The system-alert window type lets the dialog appear without an activity window.
        mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDialog.show();
    }
}
