/*
 * Holds the views of one account row and forwards taps on the row body to the adapter's
 * onItemSelected, with the account at the holder's current position.
 */
package com.payu.upiboltui.view.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.setClickListener

internal class AccountItemViewHolder(adapter: AccountListAdapter, itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    internal val accountNumberText: TextView // bank name + masked account number
    internal val vpaText: TextView           // VPA address
    internal val statusImage: ImageView      // status icon, hidden in this list
    internal val bankLogoImage: ImageView    // bank logo

    init {
        // The child views are looked up inside clBankItem, which is also the view that receives
        // clicks.
        val itemBody = itemView.findViewById<ConstraintLayout>(R.id.clBankItem)
        accountNumberText = itemBody.findViewById(R.id.tvBankNumber)
        vpaText = itemBody.findViewById(R.id.tvVpa)
        statusImage = itemBody.findViewById(R.id.ivStatus)
        bankLogoImage = itemBody.findViewById(R.id.ivBankLogo)


        setClickListener({
            // adapterPosition is read when the tap happens, not at bind time, so it matches the
            // row's current place in items.
            adapter.onItemSelected(adapter.items[adapterPosition])
        }, itemBody)

    }
}
