/*
 * Shows the app-update screen in one of four states (no newer version, update available, update
 * ready to install, downloading), chosen by refreshState from what UpdateService reports. While a
 * download runs, a ProgressThread polls the service every 1.5 seconds and posts messages to a
 * handler that calls handleMsg on the activity. Message 1 redraws the progress bar, and message 2,
 * sent once the download stops, runs refreshState again to pick the next state. onCreate must bind
 * every view before its first refreshState, because the show methods touch all of them. onDestroy
 * stops the poller and sets destroyed so that late messages are ignored.
 */
package com.ss.android.update;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.news.common.service.manager.ServiceManager2;
import com.service.middleware.applog.ApplogService;

import java.io.File;

public class UpdateProgressActivity extends AppCompatActivity implements WeakHandler.IHandler {
    /**
     * Set only in onDestroy; handleMsg checks it through isActive, and isDestroyed falls back to
     * it.
     */
    private boolean destroyed = false;

    private boolean isActive() {
        return (destroyed == false);
    }

    UpdateService updateService;
    Handler handler;
    String appName;

    Button updateButton;
    Button installButton;
    Button stopButton;
    Button cancelButton;
    Button backButton;
    TextView titleText;
    View partingLine;
    View progressContainer;
    ProgressBar progressBar;
    TextView progressText;
    View whatsNewContainer;
    TextView whatsNewText;

    /**
     * Uses binary thresholds: 1572864 gives "1.50 MB", 2048 gives "2.00 KB", 500 gives "500 B".
     */
    String formatSize(int size) {
        if (size >= 1024 * 1024) {
            return String.format("%.2f MB", size / (1024.0f * 1024));
        } else if (size >= 1024) {
            return String.format("%.2f KB", size / 1024.0f);
        } else {
            return String.format("%d B", size);
        }
    }

    /**
     * Replaced in onCreate by a string resource and shown as the total whenever the total is not
     * known.
     */
    String unknownSizeText = "";
    void updateProgress(int downloaded, int total) {
        String totalText = unknownSizeText;
        // With no known total, the bar sits at a fixed 10 once any bytes have arrived, otherwise
        // at 0.
        long percent = downloaded > 0 ? 10 : 0;
        if (total > 0) {
            totalText = formatSize(total);
            // The long multiply keeps large sizes from overflowing int: 50,000,000 of 80,000,000
            // gives 62. The cap at 99 means the bar never reads complete; the finished state comes
            // from message 2 instead.
            percent = 100L * downloaded / total;
            if (percent > 99) percent = 99;
        }
        String downloadedText = formatSize(downloaded);
        progressBar.setProgress((int)percent);
        progressText.setText(downloadedText + " / " + totalText);
    }

    class ProgressThread extends Thread {
        volatile boolean stopped = false;
        /**
         * Shares the thread's lock with the check-and-send in run, so once this returns, this
         * thread sends no more progress messages.
         */
        synchronized public void requestStop() {  // 停止后不再发送进度消息
            stopped = true;
        }

        /**
         * A single instance, refilled by getProgress on every poll.
         */
        DownloadProgress progress = new DownloadProgress();

        @Override
        public void run() {
            while(true) {
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {}
                // Ends polling as soon as the service no longer reports a download in progress.
                if (!updateService.isUpdating()) break;
                updateService.getProgress(progress);
                Message msg = handler.obtainMessage(1);
                // width travels as the downloaded count and height as the total, matching the
                // argument order of updateProgress.
                msg.arg1 = progress.width;
                msg.arg2 = progress.height;
                synchronized (this) {
                    // 加锁检查，停止后不再发送消息
                    if (!stopped) {
                        handler.sendMessage(msg);
                    } else {
                        break;
                    }
                }
            }
            // Message 2 is sent only when the loop ended because the download finished, not
            // because of requestStop.
            if (!stopped) {
                // 完成下载后再发下一个状态
                handler.sendEmptyMessage(2);
            }
        }
    };
    /**
     * The current poller; any previous one is asked to stop before a new one replaces it, so two
     * threads never both post progress.
     */
    ProgressThread progressThread = null;


    /**
     * Checks in priority order: downloading, then no newer version, then a downloaded APK ready,
     * then update available.
     */
    void refreshState() {
        if (updateService.isUpdating()) {
            if (progressThread != null){
                progressThread.requestStop();
            }
            progressThread = new ProgressThread();
            progressThread.start();

            showDownloading();
        } else if (!updateService.isRealCurrentVersionOut()) {
            showNoUpdate();
        } else {
            File apk = updateService.getUpdateReadyApk();
            if (apk != null) {
                showUpdateReady();
            } else {
                showUpdateAvailable();
            }
        }
    }

    /**
     * Shared by the update and install buttons. A ready APK is installed and the screen closes;
     * otherwise a download starts along with a fresh poller.
     */
    void startUpdate() {
        if (!updateService.isRealCurrentVersionOut()) {
            showNoUpdate();
            return;
        }
        updateService.cancelNotifyAvai();
        File apk = updateService.getUpdateReadyApk();
        if (apk != null) {
            updateService.cancelNotifyReady();
            ApkInstallUtils.installApk(this, apk);
            finish();
        } else {
            updateService.startDownload();
            if (progressThread != null){
                progressThread.requestStop();
            }
            progressThread = new ProgressThread();
            progressThread.start();

            showDownloading();
        }
    }

    /**
     * Each show method hides all buttons and then reveals its own pair, so no button from the
     * previous state lingers.
     */
    void hideAllButtons() {
        updateButton.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
    }

    void showUpdateAvailable() {
        String last = updateService.getLastVersion();
        // A null version becomes empty so the title does not show "null".
        if (last == null) last = "";
        String msg = getString(R.string.ssl_update_avail_fmt);
        titleText.setText(String.format(msg, appName, last));
        partingLine.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        whatsNewContainer.setVisibility(View.VISIBLE);
        showWhatsNew();
        hideAllButtons();
        updateButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    void showWhatsNew() {
        // The service's raw text goes through UpdateManager before display; a null result shows as
        // empty.
        String whatsNew = UpdateManager.getInstance().getWhatsNew(updateService.getWhatsNew());
        if (whatsNew == null) whatsNew = "";
        whatsNewText.setText(whatsNew);
    }

    void showNoUpdate() {
        String msg = getString(R.string.ssl_update_none);
        titleText.setText(String.format(msg, appName));
        partingLine.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, keeps the what's-new area's space in the layout.
        whatsNewContainer.setVisibility(View.INVISIBLE);
        hideAllButtons();
        backButton.setVisibility(View.VISIBLE);
    }

    void showUpdateReady() {
        String last = updateService.getLastVersion();
        String msg = getString(R.string.ssl_update_ready_fmt);
        titleText.setText(String.format(msg, appName, last));
        partingLine.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        whatsNewContainer.setVisibility(View.VISIBLE);
        showWhatsNew();
        hideAllButtons();
        installButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    void showDownloading() {
        String last = updateService.getLastVersion();
        String msg = getString(R.string.ssl_update_avail_fmt);
        titleText.setText(String.format(msg, appName, last));
        whatsNewContainer.setVisibility(View.VISIBLE);
        showWhatsNew();
        hideAllButtons();
        stopButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        partingLine.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        // Resets the bar until the first message 1 arrives about 1.5 seconds later.
        progressBar.setProgress(0);
        progressText.setText(" ");
    }

    @Override
    public void handleMsg(Message msg) {
        // The poller can still post after teardown, so messages are dropped once destroyed is set.
        if (!isActive()) return;
        switch (msg.what) {
            case 1:
                updateProgress(msg.arg1, msg.arg2);
                break;
            case 2:
                refreshState();
                break;
        }
    }

    @Override
    public boolean isDestroyed() {
        // The platform method exists only from API 17; below that, or if the call throws, the
        // activity's own flag answers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return destroyed;
        } else {
            try {
                return super.isDestroyed();
            } catch (Throwable e) {
                return destroyed;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity);

        UpdateManager updateManager = UpdateManager.getInstance();
        updateService = updateManager.getUpdateService();
        handler = new WeakHandler(this);
        appName = updateService.getVerboseAppName();
        unknownSizeText = getString(R.string.ssl_update_unknown_size);

        titleText = (TextView) findViewById(R.id.update_sdk_title);
        partingLine = findViewById(R.id.parting_line);
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.progress_text);
        whatsNewContainer = findViewById(R.id.whatsnew_container);
        whatsNewText = (TextView) findViewById(R.id.whatsnew);

        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears both kinds of update notification before closing.
                updateService.cancelNotifyAvai();
                updateService.cancelNotifyReady();
                finish();
            }
        });

        updateButton = (Button) findViewById(R.id.update_btn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });
        stopButton = (Button) findViewById(R.id.stop_btn);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poller is stopped before the download is cancelled, so it posts nothing
                // while the activity closes.
                if (progressThread != null){
                    progressThread.requestStop();
                }
                progressThread = null;
                updateService.cancelDownload();
                finish();
            }
        });
        installButton = (Button) findViewById(R.id.install_btn);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();
            }
        });

        // Runs only after every view above is bound, since each state method uses them.
        refreshState();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            ApplogService applogService =
                    ServiceManager2.getService(ApplogService.class);
            if (applogService != null) {
                if (bundle != null) {
                    // Logs the click event only when launched with the from_update_avail extra set
                    // to true and the log service is available.
                    if (bundle.getBoolean("from_update_avail")) {
                        applogService.onEvent(this, "more_tab", "notify_version_click");
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling; together with destroyed, this means queued messages no longer touch
        // views.
        if (progressThread != null) {
            progressThread.requestStop();
        }
        destroyed = true;
    }

}
