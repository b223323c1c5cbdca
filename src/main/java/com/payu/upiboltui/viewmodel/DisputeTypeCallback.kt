/*
 * Handles the dispute-type lookup for one transaction. Both outcomes set dialogVisible. A list
 * result opens the dispute type list sheet with the transaction, and anything else falls back to
 * the plain raise-dispute sheet.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUDisputeType
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.DisputeTypeModel
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType

internal class DisputeTypeCallback(
    private val viewModel: TransactionHistoryViewModel,
    private val selectedTransaction: PayUTransactionHistory
) : PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        viewModel.dialogVisible.value = true
        // Only the List type is checked, not its elements, so an empty list still opens the list
        // sheet; a null or non-list result takes the fallback.
        val disputeList =
            response.result as? List<PayUDisputeType> ?: return viewModel.showRaiseDisputeSheet(
                selectedTransaction
            )
        ScreenNavigator.postEvent(
            PayUBottomSheetInfo(
                layout = R.layout.fragment_dispute_type_list,
                pluginAction = ScreenType.RAISE_DISPUTE_TYPE_LIST,
                tag = "RAISE_DISPUTE_TYPE_LIST",
                data = DisputeTypeModel(selectedTransaction, disputeList),
            ), viewModel.screenEvents
        )
    }


    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.dialogVisible.value = true
        viewModel.showRaiseDisputeSheet(selectedTransaction)
    }
}
