/*
 * Opens the date picker for the "from" date, seeded with the stored from date, and sends the
 * picked day to FromDatePickedListener.
 */
package com.payu.upiboltui.view.fragments

import java.util.Date

internal class FromDateClickHandler(private val fragment: TransactionHistoryFragment) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            transactionHistoryViewModel.apply {
                // Unlike the "to" picker, null is passed where that one passes the from date, and
                // the current time stands in its upper-limit slot.
                showDatePickerDialog(requireContext(), fromDate, null, Date().time, FromDatePickedListener(fragment))
            }
        }
    }
}
