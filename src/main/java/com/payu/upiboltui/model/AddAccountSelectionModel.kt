/*
 * Pairs a bank with its accounts, held in a list whose element type is unchecked.
 */
package com.payu.upiboltui.model

import com.payu.commonmodelssdk.model.response.PayUBankData

data class AddAccountSelectionModel(val accounts: List<*>, val bank: PayUBankData)
