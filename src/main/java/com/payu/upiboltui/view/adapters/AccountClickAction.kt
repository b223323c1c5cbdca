/*
 * A no-argument callback that, when invoked, passes its bank account to the adapter's
 * options-click handler.
 */
package com.payu.upiboltui.view.adapters

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts

internal class AccountClickAction(private val adapter: LinkedAccountsAdapter, private val accounts: PayUCustomerBankAccounts) :
    () -> Unit {
    override fun invoke() {
        adapter.onOptionsClick(accounts)
    }
}
