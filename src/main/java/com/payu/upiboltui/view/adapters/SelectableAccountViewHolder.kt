/*
 * Holds one row of a single-select account list. Tapping a row that is not already selected moves
 * adapter.selectedPosition to it and reports the account and position to accountListener. It then
 * refreshes the old row with payload false and the new row with payload true.
 */
package com.payu.upiboltui.view.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.setClickListener

internal class SelectableAccountViewHolder(adapter: BankAccountAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    internal val accountNumberText: TextView // bank name + masked account number
    internal val vpaText: TextView           // VPA address
    internal val statusImage: ImageView      // status icon
    internal val bankLogoImage: ImageView    // bank logo

    init {
        val itemBody = itemView.findViewById<ConstraintLayout>(R.id.account_details)
        accountNumberText = itemBody.findViewById(R.id.tvBankNumber)
        vpaText = itemBody.findViewById(R.id.tvVpa)
        statusImage = itemBody.findViewById(R.id.ivStatus)
        bankLogoImage = itemBody.findViewById(R.id.ivBankLogo)
        setClickListener(
            { if (adapter.selectedPosition != adapterPosition) {
                // The old position is saved before being overwritten so that row can still be
                // refreshed.
                val oldSelectedPosition = adapter.selectedPosition
                adapter.selectedPosition = adapterPosition
                adapter.accountListener.selectAccount(
                    adapter.accountList[adapterPosition], adapterPosition
                )
                // For example, if row 2 was selected and row 5 is tapped, row 2 is notified with
                // false and row 5 with true.
                adapter.notifyItemChanged(oldSelectedPosition, false)
                adapter.notifyItemChanged(adapter.selectedPosition, true)
            } },
            itemBody
        )
    }
}
