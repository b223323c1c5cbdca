/*
 * Records the tapped row's position on the fragment, posts a loading event, then requests that
 * transaction's dispute status from the core SDK, passing a callback built on the view model.
 */
package com.payu.upiboltui.view.fragments

import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.viewmodel.TransactionStatusCallback

class DisputeStatusHandler(
    private val fragment: HelpFragment
) : (PayUTransactionHistory, Int) -> Unit {
    override fun invoke(tranHistory: PayUTransactionHistory, position: Int) {
        fragment.selectedPosition = position
        with(fragment.queryListViewModel) {
            // A null transaction id returns here with the position already stored, so no loading
            // event is posted.
            val tranid = tranHistory.tranid ?: return
            _queryStatusLiveData.value = Event(NetworkResponse.Loading())
            PayUUPIBoltUI.getCoreInstance()?.checkDisputeStatus(tranid, TransactionStatusCallback(this))
        }
    }
}
