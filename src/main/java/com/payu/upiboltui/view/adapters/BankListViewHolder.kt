/*
 * Holds the logo, name, row layout and arrow views of one bank row. They are looked up once, when
 * the holder is created, so binding code reads them from fields; the holder sets no content or
 * listeners itself.
 */
package com.payu.upiboltui.view.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.payu.upiboltui.R

/**
 * ViewHolder for showing a bank item in the bank list.
 */
internal class BankListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * All four ids must exist in the inflated layout. A missing one fails construction when it is
     * assigned to a non-null property.
     */
    val bankLogo: ImageView = itemView.findViewById(R.id.ivBankLogo)
    val bankName: TextView = itemView.findViewById(R.id.tvBankName)
    val itemLayout: ConstraintLayout = itemView.findViewById(R.id.rlBankItem)
    val rightArrow: ImageView = itemView.findViewById(R.id.ivRightArrow)
}
