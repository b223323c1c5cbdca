/*
 * Callback given a selected bank account: it logs the click to two analytics sinks, asks the
 * fragment's view model to track that account's UPI ID and MPIN status, and then asks it to show
 * the manage-account screen for the account.
 */
package com.payu.upiboltui.view.fragments

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.utils.UpiBoltUtils

internal class AccountSelectedHandler(val fragment: LinkedUpiAccountsFragment) : Function1<PayUCustomerBankAccounts, Unit> {
    override fun invoke(selectedAccount: PayUCustomerBankAccounts) {

        UpiBoltUtils.logAnalyticsEventWithDefaults(
            context = fragment.requireContext(),
            event = "boltCTAClicked",
            payload = "manageAccountsDetail",
            AnalyticsUtils.EventType.Info,
        )
        // A null screen name is logged as an empty string.
        fragment.logCtaClick(
            "manageAccountsMoreButton",
            fragment.screenName ?: "",
            hashMapOf<String, String>().apply {
                // The "account" key is added only when a masked number exists; otherwise the map
                // stays empty.
                selectedAccount.bankAccounts.maskedAccnumber?.let { put("account", it) }
            },
            "management",
        )

        fragment.manageAccountViewModel.trackUpiIdStatus(selectedAccount)
        fragment.manageAccountViewModel.trackMpinStatus(selectedAccount)

        fragment.manageAccountViewModel.showManageAccountScreen(selectedAccount)
    }
}
