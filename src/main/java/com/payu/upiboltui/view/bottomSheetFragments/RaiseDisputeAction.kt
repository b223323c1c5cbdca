/*
 * Handles the raise-dispute link on the transaction details sheet: it reports the click with a
 * partly masked transaction id, then asks the sheet's listener to open the dispute screen for this
 * transaction.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.upiboltui.model.ScreenType

internal class RaiseDisputeAction(
    private val owner: TransactionDetailsFragment,
    private val history: PayUTransactionHistory
): () -> Unit {
    override fun invoke() {
        // A null tranid leaves the map empty; the click is still tracked.
        val data = HashMap<String, String>().apply {
            history.tranid?.let {
                // Only the last six characters of the transaction id are reported
                put("txnId", "**" + it.takeLast(6))
            }
        }
        val subfeature = "management"
        val element = "raiseDispute"
        owner.trackCtaClick(element, "txnDetailScreen", data, subfeature)
        // Skipped when sheetData or its listener is null, after tracking has already run.
        owner.sheetData?.upiBoltListener?.onClick(
            ScreenType.RAISE_DISPUTE,
            history
        )
    }
}
