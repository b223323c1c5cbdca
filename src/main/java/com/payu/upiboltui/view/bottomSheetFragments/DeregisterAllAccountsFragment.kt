/*
 * Shows a confirmation sheet for deregistering all UPI accounts. setupViews chooses footer logos
 * from UpiBoltConfigHolder.config, styles the header and wires the Cancel and Confirm buttons.
 * Confirm shows the progress bar, blanks and disables its button, then sends
 * DE_REGISTER_ALL_ACCOUNTS to the listener. observeStatus restores the button when the view model
 * posts an error. Cancel sends DE_REGISTER_ALL_ACCOUNTS_CANCEL with false. All three fields are
 * shared by the click handler and observeStatus.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.R
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.setClickListener
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

/**
 * Asks the user to confirm deregistering all UPI accounts
 */
internal class DeregisterAllAccountsFragment: UpiBoltBottomSheetFragment(){

    /**
     * These are kept as fields so that observeStatus can restore them after setupViews returns.
     */
    private var cancelButton: TextView? = null
    private var confirmButton: TextView? = null
    private var progressBar: ProgressBar? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        setupViews(view)
    }

    private fun setupViews (view: View) = with(view) {
        val context = this.context
        val setupBankLogo = findViewById<ImageView>(R.id.ivFooterBankLogo)
        val tvBankLogoSeparator = findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val setupBhimLogo = findViewById<ImageView>(R.id.ivFooterBhimLogo)
        // The bank logo and separator are shown even when no bank matches below. In that case the
        // logo keeps the image set in the layout.
        setupBankLogo?.makeVisible()
        tvBankLogoSeparator?.makeVisible()
        // Only the first entry of each list picks the bank logo, and AXIS is checked before HDFC.
        // An empty list matches no bank.
        when {
            UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName -> {
                setupBankLogo?.setImageResource(R.drawable.axis_logo)
            }

            UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName -> {
                setupBankLogo?.setImageResource(R.drawable.hdfc_logo)
            }
        }
        // The BHIM-only logo is used only for a single-entry list holding BHIM. For example,
        // [BHIM] gives bhim_vega_logo, while [BHIM, AXIS], an empty list or a null config give
        // payu_bhim_logo.
        val pluginTypes = UpiBoltConfigHolder.config?.pluginTypes
        if (pluginTypes != null && pluginTypes.size == 1 && pluginTypes[0] == PluginType.BHIM)
            setupBhimLogo.setImageResource(R.drawable.bhim_vega_logo)
        else
            setupBhimLogo.setImageResource(R.drawable.payu_bhim_logo)

        findViewById<ConstraintLayout>(R.id.btHeader).background = ContextCompat.getDrawable(context, R.drawable.payu_rounded_corner_flat_f9fafe)
        // Unlike CancelConfirmationFragment, this sheet is always non-cancelable and does not
        // depend on any model.
        ButtonHandler(view,context.getString(R.string.payu_deregister_all_accounts), this@DeregisterAllAccountsFragment, sheetData?.upiBoltListener).also {
            it.setCancelable(false)
        }
        cancelButton = findViewById(R.id.btnCancel)
        confirmButton = findViewById(R.id.btnConfirm)
        progressBar = findViewById(R.id.progressBarBtn)

        cancelButton?.let { button ->
            setClickListener({
                trackCtaClick("no", "deregisterUPI", hashMapOf("screenName" to "deregisterUPIConfirm"), "management")
                // Cancel tracks the click and notifies the listener, but it does not close the
                // dialog here.
                sheetData?.upiBoltListener?.onClick(ScreenType.DE_REGISTER_ALL_ACCOUNTS_CANCEL, false)
            }, button)
        }
        confirmButton?.let { button ->
            setClickListener({
                trackCtaClick("yes", "deregisterUPI", hashMapOf("screenName" to "deregisterUPIConfirm"), "management")
                // Confirm swaps the label for the spinner and blocks further taps. Without this, a
                // second tap would send another DE_REGISTER_ALL_ACCOUNTS before the first request
                // settles.
                progressBar?.makeVisible()
                confirmButton?.text = ""
                confirmButton?.isClickable = false
                sheetData?.upiBoltListener?.onClick(ScreenType.DE_REGISTER_ALL_ACCOUNTS)
            }, button)
        }
        observeStatus(context)
    }

    /**
     * Only errors are handled here. On success the button stays disabled with the spinner showing.
     * If viewModel is null, nothing is observed and a confirmed button is never re-enabled.
     */
    private fun observeStatus (context: Context) {
        viewModel?.errorLiveDataView?.observe(viewLifecycleOwner) {
            // The block runs only when getContentIfNotHandled returns non-null content; it then
            // hides the spinner and restores the Confirm label and clickability.
            it.getContentIfNotHandled()?.let {
                progressBar?.hide()
                confirmButton?.text = context.getString(R.string.payu_confirm)
                confirmButton?.isClickable = true
            }
        }
    }

    companion object {
        var instanceCount = 0

        fun newInstance(): DeregisterAllAccountsFragment = DeregisterAllAccountsFragment()
    }
}
