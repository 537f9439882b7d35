/*
 * Adapts an email-register task's outcome to the two plain callbacks supplied by
 * AccountFixManager: success runs the Runnable, and an API error hands the Consumer an ErrorInfo
 * built from the response.
 */
package com.draberen.common.accounts

import com.draberen.common.accounts.AccountFixManager.ErrorInfo
import java.util.function.Consumer
import unnamed.ApiResponse2
import unnamed.EmailRegisterParams
import unnamed.EmailRegisterTask
import unnamed.SyncUtils

class AccountFixCallback(private val successAction: Runnable, private val failAction: Consumer<ErrorInfo>): EmailRegisterTask() {
    /**
     * Routed through handleSuccess so both success entry points log and then run successAction the
     * same way.
     */
    override fun onSuccess(result: ApiResponse2<EmailRegisterParams>) = handleSuccess(result)

    override fun onApiError(response: ApiResponse2<EmailRegisterParams>, errorCode: Int) {
        SyncUtils.log("AccountFixService", "onError()")
        // The cancelToken field carries the ticket the failed registration handed back.
        failAction.accept(ErrorInfo(errorCode, response.parsedData?.ticket, response.errorMsg))
    }

    override fun handleSuccess(response: ApiResponse2<EmailRegisterParams>) {
        SyncUtils.log("AccountFixService", "onEnd() result =$response")
        successAction.run()
    }

}
