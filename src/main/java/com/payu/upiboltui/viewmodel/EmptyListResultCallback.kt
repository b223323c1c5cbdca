/*
 * Completes a request for LinkedAccountsViewModel: any success, whatever its payload, posts a
 * Success holding a new empty account list to accountsLiveData, and any failure is passed
 * unchanged to the view model's handleResponseError with a null second argument.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

/** Callback that posts an empty list to [linkedAccountsOwner][LinkedAccountsViewModel]'s list result LiveData on success. */
internal class EmptyListResultCallback(
    private val linkedAccountsOwner: LinkedAccountsViewModel
) : PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        val linkedAccounts = arrayListOf<PayUCustomerBankAccounts>()
        linkedAccountsOwner.accountsLiveData.value = NetworkResponse.Success(linkedAccounts)
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        linkedAccountsOwner.handleResponseError(response, null)
    }
}
