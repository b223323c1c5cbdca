/*
 * Builds a bottom sheet that reports a failed bank-list fetch. bindViews sets the footer logos
 * from UpiBoltConfigHolder, shows an error message and icon through ErrorViewHandler, and sets up
 * a try-again button aimed at ScreenType.BANK_SELECTION through PayButtonHelper. Binding runs from
 * both onViewCreated and getInflatedView, so the views are filled whichever of the two hooks the
 * base fragment drives.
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
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.handler.ErrorViewHandler
import com.payu.upiboltui.view.handler.PayButtonHelper
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

class BankListErrorSheet : UpiBoltBottomSheetFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        bindViews(view)
    }

    /**
     * Reads UpiBoltConfigHolder.config and sheetData when it runs, so both must be set before the
     * view is bound. The listener from sheetData may be null and is handed to both button helpers
     * as it is.
     */
    fun bindViews(view: View) {
        val context = view.context
        val footerBankLogoEnd = view.findViewById<ImageView>(R.id.ivFooterBankLogo)
        val tvFooterSeparator = view.findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val ivFooterBhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)

        // show footer logos
        footerBankLogoEnd?.visibility = View.VISIBLE
        tvFooterSeparator?.visibility = View.VISIBLE

        // Only the first plugin type or issuing bank is checked. A null config or an empty or null
        // list makes this false.
        val isSingleAxisBank = UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS ||
                UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName
        // Axis takes priority. With pluginTypes [AXIS] and issuingBanks starting with HDFC's
        // pluginName, isSingleAxisBank is true and this stays false, so the Axis logo is shown.
        // When neither flag holds, the footer bank logo keeps whatever image the layout gives it.
        val isSingleHdfcBank = !isSingleAxisBank && (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC ||
                UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName)
        when {
            isSingleAxisBank -> footerBankLogoEnd?.setImageResource(R.drawable.axis_logo)
            isSingleHdfcBank -> footerBankLogoEnd?.setImageResource(R.drawable.hdfc_logo)
        }

        // update BHIM icon if only BHIM plugin is present.
        val isBhimOnlyPluginType = UpiBoltConfigHolder.config?.pluginTypes?.size == 1 &&
                UpiBoltConfigHolder.config?.pluginTypes?.get(0) == PluginType.BHIM

        // The BHIM check needs exactly one plugin type. [BHIM] picks bhim_vega_logo, while [BHIM,
        // AXIS], an empty list or a null config picks payu_bhim_logo. This view is used without a
        // null check, so the layout must contain ivFooterBhimLogo.
        ivFooterBhimLogo.setImageResource(
            if (isBhimOnlyPluginType) R.drawable.bhim_vega_logo else R.drawable.payu_bhim_logo
        )

        // bind button handler
        val proceedText = context.getString(R.string.payu_mobile_number_verification)
        // The created ButtonHandler is not kept in a variable. It receives the view, the
        // verification title text, this fragment and the possibly null listener.
        ButtonHandler(
            view = view,
            text = proceedText,
            upiBoltBottomSheetFragment = this,
            upiBoltListener = sheetData?.upiBoltListener
        )

        // bind Error Text
        val errorHandler = ErrorViewHandler()
        val errorText = context.getString(R.string.payu_could_not_fetch_bank_list)
        errorHandler.bind(view, errorText, verifiedImageDrawable = R.drawable.payu_mobile_error_icon)

        // bind pay button
        val payButtonHelper = PayButtonHelper()
        // The retry button is given the fixed ScreenType.BANK_SELECTION with no loader and null
        // next-action data.
        payButtonHelper.configurePayButton(
            view = view,
            text = context.getString(R.string.payu_try_again),
            listener = sheetData?.upiBoltListener,
            screenType = ScreenType.BANK_SELECTION,
            showLoader = false,
            nextActionData = null
        )
    }

    companion object {
        var instanceCount = 0

        /**
         * Takes no arguments, because everything the sheet shows comes from UpiBoltConfigHolder
         * and sheetData.
         */
        fun newInstance(): BankListErrorSheet = BankListErrorSheet()
    }
}
