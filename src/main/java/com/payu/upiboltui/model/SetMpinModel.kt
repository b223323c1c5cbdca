/*
 * Carries the result for one account: whether the pin was set, whether the user cancelled, and an
 * optional error message.
 */
package com.payu.upiboltui.model

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts

data class SetMpinModel(
        val account: PayUCustomerBankAccounts,
        val isPinSet: Boolean,
        val isUserCancelled: Boolean,
        val errorMessage: String?
)
