package com.payu.upiboltui.view.handler

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.payu.upiboltui.R
import com.payu.upiboltui.listeners.PayUUPIBoltOnClickListener
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.setClickListener

/**
 * A shared helper class for configuring Pay buttons.
 */
class PayButtonHelper {
    /**
     * Set on each configurePayButton call and read by the click lambda, so a later call changes
     * which views an earlier listener updates.
     */
    private var payButton: TextView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Configures a Pay button.
     * 
     * @param view The root view containing the pay button
     * @param payButtonText The text to display on the pay button (e.g., "Pay ₹100", "Proceed")
     * @param clickable Whether the button is clickable; otherwise it is greyed out (default: true)
     * @param listener The listener to invoke on click
     * @param screenType The screen type for the click callback
     * @param showLoader Whether to show loader on click (default: true)
     * @param data Optional data to pass to the click callback (default: null)
     */
    fun configurePayButton(
        view: View,
        payButtonText: String,
        clickable: Boolean = true,
        listener: PayUUPIBoltOnClickListener?,
        screenType: ScreenType,
        showLoader: Boolean = true,
        data: Any? = null
    ) {
        payButton = view.findViewById<TextView?>(R.id.payuButton)
        progressBar = view.findViewById<ProgressBar?>(R.id.cpbProgressBarBtn)

        payButton?.text = payButtonText
        if (clickable) {
            payButton?.let { pButton ->
                setClickListener(
                    {
                        // The loader and disabled state are applied before the listener runs, even
                        // if the listener is null.
                        if (showLoader) {
                            payButton?.text = ""
                            progressBar?.visibility = View.VISIBLE
                            payButton?.isClickable = false
                        }
                        listener?.onClick(screenType, data)
                    },
                    pButton
                )
            }
        } else {
            // A non-clickable button gets a grey background and no click listener; a clickable
            // call does not restore the background.
            payButton?.background = ContextCompat.getDrawable(
                view.context,
                R.drawable.payu_rounded_corner_grey
            )
            payButton?.isClickable = false
        }
    }

    /**
     * Configures an always clickable Pay button; the flag in the fifth place decides whether a tap
     * shows the loader.
     */
    fun configurePayButton(
        view: View,
        text: String,
        listener: PayUUPIBoltOnClickListener?,
        screenType: ScreenType,
        showLoader: Boolean,
        nextActionData: Any? = null
    ) = configurePayButton(view, text, true, listener, screenType, showLoader, nextActionData)
}
