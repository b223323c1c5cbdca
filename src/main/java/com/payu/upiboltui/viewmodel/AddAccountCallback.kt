package com.payu.upiboltui.viewmodel

/**
 * Callback for core.addAccount (LinkedUpiAccountsFragment, [LinkedAccountsViewModel.linkAccount]): the same
 * class as [EmptyListResultCallback] — a Success posts to accountsLiveData, which reloads the linked
 * accounts; a failure goes to handleResponseError (type 132 shows the add-account error sheet).
 */
internal typealias AddAccountCallback = EmptyListResultCallback
