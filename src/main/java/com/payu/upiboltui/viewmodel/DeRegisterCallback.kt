/*
 * Receives the result of a deregistration request and reports it to the UpiBoltViewModel it holds.
 * Both outcomes log the boltDeRegisterUPIStatus event for the management flow, timed from the view
 * model's startTimeMillis. Success publishes the response on deregisterResult. Failure also logs
 * the response message and code, then passes the response to the view model's shared error
 * handling.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.utils.Event

internal class DeRegisterCallback(
    private val viewModel: UpiBoltViewModel
) : PayUUPIBoltCallBack {

    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        viewModel.logAnalyticsEventDefaults(
            "boltDeRegisterUPIStatus",
            "success",
            viewModel.startTimeMillis,
            "management"
        )
        // Only success updates deregisterResult. A failure leaves it untouched and goes to
        // handleResponseError.
        viewModel.deregisterResult.value = Event(NetworkResponse.Success(response))
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.logAnalyticsEventDefaults(
            "boltDeRegisterUPIStatus",
            "failure",
            viewModel.startTimeMillis,
            "management",
            failureReason = response.message,
            flowFailureCode = response.code.toString()
        )
        viewModel.handleResponseError(response)
    }
}
