/*
 * Delivers the result of a transaction status query to DisputesViewModel's query-status LiveData,
 * wrapping each value in an Event. A success reads the queryStatus of the returned transaction:
 * non-empty text posts a Success carrying it, and an empty string posts a Failure with no message.
 * Any failure response posts that same message-less Failure.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.utils.Event

/**
 * Callback for transaction status queries.
 * References [disputesOwner][DisputesViewModel] to update the query status liveData.
 */
internal class TransactionStatusCallback(private val disputesOwner: DisputesViewModel) : PayUUPIBoltCallBack {

    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        val latestTransaction = response.result as PayUTransactionHistory
        // A null queryStatus posts nothing, so observers keep their previous value.
        latestTransaction.queryStatus?.let { status ->
            if (status.isEmpty()) {
                disputesOwner._queryStatusLiveData.value = Event(NetworkResponse.Failure())
            } else {
                disputesOwner._queryStatusLiveData.value = Event(NetworkResponse.Success(status))
            }
        }
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        disputesOwner._queryStatusLiveData.value = Event(NetworkResponse.Failure())
    }
}
