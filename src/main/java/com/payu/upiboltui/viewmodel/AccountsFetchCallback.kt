/*
 * Routes the result of an account fetch for one bank into the accounts view model. A successful
 * fetch with accounts either publishes the list directly and preloads bank logos, or opens a
 * bottom sheet where the user picks which accounts to add. Empty results and failures are logged,
 * then passed to the view model's error handler along with the bank data.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.FetchAccountsIInResponse
import com.payu.commonmodelssdk.model.response.PayUBankData
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.AddAccountSelectionModel
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.BankLogoPreloader

/**
 * Callback for fetchAccountsWithIin().
 */
internal class AccountsFetchCallback(
    private val viewModel: UpiBoltAccountsViewModel,
    private val bankData: PayUBankData,
    private val ctFlowType: String,
    private val requestType: String
) : PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // A result of any other type ends the call silently, with no log and no error shown.
        val data = response.result as? FetchAccountsIInResponse ?: return
        viewModel.logFetchAccounts(bankData, "success", ctFlowType, data.accounts?.size ?: 0)

        val accounts = data.accounts

        // An empty or null list is treated as an error, even though "success" was already logged
        // with a count of 0.
        if (accounts.isNullOrEmpty()) {
            viewModel.handleResponseError(response, bankData)
            return
        }

        // The list is published directly for request type "R", or when the accounts are already
        // linked to the VPA.
        if (requestType == "R" || data.accountsAddedToVpa) {
            viewModel.accountList = data.accounts
            viewModel.accountsLiveData.value = NetworkResponse.Success(accounts)
            BankLogoPreloader.preload(viewModel.getApplication<Application>())
        } else {
            // Let the user pick which accounts to add
            viewModel.dialogVisible.value = true
            ScreenNavigator.show(
                PayUBottomSheetInfo(
                    layoutResId = R.layout.fragment_add_account_selection,
                    screenType = ScreenType.ADD_ACCOUNT_SELECTION,
                    tag = "ADD_ACCOUNT_SELECTION",
                    infoObject = AddAccountSelectionModel(
                        accounts = accounts,
                        bank = bankData
                    )
                ),
                viewModel.screenEvents
            )
        }
    }

    /**
     * The log records the error message and code; the bank data is also passed to the error
     * handler.
     */
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.logFetchAccounts(
            bankData, "failure", ctFlowType,
            errorMessage = response.message,
            errorCode = response.code.toString()
        )
        viewModel.handleResponseError(response, bankData)
    }
}
