/*
 * Reports the outcome of the dispute-list fetch started by DisputesViewModel.fetchData: each
 * result logs an analytics event timed from the given start time, then updates the view model's
 * dispute LiveData. Failures go to binding-error handling first; response type 111 posts a Failure
 * with the message, and other types go to the shared error handler.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

/** Callback for fetching the dispute list. Updates [disputesOwner][DisputesViewModel]'s LiveData. */
internal class DisputeListCallback(
    private val disputesOwner: DisputesViewModel,
    private val startTime: Long
) : PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // Only the ArrayList type is checked at runtime, so a result of a different type throws
        // ClassCastException.
        val disputeList = response.result as ArrayList<PayUTransactionHistory>
        disputesOwner.logAnalyticsEventDefaults("boltFetchDisputes", "success", startTime, "management", disputeList.size)
        disputesOwner._disputesLiveData.value = NetworkResponse.Success(disputeList)
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        disputesOwner.logAnalyticsEventDefaults(
            "boltFetchDisputes", "failure", startTime, "management",
            errorMessage = response.message, errorCode = response.code.toString()
        )
        // When this returns true, nothing is posted to the LiveData.
        if (disputesOwner.handleBindingError(response)) return
        when (response.responseType) {
            111 -> disputesOwner._disputesLiveData.value =
                NetworkResponse.Failure(response.message)

            else -> disputesOwner.handleResponseError(response, null)
        }
    }
}
