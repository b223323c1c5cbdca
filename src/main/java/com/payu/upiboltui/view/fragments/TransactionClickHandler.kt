package com.payu.upiboltui.view.fragments

import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType

internal class TransactionClickHandler(val fragment: TransactionHistoryFragment) : (PayUTransactionHistory) -> Unit {
    override fun invoke(history: PayUTransactionHistory) {
        // A null id gives a null substring, so the logged value becomes "**null".
        // Only the last six characters of the transaction id are logged (all of a shorter one)
        val maskedTxnId = "**" + history.tranid?.takeLast(6)
        fragment.logCtaClick(
            "txnHistoryCell",
            fragment.screenName ?: "",
            hashMapOf("txnId" to maskedTxnId),
            "management"
        )
        // The whole history entry is handed to the details sheet.
        ScreenNavigator.navigate(
            PayUBottomSheetInfo(
                R.layout.payu_txn_details_bottomsheet,
                ScreenType.TRANSACTION_DETAILS,
                "TRANSACTION_DETAILS",
                history
            ),
            fragment.transactionHistoryViewModel.screenEvents
        )
    }
}
