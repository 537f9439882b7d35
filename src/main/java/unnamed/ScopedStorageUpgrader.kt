/*
 * Copies the avatar and note image attachments from the old shared external storage locations into
 * the app's external files directory, once per install as recorded in AppPreferences.
 * upgradeIfNeeded decides whether to run; upgradeFiles copies the avatar on the calling thread,
 * queries note details for attachment names, then copies the attachments on a new thread. The
 * running and done flags and the listener list are shared state: listeners get onStart before that
 * thread starts, then onFinish on success or onReset on a failed copy, after which the list is
 * cleared. NotesStorage.init must run first, and it calls upgradeIfNeeded last.
 */
package unnamed

import android.content.Context
import android.os.Environment
import android.util.Log
import com.draberen.notes.AppPreferences
import com.mitara.notes.NotesApplication
import com.mitara.notes.data.NotesProvider
import com.mitara.notes.utils.NotesHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.regex.Pattern

/**
 * Scoped Storage 数据迁移工具类
 *
 * 将旧的外部存储（Environment.getExternalStorageDirectory）上的数据复制到应用专属外部存储目录。
 *
 * 迁移内容:
 * 1. 头像文件 (avatar.png) - 从旧路径复制到新路径
 * 2. 笔记附件 (image attachments) - 扫描笔记详情中引用的图片文件，逐个复制到新路径
 *
 * 迁移完成后标记 preference，避免重复迁移。
 */
object ScopedStorageUpgrader {

    /**
     * running blocks a second run while one is in progress; done is set on finish and cleared on
     * reset, so a later upgradeIfNeeded call can retry a failed migration.
     */
    private var running = false
    private var done = false
    private var startTime = 0L

    /** 迁移状态监听器列表 */
    private val listeners: MutableList<UpgradeListener> = mutableListOf()

    /**
     * 迁移状态监听接口
     */
    interface UpgradeListener {
        fun onStart()
        fun onFinish()
        fun onReset()
    }

    /**
     * 将头像文件从旧路径复制到新路径。
     *
     *   source: context.getFilesDir()/avatar/avatar.png (fallback: getExternalStorageDirectory/smilingCloud/avatar.png)
     *   target: {externalFilesDir}/avatar/avatar.png
     */
    private fun moveAvatar(context: Context) {
        try {
            var source = File("${context.filesDir}${File.separator}/avatar/avatar.png")
            if (!source.exists() || source.isDirectory) {
                // 回退到旧路径
                source = File(
                    "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}smilingCloud",
                    "avatar.png"
                )
            }
            if (source.exists() && !source.isDirectory) {
                val dest = "${getAvatarDirectory(context)}/avatar.png"
                copyFile(source, dest)
            }
        } catch (e: Exception) {
            // Failures are only logged, so a missing or unreadable avatar never stops the
            // attachment copy.
            Log.d("ScopedStorageUpgrade", "moveAvatar exception:$e")
        }
    }

    /**
     * 从笔记详情中收集附件文件名。
     */
    private fun collectAttachNames(context: Context): List<String> {
        val attachNames = mutableListOf<String>()
        context.contentResolver.query(
            NotesProvider.notesFileUri,
            arrayOf("detail"),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val detail = cursor.getString(0)
                val matcher =
                    Pattern.compile("<image w=.*? h=.*? describe=.*? name=.*?>").matcher(detail)
                while (matcher.find()) {
                    val matched = detail.substring(matcher.start(), matcher.end())
                    val startIdx = matched.indexOf("name=") + 5
                    val endIdx = matched.length - 1
                    if (endIdx > startIdx) {
                        attachNames.add(matched.substring(startIdx, endIdx))
                    }
                }
            }
        }
        return attachNames
    }

    /**
     * 逐个文件复制笔记附件，从旧附件目录复制到新附件目录。
     */
    private fun moveAttachFiles(attachNames: List<String>, context: Context) {
        // copyFile silently skips a name missing from the old folder, so only a thrown copy error
        // reaches the catch and resets state instead of finishing.
        try {
            for (name in attachNames) {
                val source = File(NotesStorage.OLD_ATTACH_FOLDER, name)
                val dest = "${NotesStorage.ATTACH_FOLDER_PATH}/$name"
                copyFile(source, dest)
            }
            // 迁移完成，删除旧目录
            NotesStorage.OLD_ATTACH_FOLDER.delete()
            finishUpgrade(context)
        } catch (e: Exception) {
            Log.d("ScopedStorageUpgrade", "moveNoteAttach exception:$e")
            resetState()
        }
    }

    private fun copyFile(source: File, destPath: String) {
        val dest = File(destPath)
        // Returns without copying when the source is absent or a directory; an existing
        // destination is overwritten by FileOutputStream.
        if (!source.exists() || source.isDirectory) return
        try {
            val inputSteam = FileInputStream(source)
            val outputStream = FileOutputStream(dest)
            val buffer = ByteArray(1024)
            var len: Int
            // Copies in 1 KB chunks until read returns -1 at end of file.
            while (inputSteam.read(buffer).also { len = it } != -1) {
                outputStream.write(buffer, 0, len)
            }
            inputSteam.close()
            outputStream.close()
        } catch (e: Exception) {
            // Errors are passed on, so moveAttachFiles sees a failed copy and does not finish;
            // the streams are left open.
            e.printStackTrace()
            throw e
        }
    }

    /**
     * 获取头像存储目录路径: context.getExternalFilesDir(null) + "/avatar/"，不存在时创建。
     */
    private fun getAvatarDirectory(context: Context): String {
        // mkdir creates only the final avatar level and relies on getExternalFilesDir having
        // created its parent.
        val dir = File("${context.getExternalFilesDir(null)}${File.separator}/avatar/")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir.absolutePath
    }

    private fun finishUpgrade(context: Context) {
        // Runs either on the worker thread after the copy or directly from upgradeIfNeeded; the
        // preference written here makes every later upgradeIfNeeded stop at its first check.
        done = true
        running = false
        listeners.forEach { it.onFinish() }
        listeners.clear()
        // 标记迁移完成
        AppPreferences.setUpgradeSdk30(context, true)
        NotesApplication.instance.addStateListener(null)
        Log.d(
            "ScopedStorageUpgrade",
            "complete duration:${System.currentTimeMillis() - startTime}"
        )
    }

    private fun resetState() {
        done = false
        running = false
        listeners.forEach { it.onReset() }
        listeners.clear()
    }

    /**
     * 初始化迁移流程。
     */
    fun upgradeIfNeeded(context: Context) {
        startTime = System.currentTimeMillis()
        // Checks run in this order: persisted completion, then the NotesHelper grant check (false
        // marks the upgrade finished without copying), then a run in progress, then the in-memory
        // done flag.
        if (AppPreferences.isUpgradeSdk30(context)) {
            Log.d("ScopedStorageUpgrade", "isComplete!!!")
            done = true
        } else if (!NotesHelper.isNetworkGranted()) {
            finishUpgrade(context)
            Log.d("ScopedStorageUpgrade", "not grant!!!")
        } else if (running) {
            Log.d("ScopedStorageUpgrade", "isRunning!!!")
        } else if (done) {
            Log.d("ScopedStorageUpgrade", "is done!!!")
        } else {
            // 检查是否有旧数据需要迁移
            if (NotesStorage.OLD_ATTACH_FOLDER.exists() && NotesStorage.OLD_ATTACH_FOLDER.isDirectory) {
                Log.d("ScopedStorageUpgrade", "start upgrade")
                running = true
                upgradeFiles(context)
            } else {
                // 无旧数据，直接标记完成
                finishUpgrade(context)
            }
        }
    }

    /**
     * 执行实际迁移: 先拷贝头像，再拷贝笔记附件。
     */
    private fun upgradeFiles(context: Context) {
        moveAvatar(context)
        startAttachMove(context)
    }

    /**
     * 收集附件列表并开始后台迁移。
     */
    private fun startAttachMove(context: Context) {
        // The provider query runs on the calling thread; only the file copying moves to the
        // background thread.
        val attachNames = collectAttachNames(context)

        listeners.forEach { it.onStart() }
        Thread {
            moveAttachFiles(attachNames, context)
        }.start()
    }

    /** 是否已完成迁移。 */
    @JvmStatic
    fun isDone(): Boolean = done

}
