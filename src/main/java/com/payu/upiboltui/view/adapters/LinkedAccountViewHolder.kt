/*
 * Caches the views of one linked-account row, found once when the holder is built, so the binding
 * adapter can fill them without repeated lookups.
 */
package com.payu.upiboltui.view.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.payu.upiboltui.R

internal class LinkedAccountViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val arrowIcon: ImageView = itemView.findViewById(R.id.ivRightArrow)
    val bankLogo: ImageView = itemView.findViewById(R.id.ivBankLogo)
    val payButtonLayout: ConstraintLayout = itemView.findViewById(R.id.btnPay)
    /**
     * The progress bar and button text are looked up inside the btnPay layout, so both ids must be
     * children of it. These are the same ids that BankViewHolder finds inside its pay button.
     */
    val progressBar: ProgressBar = payButtonLayout.findViewById(R.id.cpbProgressBarBtn)
    val mainLayout: ConstraintLayout = itemView.findViewById(R.id.mainLayout)
    val payButton: TextView = payButtonLayout.findViewById(R.id.payuButton)
    val bankNameView: TextView = itemView.findViewById(R.id.tvBankName)
    val accountNumberView: TextView = itemView.findViewById(R.id.tvAccountNumber)
}
