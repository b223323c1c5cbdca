package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.handler.PayButtonHelper
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

/**
 * Confirmation sheet for deleting a linked account. populateViews runs from both onViewCreated and
 * getInflatedView, so it can run more than once for one sheet.
 */
class DeleteAccountSheet : UpiBoltBottomSheetFragment() {
    // Variable to hold the bank accounts data
    var bankAccounts: PayUCustomerBankAccounts? = null

    companion object {
        @JvmField
        var instanceCount = 0

        fun newInstance(account: PayUCustomerBankAccounts): DeleteAccountSheet {
            return DeleteAccountSheet().apply {
                arguments = Bundle().apply { putParcelable(PayUUPIBoltUiConstant.DATA, account) }
            }
        }
    }

    /**
     * Lifecycle method called when the fragment is created.
     * Retrieves the bank accounts data from the fragment's arguments.
     *
     * @param savedInstanceState The previously saved state, if available.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // populateViews casts this to non-null, so the arguments must hold "DATA". Without it,
            // that cast throws.
            bankAccounts = it.getParcelable(PayUUPIBoltUiConstant.DATA)
        }
    }

    /**
     * Lifecycle method called when the view hierarchy associated with the fragment is created.
     * Populates the views with the data.
     *
     * @param view The root view of the fragment's layout.
     * @param savedInstanceState The previously saved state, if available.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateViews(view)
    }

    /**
     * Inflates the view for this fragment and sets up the views.
     *
     * @param view The root view of the fragment's layout.
     * @param roundedCornerBottomSheet The parent UI class.
     */
    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        // Views are also filled here, so each step in populateViews sets a value rather than
        // adding to an earlier one.
        populateViews(view)
    }

    /**
     * Populates the views with the necessary data.
     * Handles the visibility of logos and sets the appropriate logos based on the config.
     *
     * @param view The root view of the fragment's layout.
     */
    fun populateViews(view: View) {
        // Handle logos
        val bankLogo = view.findViewById<ImageView?>(R.id.ivFooterBankLogo)
        val bankLogoSeparator = view.findViewById<TextView?>(R.id.tvFooterBankLogoSeparator)
        val bhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        // Both are shown before the bank is checked. If neither Axis nor HDFC matches, the logo
        // keeps whatever the layout gives it.
        bankLogo?.visibility = View.VISIBLE
        bankLogoSeparator?.visibility = View.VISIBLE

        val config = UpiBoltConfigHolder.config

        // Set the appropriate bank logo based on the plugin type or issuing bank
        if (config?.pluginTypes?.firstOrNull() == PluginType.AXIS || config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName) {
            bankLogo?.setImageResource(R.drawable.axis_logo)
        } else if (config?.pluginTypes?.firstOrNull() == PluginType.HDFC || config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName) {
            bankLogo?.setImageResource(R.drawable.hdfc_logo)
        }

        // Set the appropriate bhim logo based on the plugin type
        val bhimLogoRes = if (config?.pluginTypes?.size == 1 && config.pluginTypes?.first() == PluginType.BHIM) {
            R.drawable.bhim_vega_logo
        } else {
            R.drawable.payu_bhim_logo
        }

        bhimLogo.setImageResource(bhimLogoRes)

        // Get the context from the view
        val context = view.context
        // Get the bank accounts data from the fragment's arguments
        val bankAccounts = this.bankAccounts as PayUCustomerBankAccounts
        // Find the ConstraintLayout containing payment information
        val paymentInfoLayout: ConstraintLayout = view.findViewById(R.id.layout_payment_info)
        // Find the ConstraintLayout containing security information
        val securityInfoLayout: ConstraintLayout = view.findViewById(R.id.layout_security_info)

        // Get the title text for the delete account screen
        val title = context.getString(R.string.payu_delete_account)

        // Create a ButtonHandler object to manage the delete account button
        ButtonHandler(
            view = view, headerString = title, bottomSheet = this,
            listener = sheetData?.upiBoltListener
        )

        // Get the message text for the delete account screen
        val message = context.getString(R.string.payu_delete_account_message)

        // Find the bank logo and bank name TextViews within the paymentInfoLayout
        val bankLogoAccount: ImageView? = paymentInfoLayout.findViewById(R.id.ivBankLogo)
        val bankNameAccount: TextView? = paymentInfoLayout.findViewById(R.id.tvBankName)
        // The bank-name field is reused to show the delete message, so the bank logo next to it is
        // hidden.
        bankLogoAccount?.visibility = View.GONE
        bankNameAccount?.text = message

        // Set the text size for the bank name TextView
        paymentInfoLayout.findViewById<TextView>(R.id.tvBankName).textSize = 16f

        // Hidden because this confirmation sheet shows no security block.
        securityInfoLayout.visibility = View.GONE

        // The back button is reused as an upper-case Cancel text button. Clearing the background
        // makes it show as plain text.
        val cancelButton =
            view.findViewById<TextView>(R.id.payuBackButton).apply {
                visibility = View.VISIBLE
                text = context.getString(R.string.payu_cancel)
                isAllCaps = true
                background = null
            }

        view.findViewById<View>(R.id.view2).visibility = View.VISIBLE // Ensure "view2" is visible

        // Cancel reports DELETE_ACCOUNT_CANCEL. The confirm button below reports DELETE_ACCOUNT,
        // and both carry the same accounts object.
        ViewClickUtils.setClickListener(
            DeleteAccountCancelClick(this, bankAccounts),
            cancelButton
        )

        val payButtonHelper = PayButtonHelper()
        val confirmText = context.getString(R.string.payu_confirm)
        payButtonHelper.configurePayButton(
                view, confirmText, sheetData?.upiBoltListener,
                ScreenType.DELETE_ACCOUNT, false, bankAccounts
            )
    }

}
