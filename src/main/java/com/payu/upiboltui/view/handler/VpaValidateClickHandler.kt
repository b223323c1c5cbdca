/*
 * Validates the typed VPA when the pay button is tapped. An invalid value shows an error through
 * MessageHandler; a valid one clears the button label, shows the spinner, makes the button
 * unclickable and passes the VPA to onPayClick.
 */
package com.payu.upiboltui.view.handler

import android.view.View
import android.widget.EditText
import com.payu.upiboltui.R
import com.payu.upiboltui.view.bottomSheetFragments.VpaConfirmAction

internal class VpaValidateClickHandler(
    private val upiInput: EditText?,
    private val controller: MessageHandler,
    private val rootView: View,
    private val onPayClick: VpaConfirmAction
) : () -> Unit {
    override fun invoke() {
        val vpa = upiInput?.text?.toString()
        // A missing input view gives a null vpa and the empty-VPA error; empty text still reaches
        // the check below and gets the invalid-VPA error.
        if (vpa != null) {
            // A VPA must not be a plain number and must use 2-256 allowed characters
            val isValidVpa = if (vpa.isEmpty() || Regex("-?[0-9]+(\\.[0-9]+)?").matches(vpa)) {
                false
            } else {
                // Examples: "12345", "-7" and "1.5" are numbers and fail; "ab" passes; "a" is too
                // short; "ab_c" fails on the underscore.
                Regex("^[0-9A-Za-z.-]{2,256}$").matches(vpa)
            }
            if (!isValidVpa) {
                controller.showError(rootView.context.getString(R.string.payu_invalid_vpa_error))
            } else {
                controller.payuButton.run {
                    text = ""
                    controller.progressBarBtn.visibility = View.VISIBLE
                    isClickable = false
                }
                onPayClick(vpa)
            }
        } else {
            controller.showError(rootView.context.getString(R.string.payu_empty_vpa_error))
        }
    }
}
