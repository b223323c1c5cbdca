/*
 * Confirms to the user that their mobile number is verified and offers a continue button that
 * reports a chosen ScreenType. bindViews runs from both view hooks. It sets the footer bank and
 * BHIM logos from UpiBoltConfigHolder.config, then the header and a verified message built from
 * the phone in E.164 form. Last, it configures the pay button when an actionType is present. The
 * button's clickability reflects network state only at bind time.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.R
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.NetworkUtils
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.handler.ErrorViewHandler
import com.payu.upiboltui.view.handler.PayButtonHelper
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

class MobileVerifiedSheet : UpiBoltBottomSheetFragment() {

    /**
     * Set only by newInstance and held in this field, not in arguments; when it is null, bindViews
     * skips configuring the continue button.
     */
    @JvmField
    var actionType: ScreenType? = null

    companion object {
        fun newInstance(actionType: ScreenType): MobileVerifiedSheet {
            return MobileVerifiedSheet().apply { this.actionType = actionType }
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
     * Only the first entry of pluginTypes or issuingBanks decides the bank logo. AXIS is tested
     * before HDFC, so a config whose first plugin is AXIS and first issuing bank is HDFC shows the
     * Axis logo. With no match, or with no config, the layout's own image is kept.
     */
    private fun setupFooterLogos(view: View) {
        val ivFooterBankLogo = view.findViewById<ImageView>(R.id.ivFooterBankLogo)
        val tvFooterBankLogoSeparator = view.findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val ivFooterBhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        
        // Show the bank logo and its separator
        ivFooterBankLogo?.visibility = View.VISIBLE
        tvFooterBankLogoSeparator?.visibility = View.VISIBLE

        // Set bank logo based on data
        val config = UpiBoltConfigHolder.config
        if (config?.pluginTypes?.firstOrNull() == PluginType.AXIS || config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName) {
            ivFooterBankLogo?.setImageResource(R.drawable.axis_logo)
        } else if (config?.pluginTypes?.firstOrNull() == PluginType.HDFC || config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName) {
            ivFooterBankLogo?.setImageResource(R.drawable.hdfc_logo)
        }

        // Set BHIM logo based on flow (Vega vs PayU)
        val isVegaFlow = config?.pluginTypes?.let { it.size == 1 && it[0] == PluginType.BHIM } == true
        // The Vega logo needs exactly one plugin type equal to BHIM: [BHIM] gives bhim_vega_logo,
        // while [BHIM, AXIS], an empty list or a null config give payu_bhim_logo.
        val logoRes = if (isVegaFlow) R.drawable.bhim_vega_logo else R.drawable.payu_bhim_logo
        ivFooterBhimLogo.setImageResource(logoRes)
    }

    /**
     * Order matters only in that logos and header are set before the button. The phone falls back
     * to an empty string when config is absent, so the message is still built.
     */
    fun bindViews(view: View) {
        setupFooterLogos(view)
        ButtonHandler(
            view,
            view.context.getString(R.string.payu_mobile_number_verified),
            this,
            sheetData?.upiBoltListener
        )
        // The checked drawable marks this message as a success state rather than an error, though
        // it uses the error-view binder.
        ErrorViewHandler().bind(
            view,
            view.context.getString(
                R.string.payu_cust_mobile_number_verified,
                UpiBoltUtils.toE164Mobile(UpiBoltConfigHolder.config?.getPhone() ?: "")
            ),
            verifiedImageDrawable = R.drawable.payu_checked
        )

        // Configure the continue button with the current network state
        actionType?.let { action ->
            PayButtonHelper().configurePayButton(
                view = view,
                payButtonText = view.context.getString(R.string.payu_continue),
                listener = sheetData?.upiBoltListener,
                screenType = action,
                clickable = NetworkUtils.isConnected(view.context)
            )
        }
    }

}
