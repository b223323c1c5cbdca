/*
 * Logs the result of a cancel-transaction request as a "boltCancelTxnStatus" analytics event
 * through the given view model.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

/**
 * The start time and transaction id are fixed at construction, so each instance should serve one
 * cancel request.
 */
class BoltCancelCallback(private val viewModel: UpiBoltBaseViewModel, private val startTime: Long, private val txnId: String?) :
    PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        viewModel.logAnalyticsEventDefaults(
            eventName = "boltCancelTxnStatus",
            status = "success",
            startTime = startTime,
            txnId = txnId
        )
    }

    /**
     * Unlike success, failure also records the response message and code.
     */
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.logAnalyticsEventDefaults(
            eventName = "boltCancelTxnStatus",
            status = "failure",
            startTime = startTime,
            txnId = txnId,
            message = response.message,
            code = response.code.toString()
        )
    }
}
