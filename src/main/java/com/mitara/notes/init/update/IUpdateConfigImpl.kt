package com.mitara.notes.init.update

import android.content.Context
import com.draberen.applogdeviceid.AppLogHelper
import com.draberen.libcommon.LogHelper
import com.mitara.notes.NotesApplication
import com.mitara.notes.base.R
import com.ss.android.update.IUpdateConfig
import com.ss.android.update.O000O0o
import com.ss.android.update.O000o
import java.util.concurrent.Executors

/**
 * Built eagerly, so the device id and package context must be available when this class is
 * created.
 */
class IUpdateConfigImpl : IUpdateConfig {
    private val updateConfig: O000O0o = createUpdateConfig()

    /**
     * Each instance creates its own single-thread executor, so downloads run one at a time.
     */
    private fun createUpdateConfig(): O000O0o {
        // Update SDK options: app context, executor, exit callback, launcher icon,
        // device id, activity name and provider authority
        val builder = O000O0o.O000000o()
            .O000000o(UpdateAppContextImpl())
            .O000000o(Executors.newSingleThreadExecutor())
            .O000000o { _: Context -> LogHelper.log("Update force exit!!!") }
            .O000000o(R.drawable.notes_launcher)
            .O00000o0(AppLogHelper.getDid())
            .O00000Oo("com.draberen.notet.sync.MoreActivity")
            .O000000o(true)
            .O000000o(NotesApplication.getAppContext().packageName + ".provider")
            .O000000o(O000o())
            .O000000o()
        return builder
    }

    override fun getUpdateConfig(): O000O0o {
        return updateConfig
    }
}
