/*
 * Lets a user describe a problem with one past transaction and submit it as a dispute. newInstance
 * places the transaction in the arguments, and onCreate reads it back into a field. bindViews sets
 * logos, an amount header and a date subtext, then wires the confirm button. An empty query shows
 * an inline error. Otherwise, it logs a masked transaction id, switches the button to a loading
 * state, and sends a RaiseDisputeModel as RAISE_DISPUTE_CONFIRM. The loading state is undone only
 * when the view model emits a fresh event.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.RaiseDisputeModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

internal class TransactionDetailSheet : UpiBoltBottomSheetFragment() {
    @JvmField
    var transaction: PayUTransactionHistory? = null
    @JvmField
    var confirmButton: TextView? = null
    @JvmField
    var progressBar: ProgressBar? = null
    @JvmField
    var ctaContainer: ConstraintLayout? = null
    @JvmField
    var tvHeaderSubtext: TextView? = null

    companion object {

        /**
         * The transaction travels as a Parcelable argument, so it is restored with the fragment
         * rather than held only in memory.
         */
        fun newInstance(transaction: PayUTransactionHistory): TransactionDetailSheet {
            return TransactionDetailSheet().apply {
                arguments = Bundle().apply { putParcelable(PayUUPIBoltUiConstant.DATA, transaction) }
            }
        }

        /**
         * Resets the confirm button once an event arrives from the view model
         */
        private fun onConfirmStateChanged(fragment: TransactionDetailSheet, context: Context, event: Event<Boolean>) {
            // Acts only when contentIfNotHandled yields a value. The Boolean itself is not
            // inspected, so either true or false ends the loading state and re-enables the
            // container.
            event.contentIfNotHandled?.let {
                fragment.progressBar?.visibility = View.GONE
                fragment.confirmButton?.text = context.getString(R.string.payu_confirm)
                fragment.ctaContainer?.isClickable = true
            }
        }
    }

    /**
     * Runs before the view hooks, so transaction is populated by the time bindViews reads its
     * amount, id and date.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            transaction = it.getParcelable(PayUUPIBoltUiConstant.DATA)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun getInflatedView(rootView: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(rootView, roundedCornerBottomSheet)
        bindViews(rootView)
    }

    /**
     * Each call looks up views afresh and reassigns the view fields. It also calls
     * observeViewModel, so every call registers another observer.
     */
    fun bindViews(view: View) {
        val context = view.context

        // Setup footer logos
        val ivFooterBankLogo = view.findViewById<ImageView>(R.id.ivFooterBankLogo)
        val tvFooterBankLogoSeparator = view.findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val ivFooterBhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        
        // Show the bank logo and its separator
        ivFooterBankLogo?.visibility = View.VISIBLE
        tvFooterBankLogoSeparator?.visibility = View.VISIBLE

        // Set bank logo based on data
        val config = UpiBoltConfigHolder.config
        // The same first-entry rule as in the mobile-verified sheet: AXIS wins over HDFC, and with
        // no match the layout's image stays.
        if (config?.pluginTypes?.firstOrNull() == PluginType.AXIS || config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName) {
            ivFooterBankLogo?.setImageResource(R.drawable.axis_logo)
        } else if (config?.pluginTypes?.firstOrNull() == PluginType.HDFC || config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName) {
            ivFooterBankLogo?.setImageResource(R.drawable.hdfc_logo)
        }

        // Set BHIM logo based on flow (Vega vs PayU)
        val isVegaFlow = config?.pluginTypes?.let { it.size == 1 && it[0] == PluginType.BHIM } == true
        // True only when pluginTypes is exactly [BHIM]; a null config or any other list picks
        // payu_bhim_logo.
        val logoRes = if (isVegaFlow) R.drawable.bhim_vega_logo else R.drawable.payu_bhim_logo
        ivFooterBhimLogo.setImageResource(logoRes)

        // The header shows the formatted amount inside the rupee-symbol string; formatAmount
        // receives null when there is no transaction.
        ButtonHandler(
            view = view,
            headerString = context.getString(
                R.string.payu_rupees_symbol,
                UpiBoltUtils.formatAmount(transaction?.amount)
            ),
            bottomSheet = this,
            listener = sheetData?.upiBoltListener
        )

        
        // The confirm text and progress bar are looked up inside this container, so they are null
        // if the container is missing.
        ctaContainer = view.findViewById<ConstraintLayout>(R.id.btnUpiSetup)
        confirmButton = ctaContainer?.findViewById<TextView>(R.id.payuButton)?.apply {
            text = context.getString(R.string.payu_confirm)
        }
        progressBar = ctaContainer?.findViewById(R.id.cpbProgressBarBtn)

        val tvQueryError = view.findViewById<TextView>(R.id.tvQueryError)
        val etQuery = view.findViewById<EditText>(R.id.etQuery)
        tvHeaderSubtext = view.findViewById<TextView>(R.id.tvHeaderSubtext)

        ctaContainer?.let {
            ViewClickUtils.setClickListener(
                onClickAction = {
                    val queryText = etQuery.text
                    // Empty query check
                    if (queryText.toString().trim().isEmpty()) {
                        // The query only counts as empty if it holds nothing but whitespace; "  "
                        // triggers the error, and nothing is sent.
                        tvQueryError.visibility = View.VISIBLE
                        tvQueryError.text = context.getString(R.string.empty_dispute_error)
                    } else {

                        val txnMap: MutableMap<String, String> = HashMap()
                        transaction?.tranid?.let { tranid ->
                            val txnValue = tranid.takeLast(6)
                            // Only the last six characters are logged, masked with a prefix: for
                            // example, "TXN1234567890" becomes "**567890". A shorter id such as
                            // "ABC" is kept whole, as "**ABC".
                            txnMap["txnId"] = "**${txnValue}"
                        }

                        // Tracking happens before the listener call, so a submit is logged even if
                        // no listener is attached.
                        trackCtaClick("raiseDisputeSubmit", "raiseDisputeScreen", txnMap, "management")

                        // Show loading state
                        progressBar?.visibility = View.VISIBLE
                        // Clearing the text and disabling the container shows the loading state.
                        // onConfirmStateChanged is the only code here that restores it.
                        confirmButton?.text = ""
                        ctaContainer?.isClickable = false

                        // The query is sent untrimmed, as typed; the trim above is used only for
                        // the empty check.
                        sheetData?.upiBoltListener?.onClick(
                            ScreenType.RAISE_DISPUTE_CONFIRM,
                            RaiseDisputeModel(
                                txnHistory = transaction,
                                query = queryText.toString()
                            )
                        )
                    }
                },
                view = it
            )
        }

        // Registered once per bind; the watcher only receives the error view.
        etQuery.addTextChangedListener(QueryTextWatcher(tvQueryError))
        

        // Set date based on data
        var date: String? = null
        // With no dateTime, date stays null, and the subtext is hidden below.
        transaction?.dateTime?.let {
            date = UpiBoltUtils.convertDateFormat(
                it,
                PayUUPIBoltUiConstant.PAYU_TIME_TXN_DETAILS
            )
        }

        // An empty converted date is treated the same as a missing one, and the subtext is hidden.
        if (!date.isNullOrEmpty()) {
            tvHeaderSubtext?.text = date
            tvHeaderSubtext?.visibility = View.VISIBLE
        } else {
            tvHeaderSubtext?.visibility = View.GONE
        }
        observeViewModel(context)


    }

    /**
     * Observes view model data
     */
    fun observeViewModel(context: Context) {
        // Tied to viewLifecycleOwner, so observation stops when the fragment's view is destroyed.
        // Each event goes to onConfirmStateChanged with this fragment.
        viewModel?.dataLiveDataView?.observe(viewLifecycleOwner) { event ->
            onConfirmStateChanged(this, context, event)
        }
    }
}
