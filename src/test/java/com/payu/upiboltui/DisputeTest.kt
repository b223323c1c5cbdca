/*
 * Robolectric tests of raising a dispute on a payment and listing disputes through the host's
 * management screens. paid() registers and pays ₹250 straight through the core so the history has
 * an entry; openQueryForm then walks history, details, the "Raise dispute" link, the dispute type
 * and the query text. disputes() reads the core's list back, so each test can check what was
 * actually sent. Screen rows are compared against the queryid and querydate the core returned.
 */
package com.payu.upiboltui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.model.ManagementScreenType
import com.payu.upiboltui.view.bottomSheetFragments.TransactionDetailSheet
import com.payu.upiboltui.view.bottomSheetFragments.TransactionDetailsFragment
import com.payu.upiboltui.view.fragments.HelpFragment
import com.payu.upiboltui.view.fragments.TransactionHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 9: raise a dispute on a payment from its details sheet; view the disputes and refresh one. */
class DisputeTest : UiTest() {
    /**
     * A fixed transaction id, so the dispute and its "Txn ID:" row can be matched to this payment.
     */
    private val txnId = "TXNDISPUTE0001"

    /**
     * The default answer ignores success, and any failure throws, so a refused core call fails the
     * test at once.
     */
    private fun callback(answer: (PayUUPIBoltResponse) -> Unit = {}) = object : PayUUPIBoltCallBack {
        override fun onPayUSuccess(response: PayUUPIBoltResponse) = answer(response)
        override fun onPayUFailure(response: PayUUPIBoltResponse) = error("core refused: $response")
    }

    /** Registers and pays ₹250 through the core, as an earlier checkout leaves it. */
    private fun paid() {
        val account = registerWithAccount()
        // The accounts from registerWithAccount are passed as accountDetail, so the payment uses
        // the linked account.
        PayUUPIBoltUI.coreInstance!!.pay(PayUUPIBoltPaymentParams("250.00", txnId, "Order", accountDetail = account.bankAccounts), callback())
        idle()
    }

    /** The disputes the core holds for this device. */
    @Suppress("UNCHECKED_CAST")
    private fun disputes(): List<PayUTransactionHistory> {
        var list: List<PayUTransactionHistory>? = null
        // The list is filled inside the callback; idle() lets it run, and the !! below throws if
        // it never did.
        PayUUPIBoltUI.coreInstance!!.fetchQueryList(callback { list = it.result as List<PayUTransactionHistory> })
        idle()
        return list!!
    }

    /** Opens the history, taps the payment, taps "Raise dispute" in its details, picks [type] and types [query]. */
    private fun openQueryForm(type: String, query: String) {
        host.manage(ManagementScreenType.TRANSACTIONHISTORY)
        idle(3000)
        // Moves past the click debounce so the row click is not dropped.
        passDebounce()
        screen<TransactionHistoryFragment>().rvTransactions.getChildAt(0).performClick()
        idle(500)
        // "Raise dispute" is a ClickableSpan inside this text, not a view of its own, so the test
        // finds the single span, checks its words and calls onClick itself.
        val link = screen<TransactionDetailsFragment>().requireView().findViewById<TextView>(R.id.tvRaiseDisputeInfo)
        val text = link.text as Spanned
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("Raise dispute", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        span.onClick(link)
        idle(500)
        assertEquals("Select dispute type", texts().first())
        tap(type)
        // The query is set directly on the EditText, after the type has been picked.
        screen<TransactionDetailSheet>().requireView().findViewById<EditText>(R.id.etQuery).setText(query)
    }

    @Test
    fun raisesADisputeOnThePaymentAndRefreshesItInTheDisputesList() {
        paid()
        openQueryForm("Duplicate payment", "Charged twice")
        assertTrue(texts().containsAll(listOf("₹250", "Charged twice", "Confirm")))
        tap("Confirm")

        // single() also asserts that exactly one dispute was sent.
        val dispute = disputes().single()
        assertEquals(txnId, dispute.tranid)
        // Picking "Duplicate payment" must send the reason code U013.
        assertEquals("U013", dispute.disputeRc)
        assertEquals(listOf("Dispute raised", "Your dispute has been raised. Ticket ID: ${dispute.queryid}", "OKAY"), texts())
        passDebounce()
        tap("OKAY")
        screen<TransactionHistoryFragment>()

        host.manage(ManagementScreenType.DISPUTE)
        idle(3000)
        // The list row shows the amount with two decimals, unlike the "₹250" on the form.
        val row = listOf("Issue with the payment of ₹250.00", "Pending", dispute.querydate, "Txn ID: $txnId",
            "Ticket ID: ${dispute.queryid}", "Refresh status")
        assertTrue(texts(screen<HelpFragment>()).containsAll(row))
        passDebounce()
        tap("Refresh status")
        // The row asked the core again and is back from its loading state with the core's status.
        assertTrue(texts(screen<HelpFragment>()).containsAll(row))
        assertEquals(View.GONE, screen<HelpFragment>().requireView().findViewById<View>(R.id.refreshProgressBar).visibility)
        // The whole flow reports nothing to the host.
        assertEquals(emptyList<String>(), host.results)
    }

    @Test
    fun anEmptyQueryIsNotSentAndTypingClearsItsError() {
        paid()
        // An empty query is submitted to check the form's own check.
        openQueryForm("Goods or services not provided", "")
        tap("Confirm")
        assertTrue(texts().containsAll(listOf("Please describe your issue", "Confirm")))
        // The error is shown and nothing reaches the core.
        assertEquals(0, disputes().size)

        screen<TransactionDetailSheet>().requireView().findViewById<EditText>(R.id.etQuery).setText("Not delivered")
        // Typing in the field clears the error.
        assertFalse(texts().contains("Please describe your issue"))
    }

    @Test
    fun aRaiseTheCoreRefusesShowsItsAlert() {
        paid()
        // A U005 dispute is raised straight through the core first, so the one from the form is
        // refused.
        PayUUPIBoltUI.coreInstance!!.raiseDispute(txnId, "U005", "Not credited", callback())
        idle()
        openQueryForm("Duplicate payment", "Charged twice")
        tap("Confirm")

        assertEquals(listOf("Alert", "A dispute is already open for this transaction", "Okay"), texts())
        passDebounce()
        tap("Okay")
        assertTrue(shown().last() is TransactionHistoryFragment)
        // Only the first dispute remains in the core.
        assertEquals(listOf("U005"), disputes().map { it.disputeRc })
    }

    @Test
    fun noDisputesShowNoConcernsRaised() {
        registerWithAccount()
        host.manage(ManagementScreenType.DISPUTE)
        idle(3000)
        assertTrue(texts(screen<HelpFragment>()).containsAll(listOf("No concerns raised", "You have not raised any query yet.")))
        // With no disputes the list view is hidden and the empty message shows instead.
        assertEquals(View.GONE, screen<HelpFragment>().requireView().findViewById<View>(R.id.rvQueries).visibility)
    }
}
