/*
 * Pairs the user's query text with a transaction record that may be null.
 */
package com.payu.upiboltui.model

import com.payu.commonmodelssdk.model.response.PayUTransactionHistory

data class RaiseDisputeModel(
        val txnHistory: PayUTransactionHistory?,
        val query: String
)
