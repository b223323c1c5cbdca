package com.payu.upiboltui.view.handler

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.payu.upiboltui.R

/**
 * Formats expiry dates as "MM/YY", automatically inserting a slash as the user types.
 * Shows an error when the input is too long.
 */
class ExpiryDateWatcher(val handler: CardSetupHandler) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        handler.expiryError?.visibility = View.GONE
        s?.let {
            val originalText = it.toString()
            // Only slashes are removed, so any other characters stay and count toward the length.
            val withoutSlashes = originalText.replace("/", "")

            // Up to six characters are formatted, e.g. "1228" becomes "12/28" and "122028" becomes
            // "12/2028".
            if (withoutSlashes.length <= 6) {
                val formatted = StringBuilder()
                // Append first two digits (or all if less than two)
                if (withoutSlashes.length > 1) {
                    formatted.append(withoutSlashes, 0, 2)
                } else {
                    formatted.append(withoutSlashes)
                }
                // Insert / after first two digits (after user enters 3rd digit)
                if (withoutSlashes.length >= 3) {
                    formatted.append("/")
                }
                // Append remaining digits (from 3rd onwards)
                if (withoutSlashes.length > 2) {
                    formatted.append(withoutSlashes.substring(2))
                }
                // Detached during the rewrite so setText does not call this watcher again.
                handler.expiryInput?.removeTextChangedListener(handler.expiryWatcher)

                it.replace(0, it.length, formatted.toString())
                handler.expiryInput?.setText(formatted.toString())

                // Move cursor to the end (after the slash too, which is inside the text)
                val cursorPos = formatted.length
                handler.expiryInput?.setSelection(cursorPos)

                handler.expiryInput?.addTextChangedListener(handler.expiryWatcher)
            } else {
                // Beyond six characters the text stays as typed and only the field error is set.
                handler.expiryInput?.error = handler.expiryInput?.context?.getString(R.string.payu_invalid_expiry)
            }
        }
        // Runs on every edit; it acts only once the text reaches seven characters ("MM/YYYY").
        CardSetupHandler.completeExpiryEntry(handler)
    }
}
