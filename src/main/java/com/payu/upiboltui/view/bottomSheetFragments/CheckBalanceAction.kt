/*
 * Handles the check-balance option: logs a "checkBalance" event for the account, then sends the
 * account with CHECK_BALANCE to the sheet's listener, which is skipped when sheetData or its
 * listener is null.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upiboltui.model.ManageAccountModel
import com.payu.upiboltui.model.ScreenType

internal class CheckBalanceAction(
    private val accountItem: ManageAccountModel,
    private val fragment: AccountOptionsBottomSheet
) : () -> Unit {
    override fun invoke() {
        AccountOptionsBottomSheet.trackManageAccountsDetail(fragment, "checkBalance", accountItem.account)
        fragment.sheetData?.upiBoltListener?.onClick(
            ScreenType.CHECK_BALANCE,
            accountItem.account
        )
    }
}
