package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

/**
 * Descending-date comparator for transaction history lists.
 * Parses date-time string as "dd/MM/yyyy hh:mm:ss a".
 */
class TransactionDateComparator : Comparator<Any> {
    /**
     * Both arguments must be non-null PayUTransactionHistory, otherwise the casts throw.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        fun parseDate(transaction: PayUTransactionHistory): Date? {
            return transaction.dateTime?.let {
                // A new formatter per call avoids sharing a SimpleDateFormat, which is not
                // thread-safe. The AM/PM text is read in English, whatever the device locale.
                val sdf = SimpleDateFormat(PayUUPIBoltUiConstant.PAYU_TIME, Locale.ENGLISH)
                try {
                    sdf.parse(it)
                } catch (e: Exception) {
                    // A missing or unparsable date becomes null.
                    null
                }
            }
        }

        val dateB = parseDate(o2 as PayUTransactionHistory)
        val dateA = parseDate(o1 as PayUTransactionHistory)
        // Arguments are reversed for newest first. compareValues ranks null lowest, so undated
        // entries sort last.
        return compareValues(dateB, dateA) // Descending order: Newest first
    }
}
