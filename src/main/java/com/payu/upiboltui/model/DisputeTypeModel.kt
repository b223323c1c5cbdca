/*
 * Pairs one transaction history entry with its dispute types, held in an untyped list.
 */
package com.payu.upiboltui.model

import com.payu.commonmodelssdk.model.response.PayUTransactionHistory

data class DisputeTypeModel(val txnHistory: PayUTransactionHistory, val disputeTypeList: List<*>)
