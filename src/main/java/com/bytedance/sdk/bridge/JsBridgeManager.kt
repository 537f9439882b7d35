/*
 * Registers bridge modules with a registry and holds one bridge config, taken from a looked-up
 * service or built from defaults.
 */
package com.bytedance.sdk.bridge

import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.bridge.api.BridgeService
import unnamed.ResultCallback3

object JsBridgeManager {

    private val debugMode = false
    private const val NATIVE_APP_NAMESPACE = "nativeapp"  //bridge 的命名空间
    private const val ENABLED = true

    fun registerModule(bridgeModule: Any) {
        BridgeModuleRegistry.registerModule(bridgeModule)
    }

    /**
     * Declared above config because object properties initialize in order, and config's
     * initializer reads this.
     */
    private var bridgeService: BridgeService? = ServiceManager.getService(
        BridgeService::class.java
    )
    /**
     * Falls back to defaults when no service is found or it returns null.
     */
    var config: BridgeOptions =
        bridgeService?.initBridgeConfig()
            ?: BridgeOptions.Builder()
                .setDebug(debugMode)
                .setName(NATIVE_APP_NAMESPACE) //命名空间
                .setLogEnabled(true)
                .setCacheEnabled(false)
                .setRetryEnabled(false)
                .build()
        private set

    // 仅当监听器接管该上下文时才校验方法权限
    fun isMethodAllowed(jsBridgeContext: ResultCallback3, methodInfo: BridgeMethod): Boolean {
        config.listener?.also {
            if (it.checkPermissionRequest(jsBridgeContext)) {
                return it.checkPermission(
                    methodInfo.name,
                    methodInfo.namespace,
                    ""
                )
            }
        }
        // Reached with no listener, or when the listener declines the context, so the method is
        // allowed.
        return true
    }
}
