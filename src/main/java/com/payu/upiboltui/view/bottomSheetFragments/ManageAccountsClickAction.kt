/*
 * On invoke, logs a manageAccounts management event for the given sheet and, when its sheetData
 * and listener exist, asks the listener to open the account management screen.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment

class ManageAccountsClickAction(val fragment: ManageUpiBottomSheetFragment) : () -> Unit {
    override fun invoke() {
        fragment.apply {
            UpiBoltBottomSheetFragment.trackManagementEvent(this, "manageAccounts")
            sheetData?.upiBoltListener?.onClick(ScreenType.MANAGE_ACCOUNT)
        }
    }
}
