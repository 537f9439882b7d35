/*
 * Wraps another TuringSettings and passes every property straight through, except region, which is
 * checked against five Region names. Initializer wraps the caller's provider in one of these, so
 * the settings request always reads its region through this check.
 */
package com.bytedance.bdturing.setting

import android.os.Looper
import com.bytedance.bdturing.BdTuringConfig.Region
import com.bytedance.bdturing.TuringLog
import com.bytedance.bdturing.ttnet.HttpRequester

class RegionSettings(private val provider: TuringSettings) : TuringSettings {

  override val jsonHandler: JsonHandler
    get() = provider.jsonHandler

  override val networkClient: HttpRequester
    get() = provider.networkClient

  override val appId: String
    get() = provider.appId

  override val deviceId: String
    get() = provider.deviceId

  override val channel: String
    get() = provider.channel

  override val accessKey: String
    get() = provider.accessKey

  override val secretKey: String
    get() = provider.secretKey

  override val hostUrl: String
    get() = provider.hostUrl

  override val token: String
    get() = provider.token

  override val version: String
    get() = provider.version

  override val looper: Looper
    get() = provider.looper

  override val region: String
    get() {
      val providerRegion = provider.region
      // A matching name is returned as it is. For an unknown name, this throws only when TuringLog
      // reports logging off; otherwise the unknown name is returned unchanged.
      if (providerRegion == Region.REGION_CN.getName()
          || providerRegion == Region.REGION_SINGAPOER.getName()
          || providerRegion == Region.REGION_USA_EAST.getName()
          || providerRegion == Region.REGION_INDIA.getName()
          || providerRegion == Region.REGION_BOE.getName()) {
        return providerRegion
      } else {
        if (TuringLog.isLoggingOff()) {
          throw RuntimeException("not support this region")
        }
        return providerRegion
      }
    }
}
