/*
 * Binds transaction history rows by mapping each single-letter status code to an icon and a label,
 * formatting the amount and a relative date, and passing the tapped transaction to the click
 * handler. The icon mapping and the label mapping are two separate when blocks, so they group the
 * codes differently.
 */
package com.payu.upiboltui.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.fragments.TransactionClickHandler

internal class TransactionHistoryAdapter(
    var txnHistoryData: MutableList<PayUTransactionHistory>,
    val onActionClick: TransactionClickHandler
) :
    Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return TransactionHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.payu_transaction_history_items, parent, false)
        )
    }

    override fun getItemCount(): Int = txnHistoryData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder as TransactionHolder
        val context: Context = holder.itemView.context
        val item = txnHistoryData[position]
        // Every code other than C, S and P uses the failure icon, including F, R and unknown
        // codes.
        val resId: Int = when (item.status) {
            "C", "S" -> R.drawable.payu_transaction_success
            "P" -> R.drawable.payu_mobile_error_icon
            else -> R.drawable.payu_transaction_failure
        }
        holder.transactionStatusImage.setImageResource(resId)
        // Unlike the icon mapping, F and R get their own labels here, and any unlisted code reads
        // "Declined".
        val status: String = when (item.status) {
            "C", "S" -> "Successful"
            "F" -> "Failed"
            "P" -> "Pending"
            "R" -> "Rejected"
            else -> "Declined"
        }
        holder.transactionStatus.text = status
        holder.transactionAmount.text =
            context.getString(R.string.payu_rupees_symbol, UpiBoltUtils.formatAmount(item.amount))
        // A null dateTime sets the text to null, which clears a date left over from a recycled
        // row.
        holder.transactionDate.text = item.dateTime?.let { UpiBoltUtils.formatRelativeDate(context, it) }
        ViewClickUtils.setClickListener({
            // The position captured at bind time is read again on tap, so the list must not shift
            // in between.
            onActionClick(txnHistoryData[position])
        }, holder.itemView)
    }

}
