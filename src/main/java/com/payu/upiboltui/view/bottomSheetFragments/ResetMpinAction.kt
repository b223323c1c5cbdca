/*
 * Callable action that logs a resetMPIN analytics event for the account, then asks the sheet's
 * click listener to open the M_PIN_SETUP screen for that account.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upiboltui.model.ManageAccountModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.view.bottomSheetFragments.AccountOptionsBottomSheet.Companion.trackManageAccountsDetail

class ResetMpinAction(
    val model: ManageAccountModel,
    val fragment: AccountOptionsBottomSheet
) : () -> Unit {

    override fun invoke() {
        trackManageAccountsDetail(fragment, "resetMPIN", model.account)
        fragment.sheetData?.upiBoltListener?.onClick(ScreenType.M_PIN_SETUP, model.account)
    }
}
