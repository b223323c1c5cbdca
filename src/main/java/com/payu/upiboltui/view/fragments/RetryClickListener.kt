/*
 * Resets the setup fragment before asking the view model to reload banks.
 */
package com.payu.upiboltui.view.fragments


class RetryClickListener(private val fragment: UpiSetupFragment) : Function0<Unit> {

    override fun invoke() {
        fragment.resetUpiSetup()
        fragment.upiSetupViewModel.loadBankList(false)
    }
}
