/*
 * Handles the delete-account option by logging a "deleteAccount" event and then asking the sheet's
 * listener for the DELETE_ACCOUNT_CONFIRMATION screen for that account.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upiboltui.model.ManageAccountModel
import com.payu.upiboltui.model.ScreenType

internal class DeleteAccountAction(
    private val accountItem: ManageAccountModel?,
    private val fragment: AccountOptionsBottomSheet
) : () -> Unit {
    override fun invoke() {
        accountItem?.account?.let {
            AccountOptionsBottomSheet.trackManageAccountsDetail(
                fragment,
                "deleteAccount", it
            )
        }
        // This call still runs when accountItem or its account is null and then passes null,
        // although the tracking above is skipped.
        fragment.sheetData?.upiBoltListener?.onClick(
            ScreenType.DELETE_ACCOUNT_CONFIRMATION,
            accountItem?.account
        )
    }
}
