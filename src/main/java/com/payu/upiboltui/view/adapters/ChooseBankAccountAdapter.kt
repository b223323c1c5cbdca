/*
 * Binds each linked account into a row that shows the bank logo, the bank name with the masked
 * account number, the UPI ID, and one action button whose title depends on the account's state. A
 * tap on a collapsed row moves expandedPosition and notifies both rows with Boolean payloads, so
 * the payload bind only toggles their expansion through setExpanded, which the full bind also
 * calls. The adapter writes isExpanded back into the data items and reads their showProgressLoader
 * flag to show the spinner.
 */
package com.payu.upiboltui.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.constants.iinLogoMap
import com.payu.upiboltui.model.LinkedAccountsUIModel
import com.payu.upiboltui.utils.ImageViewUtils
import com.payu.upiboltui.utils.BankLogoPreloader
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.setClickListener
import com.payu.upiboltui.view.bottomSheetFragments.BankAccountDeleteClick
import com.payu.upiboltui.view.bottomSheetFragments.BankAccountSelectClick
import org.json.JSONObject

/**
 * Only one row is expanded at a time. The expanded row shows the pay button and reports to
 * onItemExpand once each time it opens.
 */
class ChooseBankAccountAdapter(
    val data: List<LinkedAccountsUIModel>,
    val amount: String?,
    val onItemClick: BankAccountSelectClick,
    val onItemExpand: BankAccountDeleteClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first account is expanded on first display.
     */
    var expandedPosition: Int = 0
    /**
     * Read only in the full bind, so a change reaches a row when that row is next fully rebound.
     */
    var clickable: Boolean = true
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.payu_linked_bank_accounts_item, parent, false)
        return LinkedAccountViewHolder(view)
    }

    override fun onBindViewHolder(
        recyclerViewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Every holder comes from onCreateViewHolder, so this cast always holds.
        val holder = recyclerViewHolder as LinkedAccountViewHolder
        val context = holder.itemView.context
        val bankModel = data[holder.adapterPosition].account
        val iin: String = bankModel.bankAccounts.iin ?: ""
        // Logo URL from the cached config JSON, falling back to the bundled IIN map.
        val iinLogoJson: String? = iin.takeIf { it.isNotEmpty() }?.let {
            BankLogoPreloader.getPreferences(context, "_config")
                .getString("logo_url_json", null)
        }
        // optString returns "" for an IIN that is absent from the JSON, so a missing key and a
        // missing config both reach the fallback below.
        var logoUrl: String? = iinLogoJson?.let {
            JSONObject(it).optString(iin)
        }
        // Falls back to the bundled IIN map when the config gives no URL.
        if (logoUrl.isNullOrEmpty() && iinLogoMap.containsKey(bankModel.bankAccounts.iin)) {
            logoUrl = iinLogoMap[bankModel.bankAccounts.iin]
        }
        ImageViewUtils.loadImage(holder.bankLogo, logoUrl, R.drawable.payu_netbanking)
            // A null masked number is formatted as the text "null" after the dash.
            holder.bankNameView.text = String.format("%s - %s", bankModel.bankName, bankModel.bankAccounts.maskedAccnumber?.let { ImageViewUtils.maskLastFour(it) })
            val vpa: String? = bankModel.bankAccounts.vpa
            // With no VPA, the UPI ID line is hidden.
            val hasNoVpa: Boolean = vpa.isNullOrEmpty()
            holder.accountNumberView.visibility = if(hasNoVpa) View.GONE else View.VISIBLE
        if (!hasNoVpa)
            holder.accountNumberView.text = context.getString(R.string.payu_upi_id, bankModel.bankAccounts.vpa)
        // Any mbeba value other than MBEBA_Y, including null, leads to the set-MPIN title.
        val mbeba: Boolean = bankModel.bankAccounts.mbeba == PayUUPIBoltUiConstant.MBEBA_Y
            // No VPA asks to set a UPI ID. A VPA with mbeba not "Y" asks to set the MPIN.
            // Otherwise the button offers to pay the formatted amount.
            val buttonTitle: String = if (hasNoVpa) {
                context.getString(R.string.set_upi_id)
            } else {
                if(!mbeba){
                    context.getString(R.string.set_m_pin)
                }else {
                    // For a ready account, the title is the continue text, a space, and the amount
                    // inside the rupee string.
                    context.getString(R.string.payu_continue_to_pay) + " " + context.getString(
                        R.string.payu_rupees_symbol,
                        UpiBoltUtils.formatAmount(amount)
                    )
                }
            }
            holder.payButton.text = buttonTitle
        setClickListener({
                // Both the old and the new row get a Boolean payload, so the payload bind only
                // collapses one and expands the other.
                if (expandedPosition != holder.adapterPosition) {
                    // With row 0 expanded, tapping row 2 rebinds row 0 with false and row 2 with
                    // true; tapping the row that is already open changes nothing.
                    val previous = expandedPosition
                    expandedPosition = holder.adapterPosition
                    notifyItemChanged(previous, false)
                    notifyItemChanged(expandedPosition, true)
                }
            }, holder.itemView)
        // The full bind reapplies the expansion state, so a recycled view does not keep another
        // row's look.
        setExpanded(holder, expandedPosition == holder.adapterPosition, holder.adapterPosition)
        // The button reads the item at tap time and hands the whole UI model to onItemClick.
        setClickListener({ onItemClick(data[holder.adapterPosition]) }, holder.payButton)
        // The adapter-wide clickable flag sets the row's clickability on every bind; a loading row
        // is then made unclickable.
        holder.itemView.isClickable = clickable
        // While loading, the spinner shows in place of the button text.
        if(data[holder.adapterPosition].showProgressLoader){
           holder.progressBar.visibility = View.VISIBLE
           holder.payButton.text = ""
           holder.itemView.isClickable = false
        } else holder.progressBar.visibility = View.GONE
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A Boolean payload only updates the expanded state; other payloads are ignored.
        if (payloads.isNotEmpty()) {
            // Only the first payload is read; when several notifications are merged before
            // binding, the rest are ignored.
            val firstPayload = payloads[0]
            if (firstPayload is Boolean) {
                val item = holder as LinkedAccountViewHolder
                // This bind uses the position argument, while the full bind reads
                // holder.adapterPosition.
                setExpanded(item, firstPayload, position)
            }
        } else {
            // With no payload, the base implementation calls the two-argument onBindViewHolder for
            // a full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun setExpanded(
        item: LinkedAccountViewHolder,
        isExpanded: Boolean,
        position: Int
    ) {
        if (isExpanded) {
            // The stroked, rounded background marks the open row; collapsing sets the background
            // to null.
            item.mainLayout.background = AppCompatResources.getDrawable(
                item.itemView.context,
                R.drawable.payu_rounded_corner_b7c8e5_with_stroke
            )
            // The pay button area and the arrow swap visibility, so exactly one of them shows.
            item.payButtonLayout.visibility = View.VISIBLE
            item.arrowIcon.visibility = View.GONE
            // The isExpanded flag stops a rebind of an open row from calling onItemExpand again.
            // Collapsing clears it, so the next expansion reports again.
            if(!data[position].isExpanded){
                onItemExpand(data[position])
                data[position].isExpanded = true
            }
        } else {
            item.mainLayout.background = null
            item.payButtonLayout.visibility = View.GONE
            item.arrowIcon.visibility = View.VISIBLE
            data[position].isExpanded = false
        }
    }
    override fun getItemCount(): Int {
        return data.size
    }
}
