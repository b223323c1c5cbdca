/*
 * Ends verification polling for the configured flow type: success finishes the flow, and failure
 * goes to handleResponse.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

/**
 * Finishes the verify-payment flow with the result of the verification session.
 */
internal class VerifyRetryCallback(private val viewModel: BankListViewModel) : PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // Type 124 with true marks success; the error paths that use 124 pass false instead.
        response.responseType = 124
        viewModel.finishWithResponse(response, true, screenName = "VERIFY_PAYMENT")
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.handleResponse(response)
    }
}
