/*
 * Sets canFetch on the view model when the picked year, month or day differs from the
 * constructor's; an identical date leaves canFetch as it was.
 */
package com.payu.upiboltui.viewmodel

internal class DateRangeSelectionListener(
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
