/*
 * Handles the linked-accounts response and picks the next screen from it. The result is stored on
 * the view model and used to update its VPA suffix. With at least one account, the shared flow
 * type becomes "repeat", bank logos are preloaded and the linked-account sheet opens. An empty or
 * missing list starts a bank fetch instead. A failure clears the loading flag, logs the error and
 * passes it to handleResponseError.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.LinkedAccountsUIModel
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BankLogoPreloader
import com.payu.upiboltui.utils.Event

internal class LinkedAccountsCallback(
    private val viewModel: UpiBoltViewModel,
) : PayUUPIBoltCallBack {

    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // This is an unchecked cast. A result that is not an ArrayList gives null, which every
        // later step treats like an empty list; in that case the flow type in UpiBoltConfigHolder
        // is left as it was.
        val data = response.result as? ArrayList<PayUCustomerBankAccounts>
        viewModel.linkedAccountList = data
        if((viewModel.linkedAccountList?.size ?: 0) > 0){
            UpiBoltConfigHolder.ctFlowType = "repeat"
            UpiBoltConfigHolder.flowType = "repeat"
        }
        viewModel.trackEvent(
            eventName = "boltFetchLinkedAccounts",
            status = "success",
            startTime = viewModel.startTimeMillis,
            count = viewModel.linkedAccountList?.size ?: 0
        )
        viewModel.updateVpaSuffix(viewModel.linkedAccountList)
        if (viewModel.linkedAccountList.isNullOrEmpty()) {
            // Passing showAfterError = false makes FetchBankCallback open the bank selection sheet
            // with isCancellable false. It is also the flag handed to error handling if that fetch
            // fails.
            viewModel.fetchBankList(showAfterError = false)
        } else {
            // Logo preloading and the clearing of linkedAccountsLoading happen only on this
            // non-empty path, before the sheet is shown.
            BankLogoPreloader.preload(viewModel.getApplication())
            viewModel.linkedAccountsLoading.value = Event(false)
            ScreenNavigator.showSheet(
                PayUBottomSheetInfo(
                    layoutRes = R.layout.upi_account_linked_bottomsheet,
                    screenType = ScreenType.LINKED_ACCOUNT,
                    uniqueId = ScreenType.LINKED_ACCOUNT.name,
                    data = viewModel.linkedAccountList?.map { LinkedAccountsUIModel(it, false, false) }
                ),
                viewModel.screenEvents
            )
        }
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.linkedAccountsLoading.value = Event(false)
        viewModel.trackEvent(
            eventName = "boltFetchLinkedAccounts",
            status = "failure",
            startTime = viewModel.startTimeMillis,
            errorMsg = response.message,
            errorCode = response.code.toString()
        )
        viewModel.handleResponseError(response)
    }
}
