/*
 * Callable action that sets the fragment's to-date field to the to_text string.
 */
package com.payu.upiboltui.view.fragments

import com.payu.upiboltui.R

internal class SetToDateTextAction(val fragment: TransactionHistoryFragment) : () -> Unit {
    override fun invoke() {
        fragment.tvToDate.text = fragment.getString(R.string.to_text)
    }
}
