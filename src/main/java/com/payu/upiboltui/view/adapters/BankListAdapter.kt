/*
 * Lists banks for selection with search support. filteredList starts as a copy of bankData and is
 * the list that is counted and bound, while bankData stays as the full source. BankListFilter
 * receives this adapter as its search filter. Each row shows the bank name and a logo, and a tap
 * goes to a BankSelectionAction built with the row's position.
 */
package com.payu.upiboltui.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.model.response.PayUBankData
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.iinLogoMap
import com.payu.upiboltui.listeners.PayUUPIBoltOnClickListener
import com.payu.upiboltui.utils.loadImage
import com.payu.upiboltui.utils.setClickListener
import com.payu.upiboltui.view.bottomSheetFragments.BankSearchCallback

class BankListAdapter(
    internal val bankData: ArrayList<PayUBankData>,
    internal val clickListener: PayUUPIBoltOnClickListener?,
    internal val onNoItemsFound: BankSearchCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is a separate list, so changes to it leave bankData untouched.
     */
    internal val filteredList: ArrayList<PayUBankData> = ArrayList()

    init {
        for (bank in bankData) filteredList.add(bank)
    }

    /**
     * Declared after init, and Kotlin runs initializers in order, so filteredList is already
     * filled when the filter is built.
     */
    internal val searchFilter = BankListFilter(this)

    override fun getItemCount(): Int = filteredList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.upi_bank_selection_screen_item, parent, false)
        return BankListViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as BankListViewHolder
        viewHolder.rightArrow.visibility = View.VISIBLE

        // fall back to the IIN logo map when the bank has no logo of its own
        var logoUrl: String? = filteredList[position].logo
        val iin = filteredList[position].iin
        // For example, a bank whose logo is empty and whose IIN is a key in iinLogoMap gets the
        // URL from the map. A bank with no IIN keeps the empty logo.
        if (logoUrl.isNullOrEmpty() && iin != null && iinLogoMap.containsKey(iin)) {
            logoUrl = iinLogoMap[iin]
        }
        loadImage(viewHolder.bankLogo, logoUrl, R.drawable.payu_netbanking)

        viewHolder.bankName.text = filteredList[position].name

        // A new action is attached on each bind, carrying the position from that bind.
        setClickListener(BankSelectionAction(this, position), viewHolder.itemLayout)
    }
}
