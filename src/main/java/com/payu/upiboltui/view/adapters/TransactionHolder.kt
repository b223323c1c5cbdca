/*
 * Holds the status image, status text, arrow, amount and date views of one transaction row, each
 * found by id once when the holder is created, so binding code can set them directly without
 * repeating the lookups.
 */
package com.payu.upiboltui.view.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.upiboltui.R

internal class TransactionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val transactionStatusImage: ImageView = itemView.findViewById(R.id.ivTransactionStatusImage)
    val transactionStatus: TextView = itemView.findViewById(R.id.tvTransactionStatus)
    val transactionRightArrow: ImageView = itemView.findViewById(R.id.ivTransactionRightArrow)
    val transactionAmount: TextView = itemView.findViewById(R.id.tvTransactionAmount)
    val transactionDate: TextView = itemView.findViewById(R.id.tvTransactionDate)
}
