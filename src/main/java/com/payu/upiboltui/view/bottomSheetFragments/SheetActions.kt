/*
 * Declares the function types that bottom sheets pass to their adapters and handlers, plus two
 * View extensions that switch visibility.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.view.View
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUDisputeType

/**
 * Callback types the sheets hand to their adapters and handlers.
 */
// Receives the account picked in the add-account list.
typealias AddAccountClickHandler = (PayUCustomerBankAccounts) -> Unit

// Receives whether the bank search shows any result, and the search text.
typealias BankSearchCallback = (Boolean, String?) -> Unit

// Receives the dispute type picked in the list.
typealias DisputeTypeSelectAction = (PayUDisputeType) -> Unit

// Receives the card digits and the validated expiry once the PIN setup form is submitted.
typealias MpinSubmitAction = (String, String) -> Unit

/**
 * Shows the view; the counterpart of hide.
 */
internal fun View.makeVisible() {
    visibility = View.VISIBLE
}

/**
 * GONE also removes the view from layout, unlike INVISIBLE, which keeps its space.
 */
internal fun View.hide() {
    visibility = View.GONE
}
