/*
 * On click, shows the captured bank account in the setup fragment with the localized
 * account-and-VPA-set message, passing true as the third argument.
 */
package com.payu.upiboltui.view.fragments

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upiboltui.R


class ContinueAccountListener(
    private val fragment: UpiSetupFragment,
    private val accounts: PayUCustomerBankAccounts
) : Function0<Unit> {

    override fun invoke() {
        fragment.showSelectedAccount(
            accounts,
            fragment.getString(R.string.payu_account_and_vpa_set),
            true
        )
    }
}
