/*
 * Turns on canFetch in the view model once a picked date differs from the given one in year, month
 * or day; the same date changes nothing.
 */
package com.payu.upiboltui.viewmodel

internal class DateSelectionListener(
    private val year: Int,
    private val month: Int,
    private val day: Int, private val viewModel: TransactionHistoryViewModel
) : (Int, Int, Int) -> Unit {
    override fun invoke(selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
        if (selectedYear != year || selectedMonth != month || selectedDay != day) {
            viewModel.canFetch = true
        }
    }
}
