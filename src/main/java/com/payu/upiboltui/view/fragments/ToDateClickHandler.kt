/*
 * Opens the date picker for the "to" date, bounded below by the stored from date and above by the
 * earlier of now and the from date plus dateRangeDays, and sends the picked day to
 * ToDatePickedListener.
 */
package com.payu.upiboltui.view.fragments

import java.util.Calendar
import java.util.Date

internal class ToDateClickHandler(private val fragment: TransactionHistoryFragment) : () -> Unit {
    override fun invoke() {
        with(fragment) {
            transactionHistoryViewModel.apply {
                val currentDate = Date().time

                // The picker ends at the range limit or today, whichever comes first
                val maxDate = Calendar.getInstance().run {
                    time = fromDate
                    add(Calendar.DAY_OF_YEAR, dateRangeDays)
                    time
                }.time

                // Example: from 1 March with a 30-day range gives 31 March; if today is 10 March,
                // 10 March is the limit.
                showDatePickerDialog(requireContext(), toDate, fromDate.time, if (maxDate < currentDate) maxDate else currentDate, ToDatePickedListener(fragment))
            }
        }
    }
}
