/*
 * Click handler that tells the owning sheet's listener the account deletion was cancelled, passing
 * along the account it was built with.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upiboltui.model.ScreenType

class DeleteAccountCancelClick(
    private val owner: DeleteAccountSheet,
    private val accounts: PayUCustomerBankAccounts,
) : () -> Unit {
    /**
     * Notifies the listener that deleting the account was cancelled.
     */
    override fun invoke() {
        // Nothing is reported if the sheet has no sheetData or listener yet, because both are
        // reached through safe calls.
        owner.sheetData?.upiBoltListener?.onClick(ScreenType.DELETE_ACCOUNT_CANCEL, accounts)
    }
}
