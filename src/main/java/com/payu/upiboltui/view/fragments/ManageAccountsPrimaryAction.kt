/*
 * Callback that records an add-account click and reloads account data, without the network check
 * AccountsRefreshAction makes.
 */
package com.payu.upiboltui.view.fragments

internal class ManageAccountsPrimaryAction(val fragment: LinkedUpiAccountsFragment):(() -> Unit) {
    override fun invoke() {
        fragment.trackAddAccountClick()
        fragment.manageAccountViewModel.fetchData()
    }
}
