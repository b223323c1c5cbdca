/*
 * A click callback that, when invoked, passes the transaction entry at a fixed index to the
 * adapter's onActionClick.
 */
package com.payu.upiboltui.view.adapters

import com.payu.commonmodelssdk.model.response.PayUTransactionHistory

internal class TransactionClickAction(
    private val adapter: TransactionHistoryAdapter,
    private val position: Int
) : Function0<Unit> {
    override fun invoke() {
        // The position is captured when this action is built, so it keeps pointing at that index
        // even if the list changes later.
        adapter.onActionClick(adapter.txnHistoryData[position])
    }
}
