/*
 * Shows one transaction history entry in a bottom sheet. newInstance stores the entry in the
 * arguments bundle, onCreate reads it back into transactionHistory, and populateViews fills the
 * account, VPA, amount, date, id and status views. populateViews also wires the copy icon to
 * CopyTransactionIdAction and the raise-dispute link to RaiseDisputeAction. It runs from both
 * onViewCreated and getInflatedView, so the order is newInstance, then onCreate, then either view
 * callback.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.utils.ClickableLinkSpan
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.utils.maskLastFour
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

internal class TransactionDetailsFragment : UpiBoltBottomSheetFragment() {

    /**
     * Stays null until onCreate reads the arguments, and also when no entry was stored under the
     * DATA key.
     */
    var transactionHistory: PayUTransactionHistory? = null

    companion object {
        fun newInstance(transaction: PayUTransactionHistory): TransactionDetailsFragment {
            return TransactionDetailsFragment().apply {
                arguments = Bundle().apply { putParcelable(PayUUPIBoltUiConstant.DATA, transaction) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            transactionHistory = getParcelable(PayUUPIBoltUiConstant.DATA)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateViews(view)
    }

    override fun getInflatedView(view: View,roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view,roundedCornerBottomSheet)
        populateViews(view)
    }

    fun populateViews(view: View) {
        val context = view.context
        // Non-null cast, so a transaction must have been passed through newInstance and read in
        // onCreate before any view is populated.
        val history = transactionHistory as PayUTransactionHistory
        view.findViewById<ConstraintLayout>(R.id.account_details).apply {
            background = null
            ButtonHandler(
                view = view,
                headerString = context.getString(R.string.transaction_details),
                bottomSheet = this@TransactionDetailsFragment,
                listener = sheetData?.upiBoltListener,
            )
            view.findViewById<ConstraintLayout>(R.id.btHeader).background = ContextCompat.getDrawable(
                context,
                R.drawable.payu_rounded_corner_flat_f9fafe
            )

            // Filled only when a debit account exists, as the bank name followed by the account
            // run through maskLastFour; otherwise the text is null.
            findViewById<TextView>(R.id.tvBankNumber).text = history.debitAccount?.let {
                "${history.debitBankName} ${it.maskLastFour()}"
            }

            view.findViewById<TextView>(R.id.tvVpa).text = history.debitVpa
            view.findViewById<TextView>(R.id.tvTransactionBalance).text =
                context.getString(R.string.payu_rupees_symbol, UpiBoltUtils.formatAmount(history.amount))
            // A null dateTime leaves the date view without text.
            view.findViewById<TextView>(R.id.tvTransactionDate).text =
                history.dateTime?.let { UpiBoltUtils.formatRelativeDate(context, it) }
            view.findViewById<TextView>(R.id.tvTransactionId).apply {
                text = history.tranid
                // The click goes on the copy icon, not on the id text; the action then copies this
                // TextView's text.
                ViewClickUtils.setClickListener(CopyTransactionIdAction(this@TransactionDetailsFragment,context,this), view.findViewById<ImageView>(R.id.copy_img))
            }
            // "C"/"S" show the success icon (as in the history list), "P" the error icon, and any
            // other status, null included, the failure icon.
            findViewById<ImageView>(R.id.ivStatus).setImageResource(
                if (history.status == "C" || history.status == "S") R.drawable.payu_transaction_success else if (history.status == "P") R.drawable.payu_mobile_error_icon else R.drawable.payu_transaction_failure
            )
            val text = context.getString(R.string.payu_raise_dispute_text)
            val ctaText = context.getString(R.string.raise_dispute)
            val tvRaiseDispute = view.findViewById<TextView>(R.id.tvRaiseDisputeInfo)
            val spannableString = SpannableString(text)
            // For a text of "Having issues? Raise dispute" and a CTA of "Raise dispute",
            // startIndex is 15 and endIndex 28, so only those 13 characters become clickable.
            val startIndex = spannableString.toString().indexOf(ctaText)
            val endIndex = startIndex + ctaText.length
            // The span is set on a copy, leaving spannableString itself unchanged.
            val disputeLinkText = SpannableString(spannableString)
            disputeLinkText.setSpan(
                ClickableLinkSpan(RaiseDisputeAction(this@TransactionDetailsFragment,history), context),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvRaiseDispute.text = disputeLinkText
            // LinkMovementMethod lets taps reach the ClickableLinkSpan, and the transparent
            // highlight hides the tint a tapped span would otherwise show.
            tvRaiseDispute.movementMethod = LinkMovementMethod.getInstance()
            tvRaiseDispute.setHighlightColor(Color.TRANSPARENT)
            tvRaiseDispute.findViewById<TextView>(R.id.tvRaiseDisputeInfo).isEnabled = true
        }
    }
}
