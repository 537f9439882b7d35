/*
 * Defines what a host supplies (identifiers, keys, host URL, network client, looper) and a
 * singleton that uses it to fetch settings. Each init call posts one request to the provider's
 * looper and stores the parsed JSON. It then notifies every listener registered by then with a
 * status, a message and the elapsed milliseconds.
 */
package com.bytedance.bdturing.setting

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.bytedance.bdturing.ttnet.HttpRequester
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

interface TuringSettings {


  val jsonHandler: JsonHandler

  val networkClient: HttpRequester

  val appId: String
  val deviceId: String
  val channel: String

  val accessKey: String

  val secretKey: String

  val hostUrl: String

  val token: String

  val version: String

  val region : String

  val looper :Looper

  /**
   * Fetches the captcha settings ({hostUrl}/vc/setting) on the settings looper and tells the
   * listeners how it ended.
   */
  object Initializer {
    /**
     * Copy-on-write, so listeners can register from any thread while the looper thread iterates.
     */
    private val listeners = CopyOnWriteArrayList<SettingsObserver.Listener>()

    /**
     * Stays null until a response parses. Volatile so other threads see the looper's write.
     */
    @Volatile
    var settings: JSONObject? = null
      private set

    @JvmStatic
    fun init(context: Context, provider: TuringSettings) {
      val region = RegionSettings(provider)
      Handler(region.looper).post {
        val start = System.currentTimeMillis()
        // These are replaced with -1 and the exception text on any failure, including a region
        // rejection.
        var status = 200
        var message = "success"
        try {
          val url = Uri.parse(region.hostUrl).buildUpon().appendEncodedPath("vc/setting")
            .appendQueryParameter("aid", region.appId).appendQueryParameter("did", region.deviceId)
            .appendQueryParameter("region", region.region).appendQueryParameter("sdk_version", region.version)
            .build().toString()
          val body = region.networkClient.get(url, HashMap())
          // A null body becomes an empty string, which JSONObject rejects, so the listeners are
          // told -1.
          settings = JSONObject(String(body ?: ByteArray(0)))
        } catch (e: Exception) {
          status = -1
          message = e.toString()
        }
        for (listener in listeners) {
          listener.onResult(status, message, System.currentTimeMillis() - start)
        }
      }
    }

    @JvmStatic
    fun registerListener(listener: SettingsObserver.Listener) {
      listeners.add(listener)
    }
  }
}
