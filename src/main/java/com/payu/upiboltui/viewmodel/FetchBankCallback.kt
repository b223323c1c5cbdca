/*
 * Handles the bank-list response. A list result is counted in analytics and shown in the bank
 * selection sheet, and anything else is treated as a failure. Both callbacks end by setting
 * bankListState to false. Failures go to the view model's handleResponseError with the same
 * showAfterError flag. The flow type reported in analytics and on the sheet is read from
 * UpiBoltConfigHolder.ctFlowType when the response arrives.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.Event

/**
 * showAfterError decides whether the bank sheet can be dismissed, and it is also passed to error
 * handling.
 */
internal class FetchBankCallback(
    private val viewModel: UpiBoltViewModel,
    private val showAfterError: Boolean
) : PayUUPIBoltCallBack {

    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // A null result, or one that is not an ArrayList, becomes null here and takes the failure
        // branch. An empty list still counts as success and opens the sheet with a count of 0.
        val data = response.result as? ArrayList<*>

        data?.let {
            viewModel.trackEvent(
                eventName = "boltFetchBank",
                status = "success",
                startTime = viewModel.startTimeMillis,
                count = it.size,
                flowType = UpiBoltConfigHolder.ctFlowType
            )
            ScreenNavigator.showSheet(
                PayUBottomSheetInfo(
                    layoutRes = R.layout.bank_selection_bottomsheet,
                    screenType = ScreenType.BANK_SELECTION,
                    uniqueId = ScreenType.BANK_SELECTION.name,
                    data = data,
                    isCancellable = showAfterError,
                    source = UpiBoltConfigHolder.ctFlowType
                ),
                viewModel.screenEvents
            )
        } ?: run {
            viewModel.trackEvent(
                eventName = "boltFetchBank",
                status = "failure",
                startTime = viewModel.startTimeMillis,
                errorMsg = "Invalid Api Response",
                errorCode = "1",
                flowType = UpiBoltConfigHolder.ctFlowType
            )
            // The response arrived as a success, so its own code is not logged. Analytics records
            // the fixed code 1 instead, while the untouched response still goes to error handling.
            viewModel.handleResponseError(response, showAfterError)
        }
        viewModel.bankListState.value = Event(false)
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.trackEvent(
            eventName = "boltFetchBank",
            status = "failure",
            startTime = viewModel.startTimeMillis,
            errorMsg = response.message,
            errorCode = response.code.toString(),
            flowType = UpiBoltConfigHolder.ctFlowType
        )
        viewModel.bankListState.value = Event(false)
        viewModel.handleResponseError(response, showAfterError)
    }
}
