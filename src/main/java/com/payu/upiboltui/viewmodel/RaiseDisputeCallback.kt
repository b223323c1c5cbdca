/*
 * Reports the outcome of a raise-dispute request. Both paths log a boltRaiseDisputeStatus
 * analytics event with startTime under "management". Success then shows the ticket confirmation,
 * and failure goes to the view model's error handling with the response's message and code.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUDisputeData
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

class RaiseDisputeCallback(
    private val transactionHistoryViewModel: TransactionHistoryViewModel,
    private val startTime: Long
) : PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        transactionHistoryViewModel.logAnalyticsEventDefaults(
            "boltRaiseDisputeStatus",
            "success",
            startTime,
            "management"
        )
        // A result that is not PayUDisputeData gives a null ticket number rather than failing.
        val disputeData = response.result as? PayUDisputeData
        transactionHistoryViewModel.showDisputeSuccess(disputeData?.ticketNo)
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        transactionHistoryViewModel.logAnalyticsEventDefaults(
            "boltRaiseDisputeStatus",
            "failure",
            startTime, "management", errorMessage = response.message,
            errorCode = response.code.toString()
        )
        transactionHistoryViewModel.handleError(response)
    }

}
