/*
 * Sets up the survey library at startup by giving it device and app info from SurveyManager and
 * installing SurveyInitCallback as its network executor.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.bytedance.feelgood.ADFeelGoodManager
import com.bytedance.ttnet.INetworkApi

class SurveyInitializer {
  fun init(context: Context) {
    Log.d("SurveyInitTask", "init")
    ADFeelGoodManager.getInstance().setAppInfo(SurveyManager.getDeviceInfo())
    ADFeelGoodManager.getInstance().setRequestExecutor(SurveyInitCallback())
  }

  class SurveyInitCallback : RequestExecutor {
    @Throws(Exception::class)
    override fun sendRequest(
      url: String?,
      header: Map<String, String>?,
      body: String?,
      responseCallback: ResponseCallback?
    ) {
      // Posts the body with headers turned into Header3 entries. execute() runs synchronously on
      // the caller's thread, so exceptions reach the library. Only the status code and body are
      // passed back, with an empty message.
      val requestInfo = ApiFactory.createService(url, INetworkApi::class.java).postBody(
        10000,
        "",
        null,
        StringRequestBody(body),
        header?.map { entry ->
          Header3(entry.key, entry.value)
        })
      val netWorkResponse = requestInfo.execute()
      responseCallback?.onResponse(
        HttpResponse2(url, netWorkResponse.code(), "", netWorkResponse.body())
      )
    }
  }
}
