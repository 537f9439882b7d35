/*
 * Runs a user-started update check and its dialog as process-wide singleton state. show records
 * whether the update is forced, stores the status callback, and creates a new UpdateMainDialog,
 * replacing any earlier one. It then asks UpdateService to check, passing updateListener. A status
 * of 1 leads to showUpdateDialogIfPossible. That method shows the dialog only while the app is in
 * the foreground, no update is running and the dialog's activity is alive. For forced updates, it
 * also needs the controller to report a force update or shouldShowHint to allow one. Download
 * progress is passed to the dialog. The result either installs the APK or reports the failure.
 */
package com.mitara.notes.init.update

import android.app.Activity
import android.content.DialogInterface
import com.bytedance.common.utility.NetworkUtils
import com.bytedance.news.common.service.manager.ServiceManager
import com.draberen.libcommon.LogHelper
import com.mitara.notes.NotesApplication
import com.mitara.notes.base.R
import com.mitara.notes.utils.ToastHelper
import com.ss.android.update.UpdateStatusListener
import com.ss.android.update.ApkInstallUtils
import com.ss.android.update.UpdateController
import com.ss.android.update.UpdateSettings
import com.ss.android.update.UpdateService
import mitara.app.appstore.AutoUpdateUtilsCompat
import java.io.File

object UpdateManager {
    /**
     * Cleared when the dialog is dismissed and after a download result, so later status callbacks
     * find no activity and show nothing.
     */
    private var dialog: UpdateMainDialog? = null
    private var forceUpdate: Boolean = false
    private var updateStatus: AutoUpdateUtilsCompat.UpdateStatus? = null
    private var lastHintVersion = 0
    private var hintDelayDays = 0
    private var lastHintTime = 0L
    private val updateService: UpdateService = ServiceManager.getService(UpdateService::class.java)

    @JvmStatic
    fun show(context: Activity, cancelable: Boolean, status: AutoUpdateUtilsCompat.UpdateStatus?) {
        // A dialog that cannot be cancelled counts as a forced update; this changes both the
        // no-update toast and the hint throttle.
        forceUpdate = !cancelable
        updateStatus = status
        dialog = UpdateMainDialog(context)
        dialog!!.setOnDismissListener(DialogInterface.OnDismissListener { di: DialogInterface? ->
            onDialogDismissed(
                di
            )
        })
        // Any earlier registration of the same listener is removed before the check passes it in
        // again.
        UpdateController.getInstance().removeUpdateStatusListener(updateListener)
        updateService.checkUpdate(-2, updateListener, forceUpdate)
        updateStatus?.checkContinue()
    }

    private fun onDialogDismissed(`di`: DialogInterface?) {
        dialog = null
    }

    fun onUpdateReady(manager: UpdateManager) {
        manager.showUpdateDialogIfPossible()
    }

    fun setDialog(dialog: UpdateMainDialog?) {
        this.dialog = dialog
    }

    private fun isForceUpdate(): Boolean {
        return forceUpdate
    }

    fun getUpdateStatus(): AutoUpdateUtilsCompat.UpdateStatus? {
        return updateStatus
    }

    /**
     * Throttles hints with a doubling delay that resets for each new version. For a new version
     * code, the delay is 0, so the first hint shows and the delay becomes 1 day. Later hints need
     * 1, 2, 4, 8 and then 16 days, and the delay stays at 16. When the network is unavailable, the
     * method returns false without saving anything. Each true result writes the new delay to
     * UpdateSettings.
     */
    private fun shouldShowHint(): Boolean {
        val sp = UpdateSettings.getInstance(NotesApplication.getAppContext())
        val versionCode = updateService.getVersionCode()
        val now: Long = System.currentTimeMillis()
        lastHintVersion = sp!!.getInt("last_hint_version", 0)
        hintDelayDays = sp.getInt("hint_version_delay_days", 1)
        lastHintTime = sp.getLong("last_hint_time", 0L)
        if (versionCode != lastHintVersion) { // renew
            hintDelayDays = 0
            lastHintTime = 0
        }
        // For example, 2 days gives 2*24*3600*1000 = 172,800,000 ms since the last hint.
        val delay = hintDelayDays *
                24 * 3600 * 1000L
        if (now - lastHintTime < delay) {
            return false;
        }
        val networkAviable: Boolean = NetworkUtils.isNetworkAvailable(NotesApplication.getAppContext())
        if (!networkAviable) {
            return false;
        }

        if (hintDelayDays <= 0) {
            hintDelayDays = 1;
        } else {
            hintDelayDays = hintDelayDays * 2;
            if (hintDelayDays > (1 shl 4)) {
                hintDelayDays = (1 shl 4);
            }
        }
        lastHintVersion = versionCode;
        lastHintTime = now;
        // Persisted so the backoff survives process restarts.
        sp.setInt("last_hint_version", versionCode);
        sp.setInt("hint_version_delay_days", hintDelayDays);
        sp.setLong("last_hint_time", lastHintTime);

        return true
    }

    fun getDialog(): UpdateMainDialog? {
        return dialog
    }

    private val updateListener: UpdateStatusListener = object : UpdateStatusListener {
        override fun onUpdateStatusChanged(status: Int) {
            LogHelper.log("onUpdateStatusChanged status:$status")
            // status 1 leads to the update dialog, -2 means there is no new version
            if (status == 1) {
                onUpdateReady(this@UpdateManager)
            } else if (status == -2 && !isForceUpdate()) {
                ToastHelper.showToast(R.string.update_no_new_version, 1)
            }

            // Runs after every status change, whatever the status value.
            getUpdateStatus()?.checkComplete()
        }

        override fun onProgressChanged(byteTotal: Int, byteCount: Int, pre: Boolean) {
            // Multiplying by 100L keeps the product in Long range; for example, 5,000,000 of
            // 20,000,000 bytes gives 25.
            val progress = (byteCount * 100L / byteTotal).toInt()
            getDialog()?.setProgress(progress)
        }

        override fun onMessage(downloadId: Int, etag: String, pre: Boolean) {
            LogHelper.log("saveDownloadInfo size: $downloadId, etag:$etag, pre:$pre")
        }

        override fun onStateChanged(pre: Boolean) {
            LogHelper.log("onPrepare pre:$pre")
        }

        override fun onResult(isSuccess: Boolean, pre: Boolean) {
            if (isSuccess) {
                getDialog()?.setProgress(100)

                val controller: UpdateController = UpdateController.getInstance()
                controller.onStartUpdate()

                // Installation starts only in the foreground; in the background the dialog is
                // dismissed instead. In both cases the reference is then dropped.
                if (!NotesApplication.isAppInBackground()) {
                    val pkg: File? = controller.getDownloadedApk()
                    if (pkg != null) {
                        controller.onInstallStart()
                        ApkInstallUtils.installApk(
                            NotesApplication.getAppContext(), pkg
                        )
                    }
                    getDialog()?.postApplyState()
                } else {
                    getDialog()?.dismiss()
                }
                setDialog(null)
            } else {
                val dialog = getDialog()
                // A visible dialog is switched to its failed state and kept; otherwise a toast is
                // shown and the reference is dropped.
                if (dialog != null && dialog.isShowing()) {
                    getDialog()?.postDownloadFailed()
                } else {
                    ToastHelper.showToast(R.string.update_fail, 1)
                    setDialog(null)
                }
            }
            LogHelper.log("downloadResult isSuccess: $isSuccess, pre:$pre")
        }
    }

    private fun showUpdateDialogIfPossible() {
        val activity = if (this.dialog == null) null else this.dialog!!.getActivity()
        if (activity == null) {
            return
        }
        if (!NotesApplication.isAppInBackground()) {
            if (!updateService.isUpdating()) {
                if (!activity.isFinishing && !activity.isDestroyed()) {
                    // Non-forced checks always show the dialog. Because || short-circuits,
                    // shouldShowHint, and the preferences it writes, runs only for forced checks
                    // that the controller does not itself mark as forced.
                    if (!isForceUpdate() || UpdateController.getInstance()
                            .isForceUpdate() || shouldShowHint()
                    ) {
                        // The custom dialog is installed before showUpdateDialog is called.
                        updateService.setCustomUpdateDialog(this.dialog, null)
                        updateService.showUpdateDialog(
                            -2,
                            NotesApplication.getAppContext(), this.isForceUpdate(), "", ""
                        )
                    }
                }
            }
        }
    }
}
