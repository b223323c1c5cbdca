/*
 * Resets the UPI setup screen, then reloads the bank list with a true flag.
 */
package com.payu.upiboltui.view.fragments

class ChangeBankClickListener(private val fragment: UpiSetupFragment) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            resetUpiSetup()
            upiSetupViewModel.loadBankList(true)
        }
    }
}
