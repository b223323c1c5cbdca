/*
 * Handles the day picked for the "to" date. It shows the day as day/month/year, passes the
 * previous to date and the new day to UpiBoltUtils.withDateFields through a
 * DateRangeSelectionListener, then stores the picked day at midnight in the default time zone as
 * the new to date.
 */
package com.payu.upiboltui.view.fragments

import android.annotation.SuppressLint
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.viewmodel.DateRangeSelectionListener
import java.util.Calendar

internal class ToDatePickedListener(private val fragment: TransactionHistoryFragment) :
    (Int, Int, Int) -> Unit {
    @SuppressLint("SetTextI18n")
    override fun invoke(year: Int, month: Int, day: Int) = setToDate(year, month, day)

    private fun setToDate(year: Int, month: Int, day: Int) {
        // Calendar months are zero-based, so month 0 is shown as 1.
        fragment.tvToDate.text = "$day/${month + 1}/$year"

        with(fragment.transactionHistoryViewModel) {
            // Only runs when a to date was already set, and it gets the old value because the
            // assignment below comes after it.
            toDate?.let {
                UpiBoltUtils.withDateFields(
                    it,
                    DateRangeSelectionListener(
                        year,
                        month,
                        day,
                        this
                    )
                )
            }
            toDate = Calendar.getInstance().run {
                set(year, month, day, 0, 0)
                // Seconds and milliseconds are cleared too, so one day picked as both "from" and "to" compares equal.
                set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                time
            }
        }
    }
}
