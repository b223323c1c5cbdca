/*
 * Ends repeat verification polling: success finishes the flow, and failure is routed through
 * handleResponseError.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

/**
 * Finishes the verify-payment flow with the result of the repeat verification session.
 */
internal class VerifyPaymentRetryCallback(
    private val viewModel: UpiBoltViewModel
) : PayUUPIBoltCallBack {

    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // Success is reported as type 124 with true, whereas the 103 and 120 error paths report
        // 124 with false.
        response.responseType = 124
        viewModel.finishWithResponse(response, true, screenName = "VERIFY_PAYMENT")
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.handleResponseError(response, null)
    }
}
