/*
 * Shows a one-time explanation panel for a supported Android permission inside a given parent
 * ViewGroup, and remembers for each permission key that it has been shown. show() drops unknown or
 * already-shown keys. showPermissionDesc() then inflates or reuses the panel, fills it from
 * PermissionType, adds it to the parent at full size and darkens the status bar after 100 ms. It
 * also saves the shown map as JSON through NotesHelper. hide() detaches the panel and writes the
 * saved status bar color back. All state lives in this singleton, so one panel shows at a time,
 * and show() does nothing while a panel is up.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mitara.notes.NotesApplication
import com.mitara.notes.base.R
import com.mitara.notes.utils.NotesHelper

internal object PermissionTipHelper {
  private lateinit var view: View

  private lateinit var titleView: TextView

  private lateinit var contentView: TextView

  /**
   * Status bar color read just before the panel darkens it; removeView() writes it back.
   */
  private var originalStatusBarColor: Int = 0

  /**
   * Maps each permission key to whether its panel has been shown. It is restored from stored JSON
   * at init and saved after every showing, so a key set to true stays hidden across launches.
   */
  private val shownRecords = mutableMapOf<String, Boolean>()

  /**
   * Key of the panel now on screen; hide(key) removes the panel only when the key matches this
   * one.
   */
  private var currentKey: String? = null

  private var showing = false

  init {
    // 恢复已展示过说明的权限记录
    val descStatus = NotesHelper.getPermissionDescStatus()
    // With no stored JSON, the map starts empty and every supported key counts as not yet shown.
    if (!TextUtils.isEmpty(descStatus)) {
      val type = object : TypeToken<Map<String, Boolean>>() {}.type
      shownRecords.putAll(Gson().fromJson(descStatus, type))
    }
  }

  /**
   * Both location and both storage permissions share one text, but records are kept per permission
   * name. Showing for ACCESS_FINE_LOCATION therefore still leaves ACCESS_COARSE_LOCATION able to
   * show once.
   */
  private val permissionInfos =
    mapOf(
      "android.permission.CAMERA" to PermissionType.CAMERA,
      "android.permission.ACCESS_FINE_LOCATION" to PermissionType.LOCATION,
      "android.permission.ACCESS_COARSE_LOCATION" to PermissionType.LOCATION,
      "android.permission.RECORD_AUDIO" to PermissionType.AUDIO,
      "android.permission.WRITE_EXTERNAL_STORAGE" to PermissionType.STORAGE,
      "android.permission.READ_EXTERNAL_STORAGE" to PermissionType.STORAGE,
      "android.permission.BLUETOOTH_SCAN" to PermissionType.BLUETOOTH_SCAN
    )

  private fun initView(context: Context): Unit {
    // The layout is inflated on first use and reused while the parent's Context stays the same;
    // a different Context inflates it again.
    if (!::view.isInitialized || view.context !== context) {
      view = LayoutInflater.from(context).inflate(R.layout.layout_permission_desc, null)
      titleView = view.findViewById<TextView>(android.R.id.title)!!
      contentView = view.findViewById<TextView>(android.R.id.content)!!
    }
  }

  @JvmStatic
  fun show(parent: ViewGroup?, key: String?): Unit {
    if (showing ||
      parent == null ||
      TextUtils.isEmpty(key) ||
      permissionInfos.containsKey(key).not()
    ) {
      return
    }

    // 每个权限的说明只展示一次
    if (shownRecords.contains(key).not() || shownRecords[key] == false) {
      showPermissionDesc(key!!, parent)
    }
  }

  @JvmStatic
  fun hideCurrent(): Unit = hide()

  @JvmStatic
  @JvmOverloads
  fun hide(key: String? = null): Unit {
    if (showing.not() || ::view.isInitialized.not()) return

    // An empty or null key hides whatever is showing. hide("android.permission.CAMERA") while the
    // location panel is up leaves that panel in place.
    if (TextUtils.isEmpty(key) || TextUtils.equals(currentKey, key)) {
      removeView()
      showing = false
      currentKey = null
    }
  }

  private fun showPermissionDesc(key: String, parent: ViewGroup?): Unit {
    parent ?: return

    initView(parent.context)
    // Detaches the reused panel from any earlier parent, since Android refuses to add a view that
    // already has a parent.
    removeView()

    NotesApplication.currentActivity?.let { activity ->
      val window = activity.window ?: return@let
      originalStatusBarColor = window.statusBarColor
      // Darkening runs 100 ms later through the panel's handler, after the original color has been
      // captured.
      view.postDelayed({
        setStatusBarBlack()
      }, 100)
    }

    permissionInfos[key]?.let {
      titleView.text = it.title
      contentView.text = it.content
    }
    parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

    // The key is marked and saved as soon as the panel is added, so it counts as shown even if
    // hidden at once.
    shownRecords[key] = true
    NotesHelper.savePermissionDescStatus(Gson().toJson(shownRecords))
    showing = true
    currentKey = key
  }

  private fun removeView(): Unit {
    // The status bar color is restored only when the panel was actually attached.
    if (view.parent?.let { it is ViewGroup } == true) {
      val parent = view.parent as ViewGroup
      parent.removeView(view)
      NotesApplication.currentActivity?.let { activity ->
        activity.window ?: return
        activity.window.statusBarColor = originalStatusBarColor
      }
    }
  }

  private fun setStatusBarBlack() {
    NotesApplication.currentActivity.window.statusBarColor = Color.BLACK
  }

  enum class PermissionType(val title: String, val content: String) {
    CAMERA("相机权限使用说明", "用于图片处理时，用户如果选择图片来源于拍照，需要此权限。"),
    LOCATION(
      "地理位置权限使用说明",
      "启用位置权限虚拟遥控器才能正常使用，位置权限用于辅助获取正确的蓝牙扫描结果，以扫描和连接电视设备。"
    ),

    AUDIO(
      "录音（麦克风）权限使用说明",
      "用于帮助您完成镜像投屏、搜索（语音转语义）等需要使用该权限的相关功能，启用录音权限镜像投屏和语音助手才能正常使用"
    ),
    STORAGE("存储权限使用说明", "用于读写设备上的照片和文件， APP图片文件缓存功能需要该权限，我们仅在您使用对应功能时收集相应信息。"),
    BLUETOOTH_SCAN("蓝牙权限说明", "启用蓝牙权限才能正常使用蓝牙遥控器，用于扫描和连接电视设备。")
  }
}
