/*
 * Supplies the update SDK with its options. The options are built once, when the object is
 * constructed. They combine an UpdateAppContextImpl for app identity, a single-threaded executor
 * for update work, a force-exit callback that only logs, and the notification icon and activity.
 * They also include the device id and a file-provider authority derived from the package name.
 * Every call to getUpdateConfig returns that same UpdateOptions instance.
 */
package com.mitara.notes.init.update

import android.content.Context
import com.draberen.applogdeviceid.AppLogHelper
import com.draberen.libcommon.LogHelper
import com.mitara.notes.NotesApplication
import com.mitara.notes.base.R
import com.ss.android.update.IUpdateConfig
import com.ss.android.update.UpdateOptions
import com.ss.android.update.UpdateState
import java.util.concurrent.Executors

class IUpdateConfigImpl : IUpdateConfig {
    /**
     * Built eagerly in the property initializer, so the device id and package name are captured at
     * construction time; later changes are not reflected.
     */
    private val updateConfig: UpdateOptions = createUpdateConfig()

    private fun createUpdateConfig(): UpdateOptions {
        // Update SDK options: app context, executor, exit callback, launcher icon,
        // device id, activity name and provider authority
        val builder = UpdateOptions.UpdateConfigBuilder()
            .setAppContext(UpdateAppContextImpl())
            .setExecutor(Executors.newSingleThreadExecutor())
            .setUpdateForceExit { _: Context -> LogHelper.log("Update force exit!!!") }
            .setNotifyIcon(R.drawable.notes_launcher)
            .setDeviceId(AppLogHelper.getDid())
            .setNotifyActivity("com.draberen.notes.sync.MoreActivity")
            .setLogEnabled(true)
            .setFormalAuthority(NotesApplication.getAppContext().packageName + ".provider")
            .setUpdateStrategyInfo(UpdateState())
            .build()
        return builder
    }

    /**
     * Repeated calls never rebuild the options, so every caller shares the same executor.
     */
    override fun getUpdateConfig(): UpdateOptions {
        return updateConfig
    }
}
