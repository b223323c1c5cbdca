/*
 * Runs the same two steps as SetUpiIdListener: tracks the click for the bound account, then
 * selects it in the view model.
 */
package com.payu.upiboltui.view.fragments

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts


class SetUpiIdRetryListener(
    private val fragment: UpiSetupFragment,
    private val accounts: PayUCustomerBankAccounts
) : Function0<Unit> {

    override fun invoke() {
        fragment.trackSetupUpiIdClick(accounts)
        fragment.upiSetupViewModel.selectAccount(accounts)
    }
}
