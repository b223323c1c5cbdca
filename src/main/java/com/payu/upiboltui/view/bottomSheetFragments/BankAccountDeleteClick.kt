package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upiboltui.model.LinkedAccountsUIModel

/**
 * Deletes nothing itself. It only asks the view model to track the UPI ID status and then the MPIN
 * status for the account.
 */
class BankAccountDeleteClick(
    private val fragment: ChooseBankSheet,
) : (LinkedAccountsUIModel) -> Unit {
    /**
     * Passes the given account to the view model's UPI ID and MPIN status trackers.
     */
    override fun invoke(account: LinkedAccountsUIModel) {
        // Track the status of the UPI ID for the given account
        fragment.accountViewModel.trackUpiIdStatus(account.account)
        // Track the status of the MPIN for the given account
        fragment.accountViewModel.trackMpinStatus(account.account)
    }
}
