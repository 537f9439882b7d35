/*
 * Shows an update prompt with an animated rocket, release notes, a version label and cancel,
 * ignore and install buttons. onCreate binds the views, then runs the scale-in entry animation,
 * the looping rocket animation and setupContent, in that order. The content comes from
 * UpdateController, with UpdateManager2 and a bundled string as fallbacks. Each button reports the
 * choice to the controller and closes the dialog through playExitAnimation; install also launches
 * an install intent for the downloaded file. Callers open the dialog through
 * UpdateDialogHost.showDialog, which shows it and then passes the priority to the controller.
 */
package com.ss.android.update;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bytedance.common.utility.ViewUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.news.common.service.manager.ServiceManager2;

import java.io.File;

public class AlphaUpdateInstallDialog extends Dialog implements WeakHandler.IHandler, UpdateDialogHost {
    protected ImageView cancelButton;
    protected TextView titleText;
    protected LinearLayout contentLayout;
    protected TextView versionText;
    protected LottieAnimationView rocketAnimation;
    protected TextView installButton;
    protected TextView ignoreButton;
    /**
     * Set once the rocket animation has finished its first full pass and been narrowed to its
     * looping range, so that narrowing happens only once.
     */
    protected boolean loopStarted;
    protected Handler handler;
    protected Context context;
    private View rootView;
    private UpdateController updateManager;
    private IUpdateConfig updateConfig;

    public AlphaUpdateInstallDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads the controller and fills the content rows, version label and button handlers; it needs
     * the views bound in onCreate. If UpdateController.getInstance() returns null, it returns
     * before any text is filled or any listener is set.
     */
    protected void setupContent() {
        updateConfig = ServiceManager2.getService(IUpdateConfig.class);
        updateManager = UpdateController.getInstance();
        if (updateManager == null) {
            return;
        }
        // Text source order: controller description, then the update description, then the
        // bundled default string.
        String[] tips = null;
        if (!TextUtils.isEmpty(updateManager.getDescription())) {
            tips = updateManager.getDescription().split("\n");
        } else if (!TextUtils.isEmpty(UpdateManager2.getInstance().getUpdateDescription())) {
            tips = UpdateManager2.getInstance().getUpdateDescription().split("\n");
        } else {
            tips = context.getResources().getString(R.string.label_update_open_desc).split("\n");
        }
        // Blank lines are skipped, so a description such as "A\n\nB" splits into three parts but
        // adds only two rows.
        for (String tip : tips) {
            if (!TextUtils.isEmpty(tip)) {
                UpdateContentLinearLayout contentRoot = new UpdateContentLinearLayout(context);
                contentRoot.setDescription(tip);
                contentLayout.addView(contentRoot);
            }
        }

        String version = updateManager.getVersionText();
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(version);
            ViewUtils.setVisibilityIfChanged(versionText, View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // when no version is given.
            ViewUtils.setVisibilityIfChanged(versionText, View.INVISIBLE);
        }

        // Cancel reports to the controller and increments the show count before closing; ignore,
        // below, does not increment the count.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateManager.onCancelClicked();
                UpdateManager2.getInstance().incrementShowCount();
                playExitAnimation();
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateManager.onIgnoreClicked();
                playExitAnimation();
            }
        });

        // Install reports the click, then fetches the downloaded file before calling
        // resetDownloadState. If no file is returned, no intent is sent and the dialog simply
        // closes.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateManager.onInstallClicked();
                File destinationFile = updateManager.getDownloadedFile();
                updateManager.resetDownloadState();
                if (destinationFile != null) {
                    updateManager.markInstallStarted();
                    // If building or starting the install intent throws, error code 10 is logged
                    // with the message, and the show count is not incremented for this attempt.
                    try {
                        Intent intent = ApkInstallUtils.createInstallIntent(getContext(), destinationFile);
                        getContext().startActivity(intent);
                        EventLogger.logEvent(9);
                        UpdateManager2.getInstance().incrementShowCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventLogger.logError(10, e.getMessage());
                    }
                }

                playExitAnimation();
            }
        });
    }

    /**
     * On first display, show() runs onCreate, which assigns updateManager in setupContent before
     * it is used on the next line.
     */
    @Override
    public void showDialog(int priority) {
        show();
        updateManager.onDialogShown(priority);
    }

    /**
     * Loads the rocket animation from the upgrade.json asset and plays it with infinite repeats.
     * The first pass runs over the whole timeline; after that the update listener narrows it to
     * its last two thirds.
     */
    protected void setupAnimation() {
        String fileName = "upgrade.json";
        rocketAnimation.setAnimation(fileName);
        rocketAnimation.playAnimation();
        rocketAnimation.setRepeatCount(LottieDrawable.INFINITE);
        rocketAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // When the first pass reaches fraction 1, the range becomes 0.33 to 1, so each
                // repeat restarts at 33% of the timeline instead of at the start.
                if (!loopStarted && animation != null && animation.getAnimatedFraction() == 1.f) {
                    rocketAnimation.setMinProgress(0.33f);
                    rocketAnimation.setMaxProgress(1f);
                    rocketAnimation.setRepeatCount(LottieDrawable.INFINITE);
                    loopStarted = true;
                }
            }
        });

        // Cancels the rocket animation on dismissal so its infinite repeats stop when the dialog
        // is closed.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rocketAnimation.cancelAnimation();
            }
        });

    }

    /**
     * Scales the root view from 0 to 1 over 450 ms with the spring interpolator while fading it in
     * over 100 ms, so the view is fully opaque well before the scale settles. It does nothing if
     * the rocket view was not found.
     */
    protected void playEnterAnimation() {

        if (rocketAnimation == null) return;

        UpdateSpringInterpolator mScaleInterpolator = new UpdateSpringInterpolator(1.46f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rootView, "scaleX", 0.f, 1.f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rootView, "scaleY", 0.f, 1.f);
        scaleXAnimator.setInterpolator(mScaleInterpolator);
        scaleYAnimator.setInterpolator(mScaleInterpolator);
        scaleXAnimator.setDuration(450);
        scaleYAnimator.setDuration(450);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 0.f, 1.f);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(100);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        set.start();
    }

    @Override
    public boolean isDialogShowing() {
        return isShowing();
    }

    /**
     * Shrinks the root view to half size and fades it out over 150 ms. The listener calls dismiss
     * as soon as the set starts, not when it ends. Without a rocket view, the dialog is dismissed
     * directly with no animation.
     */
    protected void playExitAnimation() {
        if (rocketAnimation == null) {
            if (isShowing()) {
                dismiss();
            }
            return;
        }
        ObjectAnimator mScaleAnimator0 = ObjectAnimator.ofFloat(rootView, "scaleX", 1.f, 0.5f);
        ObjectAnimator scaleTranslateYAnimator0 = ObjectAnimator.ofFloat(rootView, "scaleY", 1.f, 0.5f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1.f, 0.f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mScaleAnimator0, scaleTranslateYAnimator0, alphaAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.setDuration(150);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void handleMsg(Message msg) {
    }

    /**
     * Runs the window setup and view lookups before the animations and content setup, because
     * those steps read the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alpha_install_dialog_new_layout);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.transparent);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.update_dialog_animation);
        }
        // Back presses and outside touches do not close the dialog, so it is closed through the
        // button handlers.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // handleMsg is empty, so messages sent to this handler have no effect.
        handler = new WeakHandler(this);
        rootView = findViewById(R.id.update_root);
        cancelButton = (ImageView) findViewById(R.id.update_check_cancel_btn);
        titleText = (TextView) findViewById(R.id.update_title_txt);
        versionText = (TextView) findViewById(R.id.update_version_txt);
        contentLayout = (LinearLayout) findViewById(R.id.update_content_root);
        rocketAnimation = findViewById(R.id.update_rocket_lottie);
        installButton = (TextView) findViewById(R.id.but_install_now);
        ignoreButton = (TextView) findViewById(R.id.but_ignore);

        playEnterAnimation();
        setupAnimation();
        setupContent();


    }
}
