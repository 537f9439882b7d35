/*
 * A feedback screen that restores draft text and screenshot paths across recreation, submits the
 * report, and adds picked images to the screenshot grid. onCreate installs a fresh description
 * fragment and adapter. submitFeedback reads the fragment's editors, writes a short device log to
 * the cache directory, and hands everything to the uploader. The uploader's callbacks return to
 * the UI thread through onSent, and the sending flag blocks a second submit until a result
 * arrives. Back presses can be intercepted by the fragment's exit confirmation.
 */
package com.draberen.feedbackhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.draberen.feedbackhelper.upload.FeedbackUploader;
import com.draberen.feedbackhelper.utils.DeviceIdProvider;
import com.draberen.feedbackhelper.utils.ImageGridAdapter;
import com.draberen.feedbackhelper.utils.Title;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Hosts ReportProblemDescriptionFragment (problem text, contact, screenshots) and sends the report:
 * through FeedbackUploader (feedback server): the text, the contact, a small device log and the screenshots.
 * Extras: app_name (title), back_text.
 */
public class FeedbackActivity extends Activity {
    /**
     * These three draft fields are filled only from saved state in onCreate and stay null on a
     * fresh start.
     */
    public String feedbackContent;
    public String feedbackEmail;
    public java.util.ArrayList<String> imagePaths;
    /**
     * Holds the screenshot paths; both the saved state and the upload read them through getPaths.
     */
    public ImageGridAdapter screenshotAdapter;
    public Title titleBar;
    private ReportProblemDescriptionFragment fragment;
    /**
     * Set just before the upload starts and cleared in onSent, which runs on the UI thread.
     */
    private boolean sending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        titleBar = (Title) findViewById(R.id.feedback_title);
        String appName = getIntent().getStringExtra("app_name");
        titleBar.setTitle(TextUtils.isEmpty(appName) ? getString(R.string.feedback_title) : appName);
        titleBar.setBackButtonTextByIntent(getIntent());
        // A null bundle means a fresh start, leaving the three draft fields null.
        if (savedInstanceState != null) {
            feedbackContent = savedInstanceState.getString("content");
            feedbackEmail = savedInstanceState.getString("email");
            imagePaths = savedInstanceState.getStringArrayList("images");
        }
        screenshotAdapter = new ImageGridAdapter(this);
        fragment = new ReportProblemDescriptionFragment();
        // replace puts a new fragment in the container every time onCreate runs, including after
        // recreation.
        getFragmentManager().beginTransaction().replace(R.id.view_main, fragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The editors may not exist yet if the fragment's view was never created; in that case
        // only the image paths are saved.
        if (fragment.problemEditor != null) {
            outState.putString("content", fragment.problemEditor.getEditor().getText().toString());
            outState.putString("email", fragment.emailEditor.getEditor().getText().toString());
        }
        outState.putStringArrayList("images", screenshotAdapter.getPaths());
    }

    /** Called on every tap of submit; an empty description is refused here. */
    public void onSubmitClicked() {
        // The text is not trimmed, so a description made only of spaces passes this check.
        if (TextUtils.isEmpty(fragment.problemEditor.getEditor().getText().toString())) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
        }
    }

    public void submitFeedback() {
        // Ignores taps while an upload is in flight, so one report is not sent twice.
        if (sending) {
            return;
        }
        String description = fragment.problemEditor.getEditor().getText().toString();
        String contact = fragment.emailEditor.getEditor().getText().toString().trim();
        File log;
        // A failed log write stops the submit before sending is set, so the user can try again.
        try {
            log = writeDeviceLog();
        } catch (IOException e) {
            Toast.makeText(this, R.string.report_failed_notification, Toast.LENGTH_LONG).show();
            return;
        }
        sending = true;
        // init runs before every upload, with the application context, the device id and the
        // package name.
        FeedbackUploader.init(getApplicationContext(), DeviceIdProvider.getInstance().getDeviceId(this), getPackageName());
        FeedbackUploader.upload(description, contact, log.getAbsolutePath(), screenshotAdapter.getPaths(),
                new FeedbackUploader.UploadCallback() {
                    @Override
                    public void onSuccess(int id) {
                        // Each result is posted back to the UI thread before onSent touches views
                        // or the flag.
                        runOnUiThread(() -> onSent(true));
                    }

                    @Override
                    public void onFailure(int id) {
                        runOnUiThread(() -> onSent(false));
                    }

                    @Override
                    public void onInvalid(int reason) {
                        // An invalid report is handled like a failed one: the flag clears and the
                        // draft stays.
                        runOnUiThread(() -> onSent(false));
                    }
                });
    }

    private void onSent(boolean ok) {
        sending = false;
        // Only a success clears the draft and closes the screen; a failure keeps the text for a
        // retry.
        if (ok) {
            Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
            fragment.clearContent();
            finishFeedback();
        } else {
            Toast.makeText(this, R.string.report_failed_notification, Toast.LENGTH_LONG).show();
        }
    }

    /** The log sent with the report: app version, system version and locale. */
    private File writeDeviceLog() throws IOException {
        // The version stays empty if the package lookup fails, so the log is still written.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The timestamp in the name gives each submit its own file; nothing here deletes it
        // afterwards.
        File file = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + ".log");
        // try-with-resources closes the stream even when the write throws, and the IOException
        // then reaches submitFeedback.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes three lines: "app" with the package and version, "android" with the release,
            // and "locale" with the default locale.
            out.write(("app " + getPackageName() + " " + version + "\nandroid " + Build.VERSION.RELEASE
                    + "\nlocale " + Locale.getDefault() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public void finishFeedback() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // When the fragment asks for confirmation, its dialog is shown instead of leaving the
        // screen.
        if (fragment.shouldConfirmExit()) {
            fragment.showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returns data adds a path; a cancelled pick leaves the grid
        // unchanged.
        if (requestCode == ImageGridAdapter.REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            screenshotAdapter.addPath(ReportProblemDescriptionFragment.getPathFromUri(this, data.getData()));
        }
    }
}
