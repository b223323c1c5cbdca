/*
 * Robolectric tests cover a returning user, registered and with accounts linked, who pays from the
 * linked-account sheet. Helpers call the core directly through a callback wrapper that fails the
 * test on any refusal. link binds further accounts, and linked reads each account's accRef, UPI ID
 * and mbeba flag in one string. paySheet starts registerAndPay and returns the sheet's texts, and
 * each test then taps rows and buttons. It checks both what the host received and what the core
 * recorded. A finished flow clears the library's config, so a second payment needs a freshly built
 * host.
 */
package com.payu.upiboltui

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.FetchAccountsIInResponse
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.view.bottomSheetFragments.BankSelectionSheet
import com.payu.upiboltui.view.bottomSheetFragments.ChooseBankSheet
import com.payu.upiboltui.view.fragments.UpiSetupFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A returning user (device bound, accounts linked) pays from the linked-account sheet (issue 7). */
class RepeatPayTest : UiTest() {

    /** Calls the core and returns its answer's result (a refusal fails the test). */
    private fun core(call: (PayUUPIBoltCallBack) -> Unit): Any? {
        // Only the last success is kept; the !! fails the test when the core never answered.
        var last: PayUUPIBoltResponse? = null
        call(object : PayUUPIBoltCallBack {
            override fun onPayUSuccess(response: PayUUPIBoltResponse) { last = response }
            override fun onPayUFailure(response: PayUUPIBoltResponse) = error("core refused: $response")
        })
        idle()
        return last!!.result
    }

    /** Links the host number's account [accRef] at the bank [iin] under [vpa] ("" links it without a UPI ID). */
    private fun link(iin: String, accRef: String, vpa: String) {
        // Looks up the account by accRef among those the core returns for this IIN; first() fails
        // the test if none matches.
        val account = (core { PayUUPIBoltUI.coreInstance!!.fetchAccountsWithIin(iin, "", null, null, false, null, it) }
            as FetchAccountsIInResponse).accounts!!.first { it.bankAccounts.accRefNumber == accRef }.bankAccounts
        // An empty vpa links the account without a UPI ID through addAccount, while any other
        // value links it under that ID through setVPA.
        core { if (vpa.isEmpty()) PayUUPIBoltUI.coreInstance!!.addAccount(account, it) else PayUUPIBoltUI.coreInstance!!.setVPA(vpa, account, it) }
    }

    /** The core's linked accounts as "accRef vpa mbeba". */
    @Suppress("UNCHECKED_CAST")
    private fun linked() = (core { PayUUPIBoltUI.coreInstance!!.fetchLinkedAccounts(it) } as List<PayUCustomerBankAccounts>)
        .map { "${it.bankAccounts.accRefNumber} ${it.bankAccounts.vpa} ${it.bankAccounts.mbeba}" }

    /** The host calls registerAndPay; the linked-account sheet shows. */
    private fun paySheet(amount: String, txnId: String): List<String> {
        host.pay(amount, txnId)
        // Three seconds lets the core return the linked accounts before the sheet is read.
        idle(3000)
        return texts(screen<ChooseBankSheet>())
    }

    @Test
    fun secondPayPaysFromTheLinkedAccountAndTheCoreRecordsIt() {
        registerWithAccount()
        val sheet = paySheet("10", "txn-r1")
        assertTrue(sheet.toString(), sheet.containsAll(listOf("Paying to Example merchant", "1 account(s) found",
            "HDFC Bank - **4321", "UPI ID: shopper@upicore")))
        tap("Continue to pay ₹10", 2500)
        // The extra wait gives the flow time to finish before the host's results are read.
        idle(6000)
        assertEquals(listOf("onPayUSuccess type=124 code=0 message=Transaction status result=" +
            "{\"txnId\":\"txn-r1\",\"amount\":\"10\",\"status\":\"success\"}"), host.results)
        val today = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        @Suppress("UNCHECKED_CAST")
        val history = core { PayUUPIBoltUI.coreInstance!!.fetchTransactionHistory(today, today, it) } as List<PayUTransactionHistory>
        // The core records the debit account masked to its last four digits, with status S.
        assertEquals(listOf("txn-r1 10 S XXXXXXXX4321 shopper@upicore"),
            history.map { "${it.tranid} ${it.amount} ${it.status} ${it.debitAccount} ${it.debitVpa}" })
    }

    /** An amount of 1000 or more is labelled, sent and checked as a number; the core's refusal reaches the host. */
    @Test
    fun aRefusedPaymentReachesTheHostAsFailure() {
        registerWithAccount()
        paySheet("30000", "txn-r2")
        // The label groups thousands: 30000 shows as ₹30,000.
        tap("Continue to pay ₹30,000", 2500)
        idle(6000)
        assertEquals(listOf("onPayUFailure type=124 code=1 message=Insufficient balance result=null"), host.results)
    }

    /** No UPI ID: "Set UPI ID" sets one; PIN not set: "Set UPI PIN" opens the PIN sheet; then each row offers to pay. */
    @Test
    fun eachRowsButtonDoesWhatItsStateSays() {
        registerWithAccount()
        // One account is linked without a UPI ID and one under shopper.sbi, so the sheet lists
        // three accounts in different states.
        link("607152", "HDFC0002", "")
        link("508548", "SBIN0001", "shopper.sbi")
        val sheet = paySheet("10", "txn-r3")
        assertTrue(sheet.toString(), sheet.containsAll(listOf("3 account(s) found", "HDFC Bank - **8765",
            "State Bank of India - **0293", "UPI ID: shopper.sbi@upicore")))
        tap("HDFC Bank - **8765", 2500)
        tap("Set UPI ID", 2500)
        // The second field of the linked string is the UPI ID the core assigned automatically.
        val vpa = linked().first { it.startsWith("HDFC0002") }.split(" ")[1]
        assertTrue(vpa, vpa.startsWith("9876543210-"))
        assertTrue(texts(screen<ChooseBankSheet>()).contains("UPI ID: $vpa"))
        // Once the row has a UPI ID its button turns into the pay button.
        tap("HDFC Bank - **8765", 2500)
        assertTrue(texts(screen<ChooseBankSheet>()).contains("Continue to pay ₹10"))

        tap("State Bank of India - **0293", 2500)
        tap("Set UPI PIN", 2500)
        enterCard("608001", "0330")
        // Setting the PIN turns the account's mbeba from N to Y.
        assertEquals("SBIN0001 shopper.sbi@upicore Y", linked().first { it.startsWith("SBIN0001") })
        tap("State Bank of India - **0293", 2500)
        tap("Continue to pay ₹10", 2500)
        idle(6000)
        assertTrue(host.results.toString(), host.results.single().startsWith("onPayUSuccess type=124 code=0"))
    }

    @Test
    fun addOtherAccountLinksAFurtherAccountThatTheNextPayLists() {
        registerWithAccount()
        paySheet("10", "txn-r4")
        tap("Add bank account", 2500)
        screen<BankSelectionSheet>()
        tap("State Bank of India", 2500)
        assertTrue(texts(screen<UpiSetupFragment>()).contains("State Bank of India account **0293 has been linked"))
        tap("Set UPI ID", 2500)
        tap("Continue", 2500)
        enterCard("608001", "0330")
        tap("Continue to pay ₹10", 2500)
        idle(6000)
        assertTrue(host.results.toString(), host.results.single().startsWith("onPayUSuccess type=124 code=0"))
        // A result clears the library's config: the host's next checkout starts it again (getInstance in onCreate).
        host = org.robolectric.Robolectric.buildActivity(host.javaClass).setup().get()
        val sheet = paySheet("20", "txn-r5")
        // The account added in the first flow is now listed beside the registered one.
        assertTrue(sheet.toString(), sheet.containsAll(listOf("2 account(s) found", "HDFC Bank - **4321", "State Bank of India - **0293")))
    }
}
