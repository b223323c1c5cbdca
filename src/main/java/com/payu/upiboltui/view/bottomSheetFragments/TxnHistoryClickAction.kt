/*
 * On invoke, logs a txnHistory management event for the given sheet and, when its sheetData and
 * listener exist, asks the listener to open the transaction history screen.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment

class TxnHistoryClickAction(val fragment: ManageUpiBottomSheetFragment) : () -> Unit {
    override fun invoke() {
        fragment.apply {
            UpiBoltBottomSheetFragment.trackManagementEvent(this, "txnHistory")
            sheetData?.upiBoltListener?.onClick(ScreenType.TRANSACTION_HISTORY)
        }
    }
}
