/*
 * Shows a loading bottom sheet while details are fetched. setupFooterLogos runs from both
 * lifecycle entry points. It sets the footer bank and BHIM logos by the same config rules as the
 * deregister sheet, builds the header and starts its timer. It shows an "initiating" message
 * without an image and hides two buttons. observeViewModel cancels that timer when the view model
 * reports progress.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.R
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.handler.ErrorViewHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

/**
 * Bottom sheet shown while details are being fetched; the header timer stops once progress is reported
 */
internal class FetchingDetailsFragment : UpiBoltBottomSheetFragment(){
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFooterLogos(view)
    }

    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        setupFooterLogos(view)
    }

    private fun setupFooterLogos(view: View) = with(view){
        val logoBank = findViewById<ImageView>(R.id.ivFooterBankLogo)
        val tvBankLogoSeparator = findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val logoBhim = findViewById<ImageView>(R.id.ivFooterBhimLogo)
        logoBank?.makeVisible()
        tvBankLogoSeparator?.makeVisible()
        when {
            // Only the first entry of each list picks the bank logo, and AXIS is checked before
            // HDFC. An empty list matches no bank. If neither bank matches, the logo stays as
            // set in the layout but is still shown.
            UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName -> {
                logoBank?.setImageResource(R.drawable.axis_logo)
            }
            UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName -> {
                logoBank?.setImageResource(R.drawable.hdfc_logo)
            }
        }
        // The BHIM-only logo is used only when the list holds exactly one entry, BHIM. Any other
        // list, or a null config, falls back to payu_bhim_logo.
        val pluginTypes = UpiBoltConfigHolder.config?.pluginTypes
        if(pluginTypes != null && pluginTypes.size == 1 && pluginTypes[0] == PluginType.BHIM)
            logoBhim.setImageResource(R.drawable.bhim_vega_logo)
        else
            logoBhim.setImageResource(R.drawable.payu_bhim_logo)

        // The timer is started from this header handler; observeViewModel, registered next, is
        // what stops it.
        ButtonHandler(view,context.getString(R.string.fetching_details), this@FetchingDetailsFragment, sheetData?.upiBoltListener).also {
            startHeaderTimer(it)
        }
        observeViewModel()
        // The error view is reused to show the initiating text, with removeImage set so that only
        // the text appears.
        ErrorViewHandler().bind(view, context.getString(R.string.initiating), removeImage = true)
        view.findViewById<TextView>(R.id.payuButton).hide()
        view.findViewById<View>(R.id.btnUpiSetup).hide()
    }

    private fun observeViewModel(){
        // The timer is cancelled on the first progress event whose content has not yet been
        // handled; later deliveries of that event do nothing. The sheet itself is not dismissed
        // here, and timer?.cancel() does nothing if no timer was started.
        viewModel?.progressLiveDataView?.observe(viewLifecycleOwner){
            it.getContentIfNotHandled()?.let {
                timer?.cancel()

            }
        }

    }

    companion object {
        var instanceCount = 0

        fun newInstance(): FetchingDetailsFragment = FetchingDetailsFragment()
    }
}
