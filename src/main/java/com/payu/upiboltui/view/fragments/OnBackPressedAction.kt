/*
 * Callable action asking the fragment's host activity to go back.
 */
package com.payu.upiboltui.view.fragments

internal class OnBackPressedAction(val fragment: TransactionHistoryFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity?.onBackPressed()
    }
}
