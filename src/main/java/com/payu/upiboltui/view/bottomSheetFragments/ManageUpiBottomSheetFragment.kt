/*
 * Builds a bottom-sheet menu with four tappable rows (transaction history, UPI accounts, queries
 * and disputes, deregistration) and a footer whose logos depend on the global UpiBoltConfigHolder
 * config. bindViews does all the work. It is called from both onViewCreated and getInflatedView,
 * so it sets every property outright instead of relying on earlier state. MenuItemHandler fills in
 * each row's icon, title and description. Each row also gets, through ViewClickUtils, a click
 * action object that holds this fragment.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.R
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.handler.MenuItemHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

class ManageUpiBottomSheetFragment : UpiBoltBottomSheetFragment() {

    companion object {
        var instanceCounter = 0

        fun newInstance(): ManageUpiBottomSheetFragment = ManageUpiBottomSheetFragment()
    }

    /**
     * Binds on the standard fragment path, and getInflatedView binds as well, so the view is bound
     * from either entry point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun getInflatedView(
        view: View,
        roundedCornerBottomSheet: UpiBottomSheetFragment
    ) {
        super.getInflatedView(view, roundedCornerBottomSheet)

        bindViews(view)
    }

    /**
     * Expects the view to contain all four row layouts and the BHIM logo. These are typed
     * non-null, so Kotlin's null check on the findViewById result throws if one is missing. The
     * footer bank logo and separator are nullable and are simply skipped when absent.
     */
    fun bindViews(view: View) {
        val context = view.context
        // The row variables are bound to layouts whose IDs name other items, so what each row
        // shows comes only from the setItem calls below.
        val txnHistoryRow: ConstraintLayout = view.findViewById(R.id.layout_payment_info)
        val manageAccountsRow: ConstraintLayout = view.findViewById(R.id.layout_primary_account)
        val queryDisputeRow: ConstraintLayout = view.findViewById(R.id.layout_change_pin)
        val deregisterRow: ConstraintLayout = view.findViewById(R.id.layout_delete_account)

        val footerBankLogo: ImageView? = view.findViewById(R.id.ivFooterBankLogo)
        val footerSeparator: TextView? = view.findViewById(R.id.tvFooterBankLogoSeparator)
        val bhimLogo: ImageView = view.findViewById(R.id.ivFooterBhimLogo)
        // Show the footer bank logo and its separator
        footerBankLogo?.visibility = View.VISIBLE
        footerSeparator?.visibility = View.VISIBLE

        val config = UpiBoltConfigHolder.config
        // Only the first entry of each list is checked; an empty list or a null config matches no
        // bank. Axis is tested before HDFC, so Axis wins when the two lists
        // name different banks.
        val isAxis = config?.pluginTypes?.firstOrNull() == PluginType.AXIS ||
                config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName
        // If neither bank matches, the footer logo stays visible with whatever image the layout
        // gave it. Example: pluginTypes null and issuingBanks starting with HDFC's pluginName
        // selects hdfc_logo.
        when {
            isAxis -> footerBankLogo?.setImageResource(R.drawable.axis_logo)
            config?.pluginTypes?.firstOrNull() == PluginType.HDFC ||
                    config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName ->
                footerBankLogo?.setImageResource(R.drawable.hdfc_logo)
        }

        // True only for a list of exactly one BHIM entry. [BHIM] gives bhim_vega_logo, while
        // [BHIM, AXIS], an empty list or a null config gives payu_bhim_logo. The size check also
        // guarantees that index 0 exists.
        val isBhimOnly = config?.pluginTypes?.size == 1 && config.pluginTypes[0] == PluginType.BHIM
        bhimLogo.setImageResource(
            if (isBhimOnly) R.drawable.bhim_vega_logo else R.drawable.payu_bhim_logo
        )

        // All four rows are forced visible here, whatever visibility the layout gives them.
        manageAccountsRow.visibility = View.VISIBLE
        queryDisputeRow.visibility = View.VISIBLE
        deregisterRow.visibility = View.VISIBLE
        txnHistoryRow.visibility = View.VISIBLE

        view.findViewById<ConstraintLayout>(R.id.btHeader).background = ContextCompat.getDrawable(
            context,
            R.drawable.payu_rounded_corner_flat_f9fafe
        )

        // The handler is not kept. With null sheetData it receives a null listener.
        ButtonHandler(view, context.getString(R.string.payu_manage_upi), this, sheetData?.upiBoltListener)

        // Inside apply, this refers to the MenuItemHandler, so each click action is given the
        // fragment through the labelled this@ManageUpiBottomSheetFragment.
        MenuItemHandler().apply {
            setItem(
                txnHistoryRow,
                R.drawable.payu_receipt,
                context.getString(R.string.payu_transaction_history),
                context.getString(R.string.payu_view_all_transaction)
            )
            ViewClickUtils.setClickListener(TxnHistoryClickAction(this@ManageUpiBottomSheetFragment), txnHistoryRow)

            setItem(
                manageAccountsRow,
                R.drawable.payu_settings,
                context.getString(R.string.payu_manage_upi_accounts),
                context.getString(R.string.payu_manage_upi_accounts_description)
            )
            ViewClickUtils.setClickListener(ManageAccountsClickAction(this@ManageUpiBottomSheetFragment), manageAccountsRow)

            setItem(
                queryDisputeRow,
                R.drawable.payu_query,
                context.getString(R.string.payu_query_dispute),
                context.getString(R.string.payu_view_all_concern)
            )
            ViewClickUtils.setClickListener(ViewDisputesClickAction(this@ManageUpiBottomSheetFragment), queryDisputeRow)

            setItem(
                deregisterRow,
                R.drawable.payu_ic_deregister_accounts,
                context.getString(R.string.payu_deregister_all_accounts),
                context.getString(R.string.payu_deregister_all_accounts_description)
            )
            ViewClickUtils.setClickListener(DeregisterUpiClickAction(this@ManageUpiBottomSheetFragment), deregisterRow)
        }
    }
}
