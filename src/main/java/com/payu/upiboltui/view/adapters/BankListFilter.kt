/*
 * Narrows the adapter's bank list by a case-insensitive substring match on bank name in
 * performFiltering, then copies the matches into the adapter's filtered list in publishResults. An
 * empty result leaves the shown rows unchanged and only reports it through onNoItemsFound.
 */
package com.payu.upiboltui.view.adapters

import android.widget.Filter
import com.payu.commonmodelssdk.model.response.PayUBankData
import java.util.ArrayList

/**
 * Fills adapter.filteredList from adapter.bankData and never modifies bankData.
 */
internal class BankListFilter(private val adapter: BankListAdapter) : Filter() {
    override fun performFiltering(charSequence: CharSequence?): FilterResults {
        val filteredList: MutableList<PayUBankData> = ArrayList()
        if (charSequence.isNullOrEmpty()) filteredList.addAll(adapter.bankData)
        else {
            // Only the query is trimmed, so "  SBI " becomes "sbi" and still matches a bank named
            // "State Bank SBI".
            val filterPattern: String =
                charSequence.toString().trim().lowercase()
            for (bank in adapter.bankData) {
                if ((bank.name.lowercase()).contains(filterPattern)) {
                    filteredList.add(bank)
                }
            }
        }
        val filterResults = FilterResults()
        filterResults.values = filteredList
        return filterResults
    }

    override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
        if (filterResults?.values is ArrayList<*>) {
            val filteredList: MutableList<PayUBankData> =
                filterResults.values as ArrayList<PayUBankData>
            // The flag passed to onNoItemsFound is true when matches exist and false when there
            // are none.
            if (filteredList.isNotEmpty()) {
                adapter.onNoItemsFound(true, charSequence?.toString())
                adapter.filteredList.clear()
                adapter.filteredList.addAll(filteredList)
                adapter.notifyDataSetChanged()
            } else adapter.onNoItemsFound(false, charSequence?.toString())
        }
    }
}
