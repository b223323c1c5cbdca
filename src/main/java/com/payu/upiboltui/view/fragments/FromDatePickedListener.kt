package com.payu.upiboltui.view.fragments

import android.annotation.SuppressLint
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.viewmodel.DateSelectionListener
import java.util.Calendar

internal class FromDatePickedListener(private val fragment: TransactionHistoryFragment) : (Int, Int, Int) -> Unit {
    @SuppressLint("SetTextI18n")
    override fun invoke(year: Int, month: Int, day: Int) = setFromDate(year, month, day)

    private fun setFromDate(year: Int, month: Int, day: Int) {
        // Calendar months are zero-based, so the label adds one: month 0 shows as 1.
        fragment.tvFromDate.text = "$day/${month + 1}/$year"

        val viewModel = fragment.transactionHistoryViewModel
        val clearToDate = SetToDateTextAction(fragment)
        // Receives the previous "from" date, so this call must stay ahead of the reassignment
        // below.
        UpiBoltUtils.withDateFields(viewModel.fromDate, DateSelectionListener(year, month, day, viewModel))
        viewModel.fromDate = Calendar.getInstance().run {
            set(year, month, day, 0, 0)
            // Seconds and milliseconds are cleared too, so one day picked as both "from" and "to" compares equal.
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            time
        }

        // Latest allowed "to" date: the new "from" date plus the permitted range
        val maxDate = Calendar.getInstance().run {
            time = viewModel.fromDate
            // For example, a "from" date of 1 March with dateRangeDays 30 gives 31 March.
            add(Calendar.DAY_OF_YEAR, viewModel.dateRangeDays)
            time
        }.time

        // A "to" date outside the new range is dropped
        viewModel.toDate?.let {
            if (it.time > maxDate || it.time < viewModel.fromDate.time) {
                viewModel.toDate = null
                clearToDate.invoke()
            }
        }
    }
}
