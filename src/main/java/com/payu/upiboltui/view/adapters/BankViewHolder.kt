/*
 * Caches the views of one bank list row, looked up once when the holder is built, so binding needs
 * no further lookups.
 */
package com.payu.upiboltui.view.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.payu.upiboltui.R

class BankViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val bankIcon: ImageView = itemView.findViewById(R.id.ivBankListItemIcon)
    val payButtonLayout: ConstraintLayout = itemView.findViewById(R.id.payuUpiPinButton)
    /**
     * The progress bar and button text are found inside the payuUpiPinButton layout, not the whole
     * row. A missing id returns null, and the non-null property then throws at construction.
     */
    val progressBar: ProgressBar = payButtonLayout.findViewById(R.id.cpbProgressBarBtn)
    val moreIcon: ImageView = itemView.findViewById(R.id.ivBankListItemMore)
    val payButton: TextView = payButtonLayout.findViewById(R.id.payuButton)
    val bankNameView: TextView = itemView.findViewById(R.id.tvBankName)
    val accountNumberView: TextView = itemView.findViewById(R.id.tvAccountNumber)
}
