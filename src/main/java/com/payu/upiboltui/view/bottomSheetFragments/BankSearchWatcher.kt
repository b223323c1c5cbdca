/*
 * Passes each change of the bank search text to the searchFilter of the owning
 * BankSelectionSheet's BankListAdapter; the before and after callbacks do nothing.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.text.Editable
import android.text.TextWatcher
import com.payu.upiboltui.view.adapters.BankListAdapter

class BankSearchWatcher(
    val owner: BankSelectionSheet
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // No action needed before text changes
    }

    /**
     * Does nothing when bankList is null or its adapter is not a BankListAdapter, as when the
     * sheet found no banks to list.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        (owner.bankList?.adapter as? BankListAdapter)?.searchFilter?.filter(s)
    }

    override fun afterTextChanged(editable: Editable) {
        // No action needed after text changes
    }
}
