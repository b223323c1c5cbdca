/*
 * Receives the outcome of a bank-list fetch and feeds it into BankListViewModel. Both paths first
 * set loadingState, then log the boltFetchBank analytics event, timed from the view model's
 * startTimeMillis. Success publishes the list on bankListResult, wrapped in Event; failure passes
 * the response to the view model's handleResponse for routing.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.Event

/**
 * This class handles the callback data received from the PayU Bolt SDK
 * after initiating the fetch bank list operation.
 * It reports the result to the given BankListViewModel.
 */
class BankListResponseListener(private val viewModel: BankListViewModel): PayUUPIBoltCallBack {
    /*
     * This function is called when the operation is successful.
     * It ends the loading state and publishes the bank list from the response.
     * @param response The PayUUPIBoltResponse object containing the result of the operation.
     */
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // The loading state is updated before the result is handled, so observers see the loader
        // end first.
        viewModel.loadingState.value = NetworkResponse.Success(null)
        onBankListSuccess(response)
    }

    /*
     * This function is called when the operation fails.
     * It marks the loading state as failed and forwards the error.
     */
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        // Failure() carries no response here; the response itself reaches the view model only
        // through handleResponse.
        viewModel.loadingState.value = NetworkResponse.Failure()
        onBankListFailure(response)
    }

    /**
     * Tracks the success and publishes the accounts, if any were returned.
     */
    private fun onBankListSuccess(response: PayUUPIBoltResponse) {
        // A null result publishes nothing and logs no success event; only the loading state
        // changes.
        response.result?.let {
            // The tracked count is the number of returned accounts, which requires the result to
            // be an ArrayList.
            viewModel.logAnalyticsEventDefaults("boltFetchBank", "success", viewModel.startTimeMillis, UpiBoltConfigHolder.BANK_LIST, (it as ArrayList<*>).size)
            // The result is published uncast; the Event wrapper lets an observer using
            // getContentIfNotHandled act on it once.
            viewModel.bankListResult.value = Event(NetworkResponse.Success(it))
        }
    }

    /**
     * Tracks the failure and lets the view model handle the error.
     */
    private fun onBankListFailure(response: PayUUPIBoltResponse) {
        // Failures are tracked with a count of 0, the message, and the code as text, before
        // handleResponse routes the error.
        viewModel.logAnalyticsEventDefaults("boltFetchBank", "failure", viewModel.startTimeMillis, UpiBoltConfigHolder.BANK_LIST, 0, errorMessage = response.message, errorCode = response.code.toString())
        viewModel.handleResponse(response)
    }
}
