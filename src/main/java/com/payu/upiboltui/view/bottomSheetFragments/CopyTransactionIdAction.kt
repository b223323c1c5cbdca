/*
 * Copies a transaction id from the details sheet to the clipboard: each invocation logs a CTA
 * analytics event, copies the TextView's text and then shows a short confirmation toast.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.NetworkUtils
import com.payu.upiboltui.utils.UpiBoltUtils

internal class CopyTransactionIdAction(
    private val owner: TransactionDetailsFragment,
    private val context: Context,
    private val textView: TextView
): () -> Unit {
    override fun invoke() {
        UpiBoltUtils.logAnalyticsEvent(
            context = owner.requireContext(),
            eventKey = "boltCTAClicked",
            eventData = "CopyImage",
            eventType = AnalyticsUtils.EventType.Info,
        )
        // The text is read at click time, so whatever the view shows then is copied, not a value
        // fixed at construction.
        NetworkUtils.copyToClipboard(context, textView.text.toString())
        Toast.makeText(
            context,
            context.getString(R.string.copied),
            Toast.LENGTH_SHORT
        ).show()
    }
}
