/*
 * Shows the mobile-number verification sheet while an OTP is awaited. bindViews looks up the
 * status views into fields, starts a header timer and registers observers. It then sets a waiting
 * state: spinner shown, result icon hidden and resend label gone. Three view-model streams drive
 * the sheet from there: a status event shows the received text, a message event switches to the
 * failure icon and reveals an enabled resend label, and a progress event cancels the timer. The
 * companion handlers and ResendOtpClickAction work only through the nullable fields, so those must
 * be assigned before any event or tap arrives.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.R
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.handler.PayButtonHelper
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

class OtpVerificationBottomSheetFragment : UpiBoltBottomSheetFragment() {

    /**
     * Null until bindViews assigns them. They are public fields so the companion event handlers
     * and ResendOtpClickAction can update the same views.
     */
    var subHeaderText: TextView? = null
    var resendOtpButton: TextView? = null
    var progressBar: ProgressBar? = null
    var verifiedImage: ImageView? = null

    companion object {
        var requestCount = 0

        fun newInstance(): OtpVerificationBottomSheetFragment = OtpVerificationBottomSheetFragment()

        /**
         * Shows the received message as the sub header.
         */
        private fun onOtpSentEvent(fragment: OtpVerificationBottomSheetFragment, event: Event<String>) {
            // The icon is reset to the checked image while hidden, replacing the failure image
            // that onOtpFailedEvent may have set.
            event.contentIfNotHandled?.let {
                fragment.progressBar?.visibility = View.VISIBLE
                fragment.verifiedImage?.visibility = View.INVISIBLE
                fragment.verifiedImage?.setImageResource(R.drawable.payu_checked)
                fragment.subHeaderText?.text = it
            }
        }

        /**
         * Shows the OTP fetch failure and enables resending.
         */
        private fun onOtpFailedEvent(fragment: OtpVerificationBottomSheetFragment, event: Event<Boolean>) {
            // The Boolean content is not examined, so any event with content, true or false, shows
            // the failure state.
            event.contentIfNotHandled?.let {
                fragment.progressBar?.visibility = View.GONE
                fragment.verifiedImage?.visibility = View.VISIBLE
                fragment.subHeaderText?.text = fragment.getString(R.string.fetching_otp_failed)
                fragment.verifiedImage?.setImageResource(R.drawable.payu_transaction_failure)
                // The label is enabled with this colour. When tapped, ResendOtpClickAction
                // disables it again and switches it to its grey colour.
                fragment.resendOtpButton?.apply{
                    visibility = View.VISIBLE
                    isEnabled = true
                    setTextColor(resources.getColor(R.color.payu_color_E02020))
                }
            }
        }
        /**
         * Cancels the timer when the event has content.
         */
        private fun cancelTimerOnEvent(
            fragment: OtpVerificationBottomSheetFragment,
            event: Event<Boolean>
        ) {
            // As above, the Boolean is ignored. The timer comes from the base class, and a null
            // timer is skipped.
            event.contentIfNotHandled ?: return
            fragment.timer?.cancel()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
    }

    /**
     * Binds here as well as in onViewCreated, so either entry point leaves the sheet bound.
     */
    override fun getInflatedView(
        view: View,
        roundedCornerBottomSheet: UpiBottomSheetFragment
    ) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        bindViews(view)
    }

    fun bindViews(view: View) {
        val context = view.context
        subHeaderText = view.findViewById(R.id.tvUpiWelcomeSubHeader)
        resendOtpButton = view.findViewById(R.id.tv_resend_otp)
        progressBar = view.findViewById(R.id.accountProgressBar)
        verifiedImage = view.findViewById(R.id.ivVerifiedImage)

        val footerBankLogo: ImageView? = view.findViewById(R.id.ivFooterBankLogo)
        val footerSeparator: TextView? = view.findViewById(R.id.tvFooterBankLogoSeparator)
        val bhimLogo: ImageView = view.findViewById(R.id.ivFooterBhimLogo)
        // Show the footer bank logo and its separator
        footerBankLogo?.visibility = View.VISIBLE
        footerSeparator?.visibility = View.VISIBLE

        val config = UpiBoltConfigHolder.config
        val isAxis = config?.pluginTypes?.firstOrNull() == PluginType.AXIS ||
                config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName
        when {
            isAxis -> footerBankLogo?.setImageResource(R.drawable.axis_logo)
            config?.pluginTypes?.firstOrNull() == PluginType.HDFC ||
                    config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName ->
                footerBankLogo?.setImageResource(R.drawable.hdfc_logo)
        }

        val isBhimOnly = config?.pluginTypes?.size == 1 && config.pluginTypes[0] == PluginType.BHIM
        bhimLogo.setImageResource(
            if (isBhimOnly) R.drawable.bhim_vega_logo else R.drawable.payu_bhim_logo
        )

        // The ButtonHandler built with the verifying title is handed to the base class's header
        // timer. cancelTimerOnEvent stops that timer once a progress event arrives.
        startHeaderTimer(
            ButtonHandler(
                view,
                context.getString(R.string.payu_verifying_your_mobile_number),
                this,
                sheetData?.upiBoltListener
            )
        )

        // Registered after the fields above are assigned, because each handler writes to them.
        // Observing with viewLifecycleOwner ties the observers to this view's lifecycle.
        observeViewModel()

        subHeaderText?.text = context.getString(R.string.payu_verification_in_progress)

        PayButtonHelper().configurePayButton(
            view,
            context.getString(R.string.payu_continue),
            sheetData?.upiBoltListener,
            ScreenType.MOBILE_VERIFIED,
            false
        )

        viewModel?.let {
            System.currentTimeMillis()
        }

        // Sets the initial waiting state. INVISIBLE keeps the icon's space in the layout, while
        // GONE removes the resend label until onOtpFailedEvent shows it.
        progressBar?.visibility = View.VISIBLE

        verifiedImage?.visibility = View.INVISIBLE

        resendOtpButton?.visibility = View.GONE

        resendOtpButton?.let { ViewClickUtils.setClickListener(ResendOtpClickAction(this),
            it
        ) }
    }

    /**
     * Maps progress events to cancelling the timer, status events to showing the sent text, and
     * message events to the failure state.
     */
    fun observeViewModel() {
        viewModel?.progressLiveDataView?.observe(viewLifecycleOwner) {
            cancelTimerOnEvent(this, it)
        }
        viewModel?.statusLiveDataView?.observe(viewLifecycleOwner) {
            onOtpSentEvent(this, it)
        }
        viewModel?.messageLiveDataView?.observe(viewLifecycleOwner) {
            onOtpFailedEvent(this,it)
        }
    }
}
