/*
 * No-argument callback that records an add-account click, then reloads the fragment's account data
 * when a network is available or shows the network error otherwise.
 */
package com.payu.upiboltui.view.fragments

import com.payu.upiboltui.utils.NetworkUtils

internal class AccountsRefreshAction(val fragment : LinkedUpiAccountsFragment):(() -> Unit) {
    override fun invoke() {
        fragment.trackAddAccountClick()
        if (NetworkUtils.isNetworkAvailable(fragment.requireContext())) {
            fragment.manageAccountViewModel.fetchData()
        } else {
            fragment.manageAccountViewModel.showNetworkError()
        }
    }
}
