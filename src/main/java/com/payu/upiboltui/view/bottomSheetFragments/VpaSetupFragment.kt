/*
 * Shows the sheet for setting a UPI ID for the account detail given to newInstance, then waits for
 * the network result. bindViews, reached from onViewCreated or getInflatedView, sets the header,
 * subtext and footer logos. It also binds a MessageHandler with a VpaConfirmAction for this
 * fragment and starts observing the view model's event LiveData. A success event dismisses through
 * BottomSheetStack. A failure puts the error message into the MessageHandler, which is why it is
 * kept in a field.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.model.response.PayUAccountDetail
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.handler.MessageHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

class VpaSetupFragment : UpiBoltBottomSheetFragment() {

    private var headerSubtextView: TextView? = null
    private var messageHandler: MessageHandler? = null
    /**
     * Filled in onCreate from the arguments; it stays null if they hold no parcelable under the
     * DATA key.
     */
    var accountDetail: PayUAccountDetail? = null

    companion object {
        private var fragmentCounter = 0

        fun newInstance(accountDetail: PayUAccountDetail): VpaSetupFragment {
            return VpaSetupFragment().apply {
                arguments = Bundle().apply { putParcelable(PayUUPIBoltUiConstant.DATA, accountDetail) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    override fun getInflatedView(view: View,roundedCornerBottomSheet:UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        headerSubtextView = view.findViewById(R.id.tvHeaderSubtext)
        val context = view.context

        val footerBhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        val footerBankLogo = view.findViewById<ImageView?>(R.id.ivFooterBankLogo)
        val footerSeparator = view.findViewById<TextView?>(R.id.tvFooterBankLogoSeparator)
        footerBankLogo?.visibility = View.VISIBLE
        footerSeparator?.visibility = View.VISIBLE
        // An empty pluginTypes or issuingBanks list matches no bank. AXIS is checked before HDFC.
        // With neither, the logo is still made visible but keeps the image from the layout.
        if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName) {
            footerBankLogo?.setImageResource(R.drawable.axis_logo)
        } else if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName) {
            footerBankLogo?.setImageResource(R.drawable.hdfc_logo)
        }
        // The BHIM-only logo needs pluginTypes to be exactly [BHIM]; a longer list or a null
        // config uses the default logo.
        if (UpiBoltConfigHolder.config?.pluginTypes?.run { size == 1 && first() == PluginType.BHIM } == true) {
            footerBhimLogo.setImageResource(R.drawable.bhim_vega_logo)
        } else {
            footerBhimLogo.setImageResource(R.drawable.payu_bhim_logo)
        }

        val headerText = context.getString(R.string.payu_set_upi_id_header)
        // The ButtonHandler receives the header text and the listener; the instance is not kept.
        ButtonHandler(view , headerText , this , sheetData?.upiBoltListener)
        headerSubtextView?.text = context.getString(R.string.payu_set_upi_id_sub_header)
        headerSubtextView?.isVisible = true

        // Rebuilt on each bindViews, so errors go to the handler bound to the latest view.
        messageHandler = MessageHandler().apply {
            bind(view, context.getString(R.string.payu_set_upi_id_header), VpaConfirmAction(this@VpaSetupFragment))
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        // No observer is added when viewModel is null; the observer follows viewLifecycleOwner, so
        // LiveData removes it when the view is destroyed.
        viewModel?.eventLiveDataView?.observe(viewLifecycleOwner) {
            // Null events are ignored.
            it?.let { onNetworkResponse(this, it) }
        }
    }

    // On failure, show the error message in the message handler
    private fun onNetworkResponse(
        fragment: VpaSetupFragment,
        event: Event<*>
    ) {
        // The match is on contentIfNotHandled; a null or any other value falls to the empty else
        // branch.
        when (val networkResponse = event.contentIfNotHandled) {
            is NetworkResponse.Success -> {
                // Dismissal goes through the shared BottomSheetStack with a null tag rather than
                // through this fragment directly.
                BottomSheetStack.dismissByTag(null, false)
            }

            is NetworkResponse.Failure -> {
                // If errorData is not a PayUUPIBoltResponse, or its message is null, an empty
                // string is shown.
                val result = networkResponse.errorData as? PayUUPIBoltResponse
                fragment.messageHandler?.showError(result?.message ?: "")
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            accountDetail = it.getParcelable(PayUUPIBoltUiConstant.DATA)
        }
    }

}
