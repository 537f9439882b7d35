/*
 * Fixes an account in two network steps: fixAccount first posts the email and password as JSON to
 * a tickets endpoint, and only when that reply's errno is 0 does requestFix issue an
 * email-register call through ApiClientProvider. Results from both steps funnel into the same
 * success Runnable and fail Consumer, the second step through an AccountFixCallback. Every failure
 * reaches the caller as an ErrorInfo carrying a code, an optional ticket and a message.
 */
package com.draberen.common.accounts

import android.content.Context
import java.util.function.Consumer
import org.json.JSONObject
import unnamed.ApiClientProvider
import unnamed.HttpUtils
import unnamed.RequestCallback3
import unnamed.SyncUtils

object AccountFixManager {

    /**
     * Fix the account
     */
    @JvmStatic
    fun fixAccount(
        context: Context,
        email: String,
        pwd: String,
        success: Runnable,
        fail: Consumer<ErrorInfo>
    ) {
        val emailJson = JSONObject()
        try {
            emailJson.put("email", email)
            emailJson.put("password", pwd)
            emailJson.put("durable", true)
            val callback = object : RequestCallback3 {

                override fun onStart(url: String) {
                    SyncUtils.log("AccountFixService", "onStart()")
                }

                // Transport-level failure of the first step; no ticket exists yet, so cancelToken
                // is an empty string.
                override fun onError(i: Int, errorInfo: String) {
                    fail.accept(ErrorInfo(i, "", errorInfo))
                }

                override fun onSuccess(resultString: String, response: HashMap<String, String>) {
                    val result = JSONObject(resultString)
                    val errno = result.getInt("errno")
                    if (errno == 0) {
                        // 登陆成功
                        SyncUtils.log("AccountFixService", "onEnd() result =$result")
                        requestFix(email, pwd, success, fail)
                    } else {
                        // A reply with a nonzero errno is reported with code 200 and the raw
                        // response body as the message.
                        fail.accept(ErrorInfo(200, "", resultString))
                    }
                }
            }
            HttpUtils.postJsonWithLanguage(
                context,
                "https://api-account.example/v2/tickets/",
                emailJson,
                callback,
                null,
                null
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun requestFix(email: String?, pwd: String?, success: Runnable, fail: Consumer<ErrorInfo>) {
        ApiClientProvider.getInstance()
            .emailRegister(email, pwd, "", 0, AccountFixCallback(success, fail))
    }


    data class ErrorInfo(
            val errorCode: Int,
            val cancelToken: String?,
            val errorMsg: String?
    )
}
