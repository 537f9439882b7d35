package com.draberen.common.accounts

import com.draberen.common.accounts.AccountFixManager.ErrorInfo
import java.util.function.Consumer
import unnamed.ApiResponse2
import unnamed.ApiResult
import unnamed.EmailRegisterParams
import unnamed.EmailRegisterTask
import unnamed.SyncUtils

class AccountFixCallback(private val successAction: Runnable, private val failAction: Consumer<ErrorInfo>): EmailRegisterTask() {
    /**
     * The cast assumes the task only ever hands back ApiResponse2 results; any other type throws.
     */
    override fun onSuccess(result: ApiResult) = handleSuccess(result as ApiResponse2<EmailRegisterParams>)

    override fun onError(response: ApiResponse2<EmailRegisterParams>, errorCode: Int) {
        SyncUtils.log("AccountFixService", "onError()")
        // The cancelToken field carries response.data.parsedData from the failed registration.
        failAction.accept(ErrorInfo(errorCode, response.data.parsedData, response.errorMsg))
    }

    override fun handleSuccess(response: ApiResponse2<EmailRegisterParams>) {
        SyncUtils.log("AccountFixService", "onEnd() result =$response")
        successAction.run()
    }

}
