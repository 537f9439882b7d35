package com.bytedance.bdturing.setting

import android.os.Looper
import com.bytedance.bdturing.ttnet.HttpRequester

/**
 * Supplies every value the Turing client reads: app identity, credentials, host, region and the
 * looper to use.
 */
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
}
