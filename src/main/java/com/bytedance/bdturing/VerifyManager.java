/*
 * Keeps one process-wide config and routes every verification through show, which builds a
 * VerifyDialog, records it as the one on screen and clears that record on dismiss. init must run
 * first, or showVerifyDialog and verify fail with ERROR_NOT_READY. Only showVerifyDialog builds
 * the page address itself and checks for a dialog already on screen; openPage, verify and
 * startVerify take a prepared request and skip the busy check.
 */
package com.bytedance.bdturing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.bdturing.ttnet.TtNetRequests;
import com.bytedance.bdturing.twiceverify.TwiceVerifyManager;

import unnamed.PageRequest;
import unnamed.ScreenUtils;
import unnamed.VerifyParams;

/**
 * Entry point of the captcha SDK: holds the app's config (init) and shows the verify dialogs; the
 * result of each goes to the caller's JsonResultListener.
 */
public class VerifyManager {
    /** The captcha page (VerifyParams.getUrl); BOE is the test region. */
    static final String VERIFY_URL = "https://verify.captcha.example/view";
    static final String VERIFY_URL_BOE = "https://verify-boe.captcha.example/view";
    /** onFailure code when the SDK has no config or no activity to show over. */
    public static final int ERROR_NOT_READY = 1;
    /** onFailure code when another verification is on screen. */
    public static final int ERROR_BUSY = 2;

    /**
     * Created eagerly with the class, so getInstance needs no lock.
     */
    private static final VerifyManager INSTANCE = new VerifyManager();
    /**
     * volatile so a config set by init on one thread is seen by the others; readers copy it to a
     * local once so one call works with a single config.
     */
    private volatile BdTuringConfig config;
    /** Whether responses asking for verification ("bdturing-verify") reach the captcha. */
    private static boolean verifyRuleRegistered;
    /** The dialog on screen, until it is dismissed. */
    private VerifyDialog showing;

    public static VerifyManager getInstance() {
        return INSTANCE;
    }

    /**
     * config must be non-null, as its twice-verify dependency is read at once. Calling init again
     * swaps the config, but the static flag, set under the class lock, keeps the network
     * interceptor from being registered twice in the process.
     */
    public VerifyManager init(BdTuringConfig config) {
        this.config = config;
        synchronized (VerifyManager.class) {
            if (!verifyRuleRegistered) {
                verifyRuleRegistered = true;
                TtNetRequests.registerVerifyInterceptor();
            }
        }
        TwiceVerifyManager.getInstance().setHandler(config.getTwiceVerifyDepend());
        VerifyWorkerThread.getInstance().start2();
        return this;
    }

    public BdTuringConfig getConfig() {
        return config;
    }

    /** The config as the captcha settings fetch reads it (TuringInitializer). */
    public BdTuringConfig getSettings() {
        // Returns the same object as getConfig.
        return config;
    }

    public boolean isEnabled() {
        return config != null;
    }

    /** Shows the captcha page of this verify type over the activity; one verification at a time. */
    public void showVerifyDialog(Activity activity, int type, JsonResultListener listener) {
        BdTuringConfig current = config;
        // A missing config, a missing activity or one already finishing is reported before the
        // busy check; both failures reach the listener synchronously with null data.
        if (current == null || activity == null || activity.isFinishing()) {
            listener.onFailure(ERROR_NOT_READY, null);
            return;
        }
        if (showing != null && showing.isShowing()) {
            listener.onFailure(ERROR_BUSY, null);
            return;
        }
        // Example: region REGION_BOE and type 3 pick the BOE page and append aid, did, iid,
        // type=3, lang and region, each value encoded by Uri.Builder.
        String url = Uri.parse(current.getRegion() == BdTuringConfig.Region.REGION_BOE ? VERIFY_URL_BOE : VERIFY_URL)
                .buildUpon()
                .appendQueryParameter("aid", current.getAppId())
                .appendQueryParameter("did", current.getDeviceId())
                .appendQueryParameter("iid", current.getInstallId())
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("lang", current.getLocale())
                .appendQueryParameter("region", current.getRegion().getName())
                .build().toString();
        show(new VerifyParams(activity, type, url), listener);
    }

    /** A further page the captcha page opens. */
    public void openPage(Context context, PageRequest request, JsonResultListener listener) {
        // The activity comes from the context through ScreenUtils; no ready or busy check is made
        // here.
        request.setActivity(ScreenUtils.getActivity(context));
        show(request, listener);
    }

    /**
     * A verification a server response asked for (the page named in its "bdturing-verify" header),
     * shown over the activity in front.
     */
    public void verify(String appId, final PageRequest request, final JsonResultListener listener) {
        BdTuringConfig current = config;
        // The activity is the one the config holds, not one passed in; without it the listener
        // fails at once on the calling thread.
        request.setActivity(current == null ? null : current.getActivity());
        if (request.getActivity() == null) {
            listener.onFailure(ERROR_NOT_READY, null);
            return;
        }
        // The dialog is created and shown on the main thread, so callers may be on any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(request, listener);
            }
        });
    }

    public void startVerify(Activity activity, PageRequest request, JsonResultListener listener) {
        request.setActivity(activity);
        show(request, listener);
    }

    private void show(VerifyParams params, JsonResultListener listener) {
        final VerifyDialog dialog = new VerifyDialog(params, listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only the dialog still recorded is cleared, so dismissing an older dialog does
                // not erase a newer one shown after it.
                if (showing == dialog) {
                    showing = null;
                }
            }
        });
        showing = dialog;
        dialog.show();
    }
}
