/*
 * Binds a list of linked bank accounts into rows that show a bank logo, the bank name with a
 * masked account number, the UPI ID and an optional action button. The logo URL comes from a JSON
 * map kept in preferences and keyed by the account's iin, then from iinLogoMap, and
 * R.drawable.payu_netbanking is passed to ImageViewUtils.loadImage as the default image. The more
 * icon routes through AccountClickAction, built with this adapter and the account. The button
 * calls onSetPinClick with the account and its holder, so the handler can call showLoader and
 * hideLoader on that same row.
 */
package com.payu.upiboltui.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.iinLogoMap
import com.payu.upiboltui.model.LinkedAccountsUIModel
import com.payu.upiboltui.utils.BankLogoPreloader
import com.payu.upiboltui.utils.ImageViewUtils
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.fragments.AccountSelectedHandler
import com.payu.upiboltui.view.fragments.ManageAccountClickHandler
import org.json.JSONObject

/**
 * accountsData is untyped, and every element is cast to LinkedAccountsUIModel on bind, so an
 * element of any other type throws ClassCastException.
 */
internal class LinkedAccountsAdapter(private val accountsData: List<*>,
                                     val onOptionsClick: AccountSelectedHandler,
                                     private val onSetPinClick: ManageAccountClickHandler) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder {
        return BankViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.payu_linked_upi_account_items, parent, false))
    }


    override fun onBindViewHolder(recyclerViewHolder : RecyclerView.ViewHolder, position : Int) {
        val bankViewHolder = recyclerViewHolder as BankViewHolder
        val context = bankViewHolder.itemView.context
        // The row is read at the holder's adapterPosition rather than at the position argument.
        val account = accountsData[bankViewHolder.adapterPosition] as LinkedAccountsUIModel
        val customerAccounts = account.account
        val iin = customerAccounts.bankAccounts.iin.orEmpty()
        // An empty iin skips the preferences read entirely, and getString yields null when no logo
        // JSON has been stored.
        val bankLogoJson = if (iin.isEmpty()) null
        else BankLogoPreloader.getPreferences(context, "_config").getString("logo_url_json", null)
        // optString returns an empty string when the JSON has no entry for this iin, and the check
        // below treats that the same as null.
        var bankLogoUrl = bankLogoJson?.let { JSONObject(it).optString(iin) }
        // For example, if the stored JSON lacks this iin but iinLogoMap has it, the map's URL is
        // used; if neither has it, bankLogoUrl stays null or empty.
        if (bankLogoUrl.isNullOrEmpty() && iinLogoMap.containsKey(customerAccounts.bankAccounts.iin)) {
            bankLogoUrl = iinLogoMap[customerAccounts.bankAccounts.iin]
        }
        ImageViewUtils.loadImage(bankViewHolder.bankIcon, bankLogoUrl, R.drawable.payu_netbanking)

            // The masked account number is shortened again through maskLastFour before it is
            // joined to the bank name.
            bankViewHolder.bankNameView.text =
                String.format(
                    "%s - %s",
                    customerAccounts.bankName,
                    customerAccounts.bankAccounts.maskedAccnumber?.let { ImageViewUtils.maskLastFour(it) }
                )

            // The UPI ID line is hidden when the VPA is null or empty, and its text is set only
            // when the VPA is non-null.
            bankViewHolder.accountNumberView.visibility = if (customerAccounts.bankAccounts.vpa.isNullOrEmpty()) View.GONE else View.VISIBLE

        customerAccounts.bankAccounts.vpa?.let {
            bankViewHolder.accountNumberView.text = context.getString(R.string.payu_upi_id, customerAccounts.bankAccounts.vpa)
        }

        // A missing VPA takes priority: the button offers to set the UPI ID, and an mbeba of "N"
        // leads to a PIN prompt only when a VPA exists. A fully set-up account has no button.
        if (customerAccounts.bankAccounts.vpa.isNullOrEmpty()) {
            bankViewHolder.payButton.text = context.getString(R.string.set_upi_id)
            bankViewHolder.payButtonLayout.visibility = View.VISIBLE
        } else if (customerAccounts.bankAccounts.mbeba.equals("N")) {
            bankViewHolder.payButton.text = context.getString(R.string.payu_set_upi_pin)
            bankViewHolder.payButtonLayout.visibility = View.VISIBLE
        } else {
            bankViewHolder.payButtonLayout.visibility = View.GONE
        }

        // Both listeners are set again on every bind, so a recycled holder always acts on the
        // account it currently shows.
        ViewClickUtils.setClickListener(AccountClickAction(this, customerAccounts), bankViewHolder.moreIcon)
        ViewClickUtils.setClickListener({ onSetPinClick.invoke(customerAccounts, bankViewHolder) }, bankViewHolder.payButton)

    }


    override fun getItemCount() = accountsData.size

    /**
     * Shows the spinner in place of the row's button while the row's request runs.
     */
    fun showLoader(holder: BankViewHolder) {
        holder.progressBar.visibility = View.VISIBLE
        holder.payButton.visibility = View.INVISIBLE
    }

    /**
     * Reverses showLoader: the spinner is removed from layout and the button shows again.
     */
    fun hideLoader(holder: BankViewHolder) {
        holder.progressBar.visibility = View.GONE
        holder.payButton.visibility = View.VISIBLE
    }


}
