/*
 * On a search tap, logs a "txnHistorySearch" click with an empty extras map, hides the progress
 * indicator and fetches the transaction history again.
 */
package com.payu.upiboltui.view.fragments

internal class TxnSearchClickHandler(private val fragment: TransactionHistoryFragment) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            logCtaClick(
                "txnHistorySearch",
                screenName.orEmpty(),
                HashMap(),
                "management"
            )
            hideProgress()
            transactionHistoryViewModel.fetchTransactionHistory()
        }
    }
}
