/*
 * On invoke, logs a viewDisputes management event for the given sheet and, when its sheetData and
 * listener exist, asks the listener to open the dispute list screen.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment

class ViewDisputesClickAction(val fragment: ManageUpiBottomSheetFragment) : () -> Unit {
    override fun invoke() {
        fragment.apply {
            UpiBoltBottomSheetFragment.trackManagementEvent(this, "viewDisputes")
            sheetData?.upiBoltListener?.onClick(ScreenType.RAISE_DISPUTE_LIST)
        }
    }
}
