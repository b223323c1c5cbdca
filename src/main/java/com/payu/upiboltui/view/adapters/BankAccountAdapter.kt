/*
 * Renders a selectable list of one bank's accounts. Each row shows a selection circle, the bank
 * name with the masked account number, the UPI ID and the bank logo. The full bind draws all of
 * these. The payload bind with a Boolean only flips the circle, so a selection change avoids
 * redrawing the row. The selected position, logo URL and bank name are mutable fields shared by
 * every row.
 */
package com.payu.upiboltui.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.ImageFetchTask
import com.payu.upiboltui.utils.ImageViewUtils
import com.payu.upiboltui.view.fragments.UpiSetupFragment

class BankAccountAdapter(
    var accountList: List<PayUCustomerBankAccounts>,
    val accountListener: UpiSetupFragment,
    var selectedPosition: Int,
    var logoUrl: String,
    var bankName: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.bank_selection_adapter_item, parent, false)
        return SelectableAccountViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SelectableAccountViewHolder
        val context = viewHolder.itemView.context
        // Only the row whose index equals selectedPosition gets the filled circle; a value such as
        // -1 matches no row, so every row shows unselected.
        if (selectedPosition == position) {
            viewHolder.statusImage.setImageResource(R.drawable.payu_circle_selected)
        } else {
            viewHolder.statusImage.setImageResource(R.drawable.payu_circle_unselected)
        }
        // The number is shortened with maskLastFour before formatting; a null maskedAccnumber
        // makes the second %s print "null".
        viewHolder.accountNumberText.text = String.format("%s %s", bankName, (accountList[position]).bankAccounts.maskedAccnumber?.let { ImageViewUtils.maskLastFour(it) })
        viewHolder.vpaText.text = context.getString(R.string.payu_upi_id, (accountList[position]).bankAccounts.vpa)
        // Resetting to the generic icon replaces any image left from a recycled row, and it
        // remains the logo when logoUrl is empty.
        viewHolder.bankLogoImage.setImageResource(R.drawable.payu_netbanking)
        if (logoUrl.isNotEmpty()) {
            val logoFetchTask = ImageFetchTask { image -> viewHolder.bankLogoImage.setImageBitmap(image) }
            // The fetch runs off the main thread; the bitmap is set when it arrives (every row
            // shows the same bank's logo).
            logoFetchTask.execute(logoUrl)
        }
    }

    /**
     * Calling super with payloads falls through to the two-argument bind, so an empty or
     * non-Boolean payload redraws the whole row.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val viewHolder = holder as SelectableAccountViewHolder
        // A Boolean payload only toggles the selection indicator; anything else rebinds fully.
        if (payloads.isNotEmpty() && payloads[0] is Boolean) {
            val state = payloads[0]
            // Only the first payload is read: true shows the filled circle and false the empty
            // one.
            if (state as Boolean) viewHolder.statusImage.setImageResource(R.drawable.payu_circle_selected)
            else viewHolder.statusImage.setImageResource(R.drawable.payu_circle_unselected)
        } else super.onBindViewHolder(viewHolder, position, payloads)
    }

    override fun getItemCount(): Int = accountList.size

}
