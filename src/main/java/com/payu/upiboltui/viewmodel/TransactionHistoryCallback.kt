/*
 * Receives the transaction history fetch. Success sorts the list with TransactionDateComparator,
 * clears canFetch, logs analytics with the date range and row count, and publishes the list to
 * resultLiveData. Failure logs the message and code and hands the response to handleError.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

internal class TransactionHistoryCallback(private val viewModel: TransactionHistoryViewModel, private val startTime: Long) : PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        val data = (response.result as ArrayList<PayUTransactionHistory>).toMutableList()
            .sortedWith(TransactionDateComparator())
        // Cleared only on success; the date listeners set it again when a different date is
        // picked, and a failure leaves it as it was.
        viewModel.canFetch = false
        viewModel.sendHistoryAnalytics(
            viewModel.getApplication(),
            "success",
            startTime,
            viewModel.fromDate.toString(),
            viewModel.toDate.toString(),
            data.size
        )
        viewModel.resultLiveData.value = NetworkResponse.Success(data.toMutableList())
    }
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.sendHistoryAnalytics(
            viewModel.getApplication(),
            "failure",
            startTime,
            viewModel.fromDate.toString(),
            viewModel.toDate.toString(),
            message = response.message,
            code = response.code.toString(),
        )
        viewModel.handleError(response)
    }
}
