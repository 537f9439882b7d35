package com.bytedance.sdk.bridge.api

import unnamed.ResultCallback3

/**
 * Desc： 权限检测的处理逻辑
 */
interface BridgePermissionChecker {

    //检测JS权限
    fun checkPermission(namespace: String, eventName: String, url: String): Boolean

    //检测授权权限
    fun checkPermissionRequest(callback: ResultCallback3): Boolean
}
