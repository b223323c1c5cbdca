/*
 * Reports a tapped bank row by sending the bank at the stored position of the adapter's filtered
 * list, with BANK_SELECTION_DONE, to the adapter's click listener, if one is set.
 */
package com.payu.upiboltui.view.adapters

import com.payu.upiboltui.model.ScreenType

/**
 * The position indexes filteredList, not bankData.
 */
internal class BankSelectionAction(
    private val adapter: BankListAdapter,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        adapter.clickListener?.onClick(
            ScreenType.BANK_SELECTION_DONE,
            adapter.filteredList[position]
        )
    }
}
