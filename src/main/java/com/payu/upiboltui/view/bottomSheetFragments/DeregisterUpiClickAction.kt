/*
 * On invoke, logs a deregisterUPI management event for the given manage-UPI sheet and asks its
 * listener, when present, to open the confirmation for deregistering all accounts.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment

class DeregisterUpiClickAction(val fragment: ManageUpiBottomSheetFragment) : () -> Unit {
    override fun invoke() {
        fragment.apply {
            UpiBoltBottomSheetFragment.trackManagementEvent(this, "deregisterUPI")
            sheetData?.upiBoltListener?.onClick(ScreenType.DE_REGISTER_ALL_ACCOUNTS_CONFIRMATION)
        }
    }
}
