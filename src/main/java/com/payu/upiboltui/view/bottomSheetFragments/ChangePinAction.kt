/*
 * Handles the change-PIN option: logs a "changeMPIN" event for the account, then sends the account
 * with CHANGE_PIN to the sheet's listener, which is skipped when sheetData or its listener is
 * null.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upiboltui.model.ManageAccountModel
import com.payu.upiboltui.model.ScreenType

internal class ChangePinAction(
    private val accountItem: ManageAccountModel,
    private val fragment: AccountOptionsBottomSheet
) : () -> Unit {
    override fun invoke() {
        AccountOptionsBottomSheet.trackManageAccountsDetail(fragment, "changeMPIN", accountItem.account)
        fragment.sheetData?.upiBoltListener?.onClick(
            ScreenType.CHANGE_PIN,
            accountItem.account
        )
    }
}
