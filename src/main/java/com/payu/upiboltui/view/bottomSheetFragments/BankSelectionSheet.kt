/*
 * Shows a searchable bank list in a bottom sheet. populateBankList puts banks with popular IINs
 * first, drops duplicate names, credit-card IINs and excluded IINs, then hands the result to
 * BankListAdapter and preloads the logos. A BankSearchWatcher passes typed text to the adapter's
 * filter. The adapter's onNoItemsFound callback swaps the list for the no-results card through
 * showNoBankFound. The view fields are set during population and read later by the watcher and the
 * callback.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.model.response.PayUBankData
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.creditCardBanksIinList
import com.payu.upiboltui.constants.topBanksIinMap
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BankLogoPreloader
import com.payu.upiboltui.view.adapters.BankListAdapter
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

class BankSelectionSheet : UpiBoltBottomSheetFragment() {

    /**
     * Set by newInstance before the view is built; if it stays empty, the sheet shows the no-banks
     * card.
     */
    var banks : ArrayList<PayUBankData> = arrayListOf()

    var searchBox : EditText?= null
    var bankList : RecyclerView?= null
    // No results error views
    var noResultsCard : CardView?= null
    var noResultsTitle : TextView?= null
    var noResultsImage: ImageView?= null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateBankList(view)
    }

    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        populateBankList(view)
    }

    fun populateBankList(view: View) {
        val headerText = view.context.getString(R.string.payu_select_a_bank)

        ButtonHandler(
            view = view,
            text = headerText,
            upiBoltBottomSheetFragment = this,
            upiBoltListener = sheetData?.upiBoltListener
        )

        searchBox = view.findViewById(R.id.searchViewBankList)
        noResultsCard = view.findViewById(R.id.cvNoTransactionFound)
        noResultsTitle = view.findViewById(R.id.error_title)
        view.findViewById<TextView>(R.id.error_sub_title)?.visibility = View.GONE
        noResultsImage = view.findViewById(R.id.imageview1)
        // Lifts the width cap so the search box can stretch across the row.
        searchBox?.maxWidth = Int.MAX_VALUE
        bankList = view.findViewById(R.id.rvBank)
        val layoutManager = LinearLayoutManager(
            view.context,
            LinearLayoutManager.VERTICAL, false
        )

        bankList?.layoutManager = layoutManager

        // Group banks by IIN
        val iinMap = mutableMapOf<String, MutableList<PayUBankData>>()
        // Banks that share an IIN land in one list, so a popular IIN adds all of its banks below.
        banks.forEach {payUBankData->
            iinMap.getOrPut(payUBankData.iin) { mutableListOf() }.add(payUBankData)
        }

        val sortedBanks = banks.sortedWith(BankNameComparator())

        val popularBanks = mutableListOf<PayUBankData>()
        // Popular banks come first, in the iteration order of topBanksIinMap; a top IIN with no
        // matching bank adds nothing.
        topBanksIinMap.forEach {topBank ->
            iinMap[topBank.value]?.let { popularBanks.addAll(it) }
        }
        // Popular banks appear twice here, once in front and once inside sortedBanks, and
        // distinctBy keeps the first entry for each name. Example: banks A (iin 1), B (iin 2) and
        // C (iin 3), with 3 as a top IIN, give [C] followed by the sorted list that also holds C.
        // Only the leading C survives, so C moves to the top.
        val listOfBanks = popularBanks + sortedBanks

        // Remove duplicate banks by comparing their names.
        val listOfBanksWithoutDuplicates = listOfBanks
            .distinctBy { localBank -> localBank.name }

        // A bank is dropped when its IIN is in creditCardBanksIinList or in the config's
        // excludedBanksIINs; a null config or a null exclusion list keeps every bank. Filtering
        // runs after de-duplication, so a dropped bank does not bring back a removed bank of the
        // same name.
        val filteredBanks = listOfBanksWithoutDuplicates
            .filter { localBank -> !creditCardBanksIinList.contains(localBank.iin) }
            .filter { localBank ->
                UpiBoltConfigHolder.config?.excludedBanksIINs?.let { excludedBanksIINs->
                    !excludedBanksIINs.contains(localBank.iin)
                } ?: true
            }

        // Add text change listener to handle filtering and update the no results message
        searchBox?.addTextChangedListener(BankSearchWatcher(this))

        if (filteredBanks.isNotEmpty()) {
            // The callback reports whether the current filter still shows any row. When none is
            // shown, the list is hidden and the card repeats the typed text.
            bankList?.adapter  = BankListAdapter(
                bankData = ArrayList(filteredBanks),
                clickListener = sheetData?.upiBoltListener,
                onNoItemsFound = { hasResultDisplayed, bankName ->
                    bankList?.visibility = if (hasResultDisplayed) View.VISIBLE else View.GONE
                    noResultsCard?.visibility = if (hasResultDisplayed) View.GONE else View.VISIBLE
                    if (!hasResultDisplayed) showNoBankFound(view.context, bankName)
                }
            )
            // Only banks with a non-empty logo are preloaded, keyed by IIN; if two banks share an
            // IIN, associate keeps the later bank's logo.
            BankLogoPreloader.preload(
                context = view.context,
                banks = filteredBanks.filter { !it.logo.isNullOrEmpty() }
                    .associate { it.iin to it.logo }
            )
        } else {
            // No adapter is set on this path, so the search watcher has nothing to filter.
            showNoBankFound(view.context, null)
        }
    }

    /**
     * Formats payu_no_banks_found with an extra phrase: filterText "abc" passes with "abc", while
     * null or empty passes an empty string. It only shows the card; hiding the list is left to the
     * caller.
     */
    fun showNoBankFound(
        context: Context,
        filterText: String?
    ){
        noResultsCard?.visibility = View.VISIBLE
        noResultsTitle?.text = context.getString(
            R.string.payu_no_banks_found,
            if (filterText.isNullOrEmpty().not()) "with \"$filterText\"" else ""
        )
        noResultsImage?.setImageResource(R.drawable.payu_netbanking)
    }

    companion object {
        var instanceCount = 0

        /**
         * The bank list is assigned on the instance rather than passed through fragment arguments.
         */
        fun newInstance(banks: ArrayList<PayUBankData>): BankSelectionSheet {
            return BankSelectionSheet().apply { this.banks = banks }
        }
    }
}
