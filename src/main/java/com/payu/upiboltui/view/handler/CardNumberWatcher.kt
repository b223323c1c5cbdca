package com.payu.upiboltui.view.handler

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.payu.upiboltui.R

/**
 * Formats card numbers as "XX XXXX", keeping only digits and adding the space automatically.
 * Shows an error when the input is too long and moves focus on once all digits are entered.
 */
class CardNumberWatcher(val handler: CardSetupHandler) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // Any earlier error is hidden on every edit, so it shows only until the field next
        // changes.
        handler.cardNumberError?.visibility = View.GONE
        s?.let {
            val originalText = it.toString()
            // Strips every non-digit, including the space this watcher inserts, so reformatting
            // always starts from bare digits.
            val digitsOnly = originalText.replace("\\D".toRegex(), "")
            // Stored before the length check, so it holds all typed digits even when there are
            // more than six.
            handler.cardNumber = digitsOnly

            // At most six digits are formatted, e.g. "123456" becomes "12 3456" (seven
            // characters).
            if (digitsOnly.length <= 6) {
                val formatted = StringBuilder()
                // Append first two digits (or all if less than two)
                if (digitsOnly.length > 1) {
                    formatted.append(digitsOnly, 0, 2)
                } else {
                    formatted.append(digitsOnly)
                }
                // Insert space after first two digits (after user enters 3rd digit)
                if (digitsOnly.length >= 3) {
                    formatted.append(" ")
                }
                // Append remaining digits (from 3rd onwards)
                if (digitsOnly.length > 2) {
                    formatted.append(digitsOnly.substring(2))
                }
                // The listener is detached while the text is rewritten; otherwise setText would
                // call afterTextChanged again and recurse.
                handler.cardNumberInput?.removeTextChangedListener(handler.cardNumberWatcher)

                it.replace(0, it.length, formatted.toString())
                handler.cardNumberInput?.setText(formatted.toString())

                // Move cursor to the end (after the space too, which is inside the text)
                val cursorPos = formatted.length
                handler.cardNumberInput?.setSelection(cursorPos)

                handler.cardNumberInput?.addTextChangedListener(handler.cardNumberWatcher)
            } else {
                // With more than six digits the text is left unformatted and only the field error
                // is set.
                handler.cardNumberInput?.error = handler.cardNumberInput?.context?.getString(R.string.payu_invalid_card_number)
            }
        }
        val cardInput = handler.cardNumberInput
        val currentText = cardInput?.text
        // Seven characters means all six digits plus the space, so focus moves on to the expiry
        // field.
        if (currentText != null && currentText.length == 7) {
            cardInput?.clearFocus()
            val expiryFilled = CardSetupHandler.completeExpiryEntry(handler)
            // Expiry gets focus unless it is already complete and the keyboard was hidden.
            if (!expiryFilled) handler.expiryInput?.requestFocus()
        }

    }
}
