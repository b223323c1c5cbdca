/*
 * Shows a waiting sheet with an animated loader, a please-wait line and a second line that says
 * either cancelling or verifying. newInstance stores the cancelling flag in the arguments, and
 * onCreate reads it back before any view exists. setupViews, reached from onViewCreated or
 * getInflatedView, then uses the flag to pick the text. setupViews also picks footer logos from
 * UpiBoltConfigHolder's config, starts the header timer and tells the listener the sheet is at
 * VERIFY_PAYMENT.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.VectorAnimationLooper
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

/**
 * Fragment which shows the payment verification loading state
 * with a loader and a text message
 */
class VerifyingPaymentSheetFragment : UpiBoltBottomSheetFragment() {

    /**
     * Stays null when the fragment has no arguments; null shows the verifying text, the same as
     * false.
     */
    private var cancelling: Boolean? = null

    companion object {
        private var instanceCount = 0

        fun newInstance(cancelling: Boolean): VerifyingPaymentSheetFragment {
            return VerifyingPaymentSheetFragment().apply {
                arguments = Bundle().apply { putBoolean(PayUUPIBoltUiConstant.DATA, cancelling) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun getInflatedView(view: View,roundedCornerBottomSheet:UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        setupViews(view)
    }

    @Suppress("DEPRECATION")
    private fun setupViews(view: View) {
        val context = view.context
        val footerBhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        val footerBankLogo = view.findViewById<ImageView?>(R.id.ivFooterBankLogo)
        val footerSeparator = view.findViewById<TextView?>(R.id.tvFooterBankLogoSeparator)
        // The bank logo and separator are made visible before the image is picked; their lookups
        // are nullable, so a layout without them is skipped.
        footerBankLogo?.visibility = View.VISIBLE
        footerSeparator?.visibility = View.VISIBLE
        // Only the first entry of pluginTypes or issuingBanks counts, and AXIS is checked before
        // HDFC; with neither, the visible logo keeps its layout image.
        if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName) {
            footerBankLogo?.setImageResource(R.drawable.axis_logo)
        } else if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName) {
            footerBankLogo?.setImageResource(R.drawable.hdfc_logo)
        }
        // The BHIM-only logo needs exactly one plugin type, BHIM: [BHIM] picks it, while [BHIM,
        // AXIS] or a null config gives the default logo.
        if (UpiBoltConfigHolder.config?.pluginTypes?.run { size == 1 && first() == PluginType.BHIM } == true) {
            footerBhimLogo.setImageResource(R.drawable.bhim_vega_logo)
        } else {
            footerBhimLogo.setImageResource(R.drawable.payu_bhim_logo)
        }
        val payuLoader = view.findViewById<AppCompatImageView>(R.id.upi_payu_loader)
        // Exit confirmation is on only when sheetData exists and its flag is true.
        val buttonHandler = ButtonHandler(
            view,
            "",
            this,
            sheetData?.upiBoltListener, sheetData?.showExitConfirmation == true
        )

        payuLoader?.let {
            // If the drawable can't be created it is null, so the loader gets no image and nothing
            // is animated.
            val drawable: AnimatedVectorDrawableCompat? =
                context?.let { c -> AnimatedVectorDrawableCompat.create(c, R.drawable.payu_loader) }
            payuLoader.setImageDrawable(drawable)
            val animationLooper = drawable?.let { VectorAnimationLooper(it)}
            if (animationLooper != null) {
                // The looper is registered before start so it receives callbacks from the first
                // run.
                drawable?.registerAnimationCallback(animationLooper)
            }
            drawable?.start()
        }

        val tvSubtext1 = view.findViewById<TextView>(R.id.tvSubtext1)
        val tvSubtext2 = view.findViewById<TextView>(R.id.tvSubtext2)
        tvSubtext1.text = context.getString(R.string.please_wait)
        tvSubtext2.text = context.getString(
            if (cancelling == true) R.string.payu_cancelling_txn else R.string.verifying_your_payment
        )
        startHeaderTimer(buttonHandler)
        // This fires on each setupViews call, so the listener hears VERIFY_PAYMENT once per setup.
        sheetData?.upiBoltListener?.onClick(ScreenType.VERIFY_PAYMENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getBoolean gives false when the key is absent.
            cancelling = it.getBoolean(PayUUPIBoltUiConstant.DATA)
        }
    }
}
