/*
 * Callback that forwards to the host activity's back-press dispatcher, doing nothing when the
 * fragment has no activity.
 */
package com.payu.upiboltui.view.fragments

internal class BackPressAction(val fragment: LinkedUpiAccountsFragment) : (() -> Unit) {
    override fun invoke() {
        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
