/*
 * Builds the note storage paths under the app's external files directory on the first init call,
 * creates the attachment, share and config folders, and then starts ScopedStorageUpgrader, which
 * reads OLD_ATTACH_FOLDER and ATTACH_FOLDER_PATH from here. Every lateinit field throws if it is
 * read before init, including through getAttachUri.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

object NotesStorage {

    /** context.getExternalFilesDir(null).getPath() */
    lateinit var EXTERNAL_FOLDER: String

    /** 笔记附件目录路径 */
    lateinit var ATTACH_FOLDER_PATH: String

    /** 分享目录路径 */
    lateinit var SHARE_FOLDER_PATH: String

    /** 配置目录路径 */
    lateinit var CONFIG_FOLDER_PATH: String

    /** 旧 attach 路径 (用于迁移): Environment.getExternalStorageDirectory() + "/smartisan/notes/image_attch/" */
    lateinit var OLD_ATTACH_PATH: String

    /** 笔记附件存储目录 */
    lateinit var ATTACH_FOLDER: File

    /** 旧附件目录 (用于迁移) */
    lateinit var OLD_ATTACH_FOLDER: File

    private var initialized = false

    /**
     * 初始化笔记存储路径，并启动旧数据迁移。
     *
     * 路径规则:
     *   EXTERNAL_FOLDER: context.getExternalFilesDir(null).getPath()
     *   ATTACH_FOLDER_PATH: EXTERNAL_FOLDER + "/smartisan/notes/image_attch/"
     *   SHARE_FOLDER_PATH: EXTERNAL_FOLDER + "/smartisan/notes/share/"
     *   CONFIG_FOLDER_PATH: EXTERNAL_FOLDER + "/smartisan/notes/config/"
     */
    @JvmStatic
    fun init(context: Context) {
        // Later calls return at once, so the paths fixed by the first context stay in place.
        if (initialized) return
        initialized = true

        // The !! makes init throw when getExternalFilesDir returns null.
        EXTERNAL_FOLDER = context.getExternalFilesDir(null)!!.path
        ATTACH_FOLDER_PATH = "$EXTERNAL_FOLDER/smartisan/notes/image_attch/"
        SHARE_FOLDER_PATH = "$EXTERNAL_FOLDER/smartisan/notes/share/"
        CONFIG_FOLDER_PATH = "$EXTERNAL_FOLDER/smartisan/notes/config/"

        // 旧路径（用于迁移时读取旧数据）
        OLD_ATTACH_PATH = Environment.getExternalStorageDirectory().path + "/smartisan/notes/image_attch/"
        OLD_ATTACH_FOLDER = File(OLD_ATTACH_PATH)

        // Only the attachment folder's File is kept; the share and config folders are created but
        // are reachable only through their path strings.
        ATTACH_FOLDER = ensureDirectory(ATTACH_FOLDER_PATH)
        ensureDirectory(SHARE_FOLDER_PATH)
        ensureDirectory(CONFIG_FOLDER_PATH)

        // 启动旧 -> 新的数据迁移
        ScopedStorageUpgrader.upgradeIfNeeded(context)
    }

    /**
     * 获取附件文件的 URI。
     */
    @JvmStatic
    fun getAttachUri(context: Context, filename: String): Uri {
        return FileUriUtils.getUriForFile(context, File(ATTACH_FOLDER, filename))
    }

    /**
     * mkdirs also creates missing parents; an existing path is returned unchanged.
     */
    private fun ensureDirectory(path: String): File {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
