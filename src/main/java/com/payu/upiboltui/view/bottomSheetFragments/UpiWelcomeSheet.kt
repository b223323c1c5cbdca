/*
 * Shows a welcome sheet that offers UPI Bolt setup. The WelcomeScreenModel comes either from
 * newInstance or from fragment arguments read in onCreate, and bindViews needs it to be non-null.
 * bindViews picks the footer and header logos from UpiBoltConfigHolder and builds the header text
 * from the model's permission flag. It then sets up the setup button to go to the model's
 * nextAction with its nextActionData.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.R
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.model.WelcomeScreenModel
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.handler.PayButtonHelper
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

class UpiWelcomeSheet : UpiBoltBottomSheetFragment() {

    /**
     * Read by bindViews through !!, so it must be set before the view is bound.
     */
    var welcomeModel : WelcomeScreenModel?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments exist, this overwrites the model set by newInstance, leaving null if the
        // stored value is missing or is not a WelcomeScreenModel.
        arguments?.let {
            welcomeModel = it.get("") as? WelcomeScreenModel
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        bindViews(view)
    }

    /**
     * Runs from both onViewCreated and getInflatedView, and reads the config and the model each
     * time it runs.
     */
    fun bindViews(view: View) {
        val context = view.context
        val footerBankLogoEnd = view.findViewById<ImageView>(R.id.ivFooterBankLogo)
        val tvFooterSeparator = view.findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val ivFooterBhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        footerBankLogoEnd?.visibility = View.VISIBLE
        tvFooterSeparator?.visibility = View.VISIBLE

        // Only the first plugin type or issuing bank decides the logo. A null config or an empty or
        // null list makes the check false.
        val isSingleAxisBank = UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS ||
                UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName
        // Axis wins over HDFC. With pluginTypes [HDFC] but issuingBanks starting with Axis's
        // pluginName, only the Axis logo is set. If neither flag holds, the footer logo keeps the
        // layout's image.
        val isSingleHDFCBank = !isSingleAxisBank && (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC ||
                UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName)

        when {
            isSingleAxisBank -> footerBankLogoEnd?.setImageResource(R.drawable.axis_logo)
            isSingleHDFCBank -> footerBankLogoEnd?.setImageResource(R.drawable.hdfc_logo)
        }

        // True only for a plugin list of exactly [BHIM]; besides the footer, it also switches the
        // main icon to bhim_vega_logo further down.
        val isBhimOnly = UpiBoltConfigHolder.config?.pluginTypes?.size == 1 &&
                UpiBoltConfigHolder.config?.pluginTypes?.get(0) == PluginType.BHIM

        ivFooterBhimLogo.setImageResource(
            if (isBhimOnly) R.drawable.bhim_vega_logo else R.drawable.payu_bhim_logo
        )

        val upiBoltIcon = view.findViewById<AppCompatImageView>(R.id.upi_bolt_icon)
        val tvWelcomeHeader1 = view.findViewById<TextView>(R.id.tvUpiWelcomeHeader1)
        val tvWelcomeHeader2 = view.findViewById<TextView>(R.id.tvUpiWelcomeHeader2)
        val setupBtnTxt = context.getString(R.string.setup_upi_bolt)

        ButtonHandler(
            view = view,
            text = setupBtnTxt,
            upiBoltBottomSheetFragment = this,
            upiBoltListener = sheetData?.upiBoltListener
        )

        // Throws if welcomeModel is null, so the sheet needs a model from newInstance or from its
        // arguments.
        welcomeModel!!.let {
            upiBoltIcon.setImageResource(
                if (isBhimOnly) R.drawable.bhim_vega_logo
                else R.drawable.payu_upi_bolt_icon
            )

            tvWelcomeHeader1.text = context.getString(R.string.payu_faster_payments_text)
            val sentSmsText = context.getString(R.string.payu_sms_send_text)
            // Example: hasPermissions true gives the SMS text alone. False appends a space and the
            // permission text formatted with the configured phone, which is null when the config
            // is null.
            val permissionText = if (it.hasPermissions) "" else " " + context.getString(R.string.payu_sms_permission_text, UpiBoltConfigHolder.config?.getPhone())
            tvWelcomeHeader2.text = String.format("%s%s", sentSmsText, permissionText)

            val payButtonHelper = PayButtonHelper()
            // The next screen and its data come from the model rather than a fixed screen type.
            payButtonHelper.configurePayButton(
                view = view,
                text = context.getString(R.string.payu_setup_upi),
                listener = sheetData?.upiBoltListener,
                screenType = it.nextAction,
                showLoader = false,
                nextActionData = it.nextActionData
            )
        }

    }

    companion object {
        var instanceCount = 0

        /**
         * Sets the model directly on the instance; onCreate may later replace it from the
         * arguments.
         */
        fun newInstance(model: WelcomeScreenModel): UpiWelcomeSheet {
            return UpiWelcomeSheet().apply { welcomeModel = model }
        }
    }
}
