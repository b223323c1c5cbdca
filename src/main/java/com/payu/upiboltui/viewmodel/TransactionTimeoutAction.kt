/*
 * Zero-argument function object that ends the flow by finishing the view model with a code 100
 * "Transaction timeout" response.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

class TransactionTimeoutAction(private val viewModel: UpiBoltBaseViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.finishWithResponse(PayUUPIBoltResponse(viewModel.resolveResponseType(), 100, "Transaction timeout"))
    }
}
