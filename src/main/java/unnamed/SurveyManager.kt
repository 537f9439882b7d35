/*
 * Runs a survey prompt and the red dot tied to it. triggerAsync() fires a "cold_launch" trigger on
 * a new thread, caches the returned entity and records the ID of the first task.
 * showSurveyDialog() later opens the dialog with that cached entity. surveyShown and surveyInfo
 * drive the red dot, and surveyInfo (ID, time, clicked) is saved as JSON through NotesHelper.
 * Because of this, a survey ID seen again keeps its first timestamp and clicked flag.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.Window
import android.webkit.WebView
import com.bytedance.feelgood.ADFeelGoodManager
import com.bytedance.feelgood.DialogEventListener
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.services.app.common.context.api.AppCommonContext
import com.mitara.notes.utils.GsonProvider
import com.mitara.notes.utils.NotesHelper
import java.util.Locale
import java.util.function.Consumer

object SurveyManager {
  /**
   * Set only by the trigger's success callback; showSurveyDialog passes whatever is cached, which
   * is null before the first success.
   */
  private var surveyEntity: ErrorDetail? = null
  private var surveyShown: Boolean = false
  private val appCommonContext = ServiceManager.getService(
    AppCommonContext::class.java
  )
  private var surveyInfo: SurveyInfo? = null
  /**
   * Built on the first getDeviceInfo() call; the device ID fills three fields.
   */
  private val deviceInfoLazy = lazy {
    AppInfo("YOUR_FEELGOOD_APP_KEY", "cn", appCommonContext.deviceId, appCommonContext.deviceId, appCommonContext.deviceId,
        appCommonContext.version
    )
  }

  /**
   * 展示问卷弹窗
   *
   * @param context 上下文
   * @param onDismissAction 问卷弹窗关闭后的回调
   * @param openErrorCallback 出错时的回调
   */
  @JvmStatic
  fun showSurveyDialog(
    context: Context,
    onDismissAction: Runnable?,
    openErrorCallback: Consumer<Int>?
  ) {
    // "#88000000" is black at alpha 0x88, about 53% opaque, used as the dim behind the dialog.
    val config = FeelGoodDialogConfig(context, false, -1.0, Color.parseColor("#88000000"))
    config.setOnViewInitListener { viewGroup ->
      onDialogInit(viewGroup)
    }
    ADFeelGoodManager.getInstance().openWithEvent(surveyEntity, config, object : DialogEventListener {

      override fun onDialogWillOpen(url: String?): Boolean {
        Log.e("FeelGoodService", "openWithEvent(): 即将打开dialog taskID=$url")
        return true
      }

      override fun onDialogOpened(taskID: String?) {
        Log.e("FeelGoodService", "openWithEvent(): 已经打开dialog taskID=$taskID")
      }

      // The dismiss action runs on every close, whatever the isPositive choice.
      override fun onDialogClosed(isPositive: Boolean, taskID: String?) {/**关闭弹窗的回调，isPositive代表问卷选择结果*/
        Log.e("FeelGoodService", "openWithEvent(): 关闭弹框，选择结果" + isPositive + " taskID=" + taskID)
        onDismissAction?.run()
      }

      override fun onMessage(webView: WebView?, message: String?): Boolean {
        Log.e("FeelGoodService", "onMessage ===" + message)
        return false
      }

      override fun onWebViewError(code: Int, msg: String?, taskID: String?) {/**弹窗的webview发起的请求出错时会回调*/
        Log.e(
          "FeelGoodService",
          "openWithEvent(): webView请求错误：code=" + code + " msg=" + msg + " taskID=" + taskID
        )
        openErrorCallback?.accept(code)
      }
    })
  }

  private fun onDialogInit(viewGroup: Window) {/**弹窗的View初始化完成的回调*/
    Log.e("FeelGoodService", "openWithEvent(): dialog的View初始化完成")
  }

  /**
   * 异步触发
   */
  @JvmStatic
  fun triggerAsync(callback: Runnable?) {
    // Excluded devices never trigger, so the callback never runs and surveyShown keeps its current
    // value.
    if (isExcludedDevice()) {
      return
    }
    Thread {
      trigger(callback)
    }.start()
  }

  @JvmStatic
  fun setShown(shown: Boolean) {
    this.surveyShown = shown
  }

  /**
   * 触发问卷事件
   */
  private fun trigger(callback: Runnable?) {
    ADFeelGoodManager.getInstance().triggerEvent("cold_launch", emptyMap(), object : TriggerListener {
      /**触发失败的回调,(触发接口请求失败也会走这里)*/
      override fun onFailure(
        code: Int,
        errorMessage: String
      ) {

        Log.e("FeelGoodService", "triggerEvent(): trigger接口请求失败 code=$code errMess=$errorMessage")
      }

      /**触发成功回调*/
      override fun onSuccess(entity: ErrorDetail /**触发接口的返回值实体 ，这个entity就是是否触发弹窗的结果，需要缓存起来，在展示弹窗时使用*/ ) {

        Log.e("FeelGoodService", "triggerEvent() onSuccess")
        setSurveyEntity(entity)
        // A null or empty task list clears surveyShown; for a list ["a","b"] only "a" is recorded.
        // The callback runs only on success, never from onFailure.
        val notEmpty = (entity.data?.taskList?.isNotEmpty() ?: false)
        if (notEmpty) {
          recordSurveyId(entity.data?.taskList!![0])
        } else {
          setShown(false)
        }
        callback?.run()
      }
    })
  }

  @JvmStatic
  fun isShown(): Boolean {
    return surveyShown
  }

  @JvmStatic
  fun onRedDotClicked() {
    // Does nothing until recordSurveyId() has set surveyInfo. Saving clicked = true means a later
    // recording of the same ID keeps the red dot hidden.
    surveyInfo?.apply {
      clicked = true
      Log.d("FeelGoodService", "use onRedDotClicked")
      saveSurveyInfo()
    }
  }

  @JvmStatic
  fun shouldShowRedDot(): Boolean {
    // For a survey recorded at time t, the dot shows at t+30000 ms if it is unclicked and
    // surveyShown is true, and is gone from t+60000 ms.
    return surveyShown && surveyInfo != null && !surveyInfo!!.clicked && (System.currentTimeMillis() - surveyInfo!!.time < 60 * 1000)
  }

  @JvmStatic
  fun getAppCommonContext(): AppCommonContext = appCommonContext

  data class SurveyInfo(val surveyId: String, val time: Long, var clicked: Boolean)

  private fun isExcludedDevice(): Boolean {
    // 黑名单机型不触发问卷
    try {
      val brand = Build.BRAND.lowercase(Locale.getDefault())
      // The brand is compared in lower case, while the model must match exactly.
      if ("vivo" == brand && (("V1928A" == Build.MODEL) || "V1824A" == Build.MODEL)) {
        return true
      }
    } catch (e: Exception) {
    }
    return false
  }

  private fun saveSurveyInfo() {
    NotesHelper.saveSurveyInfo(GsonProvider.syncGson.toJson(surveyInfo))
  }

  fun getDeviceInfo(): AppInfo {
    return deviceInfoLazy.value
  }

  fun setSurveyEntity(entity: ErrorDetail) {
    this.surveyEntity = entity
  }

  fun recordSurveyId(surveyId: String) {
    setShown(true)
    val oldSurveyInfo = NotesHelper.getSurveyInfo()
    // When nothing is stored, oldInfo is null, so oldInfo?.surveyId is null and any ID counts as
    // new.
    val oldInfo = GsonProvider.syncGson.fromJson(oldSurveyInfo, SurveyInfo::class.java)
    Log.d("FeelGoodService", "surveyId=${surveyId} oldSurveyInfo:${oldInfo}")
    val newSurveyIdIsNewSurvey = !TextUtils.equals(surveyId, oldInfo?.surveyId)
    // A new ID gets a fresh timestamp with clicked false and is saved. A repeated ID reuses the
    // stored record, so the one-minute window counts from its first recording.
    if (newSurveyIdIsNewSurvey) {
      val newInfo = SurveyInfo(surveyId, System.currentTimeMillis(), false)
      surveyInfo = newInfo
      Log.d("FeelGoodService", "save newSurveyInfo:${newInfo}")
      saveSurveyInfo()
    } else {
      surveyInfo = oldInfo
      Log.d("FeelGoodService", "use oldSurveyInfo")
    }
  }
}
