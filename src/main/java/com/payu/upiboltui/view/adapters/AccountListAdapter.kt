/*
 * Shows a fixed list of accounts for one bank. Every row gets the bank name and logo URL given to
 * the constructor, plus its own masked account number and VPA. Rows are inflated from
 * bank_account_detail_ui and held by AccountItemViewHolder, which sends taps back through items
 * and onItemSelected.
 */
package com.payu.upiboltui.view.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.loadImage
import com.payu.upiboltui.utils.maskLastFour
import com.payu.upiboltui.view.bottomSheetFragments.AddAccountClickHandler

internal class AccountListAdapter(
    private val logoUrl: String,
    private val bankName: String,
    internal val items: List<PayUCustomerBankAccounts>,
    internal val onItemSelected: AddAccountClickHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.bank_account_detail_ui, parent, false)
        return AccountItemViewHolder(this, view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates AccountItemViewHolder.
        val item = holder as AccountItemViewHolder
        // The row text is the bank name, a space, and the result of maskLastFour on the account's
        // masked number.
        item.accountNumberText.text = "$bankName ${maskLastFour(items[position].bankAccounts.maskedAccnumber)}"
        item.vpaText.text = items[position].bankAccounts.vpa
        loadImage(item.bankLogoImage, logoUrl, R.drawable.payu_netbanking)
        // The status icon is hidden on every row of this list.
        item.statusImage.visibility = View.GONE
    }
}
