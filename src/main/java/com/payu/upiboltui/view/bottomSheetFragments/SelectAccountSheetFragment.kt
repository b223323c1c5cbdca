/*
 * Shows a bottom sheet listing one bank's accounts and reports the account the user taps back
 * through the sheet's listener. Both onViewCreated and getInflatedView pass the root view to
 * setupAccountList. That method hands the header text to ButtonHandler and fills the RecyclerView
 * from sheetData.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upiboltui.R
import com.payu.upiboltui.model.AddAccountSelectionModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.view.adapters.AccountListAdapter
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

internal class SelectAccountSheetFragment : UpiBoltBottomSheetFragment() {

    companion object {
        private var sheetCounter = 0

        fun newInstance(): SelectAccountSheetFragment = SelectAccountSheetFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAccountList(view)
    }

    override fun getInflatedView(view: View,roundedCornerBottomSheet:UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        setupAccountList(view)
    }

    private fun setupAccountList(view: View) {
        val headerText = view.context.getString(R.string.payu_select_account)
        // The ButtonHandler is built only for its effect on the view; the instance is not kept.
        ButtonHandler(view , headerText , this , sheetData?.upiBoltListener)

        // The list gets an adapter only when sheetData's data is an AddAccountSelectionModel;
        // otherwise it stays empty. A missing bank logo becomes an empty string, and
        // filterIsInstance drops any account that is not a PayUCustomerBankAccounts.
        val accountList = view.findViewById<RecyclerView>(R.id.rv_select_account)
        (sheetData?.data as? AddAccountSelectionModel)?.let { data ->
            val adapter = AccountListAdapter(
                data.bank.logo ?: "", data.bank.name, data.accounts.filterIsInstance<PayUCustomerBankAccounts>()
            ) { selectedAccount ->
                sheetData?.upiBoltListener?.onClick(
                    ScreenType.ADD_ACCOUNT_SELECTION,
                    selectedAccount
                )
            }
            accountList.adapter = adapter
        }
    }

}
