/*
 * Resets the setup screen, then reloads the bank list, passing false to loadBankList.
 */
package com.payu.upiboltui.view.fragments


class RetryBankListener(
    private val fragment: UpiSetupFragment
) : Function0<Unit> {

    override fun invoke() {
        fragment.resetUpiSetup()
        fragment.upiSetupViewModel.loadBankList(false)
    }
}
