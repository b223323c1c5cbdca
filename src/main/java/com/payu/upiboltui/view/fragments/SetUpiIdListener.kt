/*
 * Records the set-up-UPI-ID click for the captured account, then asks the view model to select
 * that account.
 */
package com.payu.upiboltui.view.fragments

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts


class SetUpiIdListener(
    private val fragment: UpiSetupFragment,
    private val accounts: PayUCustomerBankAccounts
) : Function0<Unit> {

    override fun invoke() {
        fragment.trackSetupUpiIdClick(accounts)
        fragment.upiSetupViewModel.selectAccount(accounts)
    }
}
