/*
 * Collects a six-digit card number and an expiry date, checks both when the setup button is
 * tapped, and hands them to the submit action. setup must run first: it stores the context and
 * root view, finds both fields, attaches the two watchers, and wires the button. The watchers keep
 * cardNumber as digits only and reformat the text as it is typed. They then call
 * completeExpiryEntry to hide the keyboard once the expiry is complete. validateExpiry turns the
 * typed expiry into month/full year, or null when it cannot be used.
 */
package com.payu.upiboltui.view.handler

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.listeners.InputWatcher
import com.payu.upiboltui.listeners.PayUUPIBoltOnClickListener
import com.payu.upiboltui.utils.hideKeyboard
import com.payu.upiboltui.utils.setClickListener
import com.payu.upiboltui.view.bottomSheetFragments.BankAccountSetupSheet
import com.payu.upiboltui.view.bottomSheetFragments.MpinSubmitAction
import java.util.Calendar
import java.util.Date

class CardSetupHandler : InputWatcher {

    var cardNumberInput: EditText? = null
    var expiryInput: EditText? = null
    /**
     * CardNumberWatcher writes the digits here on every edit, even past six, so the click check
     * below catches any length other than 6.
     */
    var cardNumber: String = ""
    var cardNumberError: TextView? = null
    var expiryError: TextView? = null
    var setupButton: ConstraintLayout? = null
    var payButton: TextView? = null
    var headerSubtext: TextView? = null
    var progressBar: ProgressBar? = null
    var context: Context? = null
    var rootView: View? = null
    /**
     * Each watcher removes and re-adds itself through these fields while it rewrites the text, so
     * these exact instances must be the ones attached in setup.
     */
    val expiryWatcher = ExpiryDateWatcher(this)
    val cardNumberWatcher = CardNumberWatcher(this)

    companion object {
        // Clears focus and hides the keyboard once the full expiry is entered; returns whether the keyboard was hidden
        fun completeExpiryEntry(handler: CardSetupHandler): Boolean {
            val expiryField = handler.expiryInput
            val currentText = expiryField?.text
            // Seven characters is a full "MM/YYYY": "052028" is shown as "05/2028". Before setup,
            // context and rootView are null and this returns false, so the card watcher moves
            // focus to the expiry field instead.
            if (expiryField != null && currentText != null && currentText.length == 7) {
                expiryField.clearFocus()
                val context = handler.context
                val rootView = handler.rootView
                if (context != null && rootView != null) {
                    hideKeyboard(context, rootView)
                    return true
                }
            }
            return false
        }

        // Returns the expiry as "month/full year" when its month is 1 to 12 and it is not in the
        // past, otherwise null
        fun validateExpiry(etInput: String?): String? {
            if (etInput == null || etInput.isEmpty()) {
                return null
            }

            val calendar = Calendar.getInstance()
            calendar.time = Date()
            // Calendar.MONTH counts from zero, so one is added to compare with the typed 1 to 12.
            val month = calendar.get(Calendar.MONTH) + 1
            val year = calendar.get(Calendar.YEAR)
            try {
                // A missing slash makes date[1] throw, and non-digits make toInt throw; the catch
                // turns both into null.
                val date = etInput.split("/")
                val monthEntered = date[0].toInt()
                if (monthEntered == 0 || monthEntered > 12) {
                    return null
                }
                // Years of two to four characters pass; an empty year such as "05/" gives "" from
                // expandYear, and its toInt throws.
                if (date[1].length > 4) {
                    return null
                } else if (date[1].length == 1) {
                    return null
                }
                val yearEntered = expandYear(date[1]).toInt()

                // && binds tighter than ||. In June 2025, "05/25" is rejected, while "06/25"
                // passes as the current month.
                if (yearEntered < year || monthEntered < month && yearEntered == year) {
                    return null
                }

                // The month loses any leading zero: "05/2028" gives "5/2028".
                return "$monthEntered/$yearEntered"
            } catch (e: Exception) {
                return null
            }
        }

        fun expandYear(year: String): String {
            return when (year.length) {
                // "28" becomes "2028" and "028" becomes "2028"; any other length is returned
                // unchanged.
                2 -> "20$year"
                3 -> "2$year"
                else -> year
            }
        }
    }

    fun setup(
        view: View,
        context: Context,
        bottomSheet: BankAccountSetupSheet,
        payUUPIBoltOnClickListener: PayUUPIBoltOnClickListener?,
        onSetupClick: MpinSubmitAction,
    ) {
        this.context = context
        rootView = view
        // Both layouts hold children with the same ids, so each lookup is scoped to its own
        // layout.
        val cardNumberLayout = view.findViewById<ConstraintLayout>(R.id.layoutCard)
        val expiryLayout = view.findViewById<ConstraintLayout>(R.id.layoutExpiry)
        cardNumberInput = cardNumberLayout?.findViewById(R.id.etSetMPinInput)
        cardNumberInput?.hint = PayUUPIBoltUiConstant.PAYU_CARD_HINT
        cardNumberInput?.addTextChangedListener(cardNumberWatcher)
        expiryInput = expiryLayout?.findViewById(R.id.etSetMPinInput)
        expiryInput?.hint = PayUUPIBoltUiConstant.PAYU_EXPIRY_HINT
        expiryInput?.addTextChangedListener(expiryWatcher)
        val cardSubtitle = cardNumberLayout?.findViewById<TextView>(R.id.tvSetMPinItemHeader)
        val expirySubtitle = expiryLayout?.findViewById<TextView>(R.id.tvSetMPinItemHeader)
        setupButton = view.findViewById(R.id.btnUpiSetup)
        payButton = view.findViewById(R.id.payuButton)
        progressBar = view.findViewById(R.id.cpbProgressBarBtn)
        cardNumberError =
            cardNumberLayout?.findViewById<TextView>(R.id.tvErrorTextUPISetup)
        expiryError = expiryLayout?.findViewById<TextView>(R.id.tvErrorTextUPISetup)
        headerSubtext = view.findViewById(R.id.tvHeaderSubtext)
        setupButton?.background =
            ContextCompat.getDrawable(context, R.drawable.payu_rounded_corner_grey)
        payButton?.text = context.getString(R.string.proceed)
        expirySubtitle?.text = context.getString(R.string.payu_expiry)
        cardSubtitle?.text = context.getString(R.string.payu_your_debit_card_s_last_6_digits)
        ButtonHandler(
            view,
            context.getString(R.string.payu_set_mpin_header),
            bottomSheet,
            payUUPIBoltOnClickListener
        )
        setupButton?.let { sButton ->
            setClickListener(
                {
                    // Old errors are cleared first. The card is checked before the expiry, so at
                    // most one error shows per tap.
                    cardNumberError?.visibility = View.GONE
                    expiryError?.visibility = View.GONE
                    val validExpiry = validateExpiry(expiryInput?.text?.toString())
                    if (cardNumber.length != 6) {
                        cardNumberError?.visibility = View.VISIBLE
                        cardNumberError?.text = context.getString(
                            if (cardNumber.isEmpty()) R.string.payu_empty_card_number_error else R.string.payu_invalid_card_number
                        )
                    } else if (validExpiry.isNullOrEmpty()) {
                        expiryError?.visibility = View.VISIBLE
                        expiryError?.text =
                            context.getString(R.string.payu_invalid_card_expiry_error)
                    } else {
                        // The button is disabled and shows a loader before the action runs;
                        // nothing here restores it.
                        payButton?.text = ""
                        setupButton?.isClickable = false
                        progressBar?.visibility = View.VISIBLE
                        onSetupClick.invoke(cardNumber, validExpiry)
                    }
                },
                sButton
            )
        }
        headerSubtext?.text =
            context.getString(R.string.payu_set_mpin_sub_header)
        headerSubtext?.visibility = View.VISIBLE
    }

    override fun onInputReceived(input: String, etId: Int) {
        // Both fields share this id, so matching input always goes to the expiry field, and
        // setText runs it through expiryWatcher.
        if (etId == R.id.etSetMPinInput) {
            expiryInput?.setText(input)
        }
    }

}
