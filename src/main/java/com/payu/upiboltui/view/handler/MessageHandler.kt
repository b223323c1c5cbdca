/*
 * Drives the VPA entry form. bind finds the input, error text, button and progress bar, sets the
 * button label and the shown handle, attaches a text watcher and sends button taps to
 * VpaValidateClickHandler, which works on this object's views. showError puts the button back to
 * its label and makes it clickable. bind must run before showError, since the button and progress
 * bar are lateinit.
 */
package com.payu.upiboltui.view.handler

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.payu.upiboltui.R
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.bottomSheetFragments.VpaConfirmAction

class MessageHandler {
    @JvmField
    var errorText: TextView? = null
    /**
     * Reading this or payuButton before bind throws UninitializedPropertyAccessException.
     */
    lateinit var progressBarBtn: ProgressBar
    lateinit var payuButton: TextView
    /**
     * Kept so showError can restore the label after a tap cleared it.
     */
    var defaultButtonText: String? = null
    fun bind(view: View, payButtonText: String, onPayClick: VpaConfirmAction) {
        with(view) {
            val upiInput: EditText? = findViewById(R.id.etPhoneUPISetup)
            errorText = findViewById(R.id.tvErrorTextUPISetup)
            progressBarBtn = findViewById(R.id.cpbProgressBarBtn)
            // The error starts hidden on each bind.
            errorText?.visibility = View.GONE
            payuButton = findViewById(R.id.payuButton)
            val vpaTextView = findViewById<TextView>(R.id.tvUpiHandleUPISetup)
            payuButton.text = payButtonText
            defaultButtonText = payButtonText
            upiInput?.addTextChangedListener(HandlerHideOnTextChangeWatcher(this@MessageHandler))
            ViewClickUtils.setClickListener(
                VpaValidateClickHandler(
                    upiInput,
                    this@MessageHandler,
                    this,
                    onPayClick
                ), payuButton
            )
            // Shows the configured vpa value with an @ in front.
            vpaTextView.text = "@${UpiBoltConfigHolder.vpa}"
        }
    }

    fun showError(text: String) {
        errorText?.visibility = View.VISIBLE
        errorText?.text = text
        payuButton.text = defaultButtonText
        progressBarBtn.visibility = View.GONE
        // Undoes what VpaValidateClickHandler does on a valid entry: label back, spinner hidden,
        // button clickable.
        payuButton.isClickable = true
    }
}
