/*
 * Clears the setup state first, then requests a fresh bank list with false.
 */
package com.payu.upiboltui.view.fragments


class RetryChangeBankListener(private val fragment: UpiSetupFragment) : Function0<Unit> {

    override fun invoke() {
        fragment.resetUpiSetup()
        fragment.upiSetupViewModel.loadBankList(false)
    }
}
