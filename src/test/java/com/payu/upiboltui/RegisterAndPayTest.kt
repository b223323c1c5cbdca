/*
 * Robolectric tests walk an unregistered user through registerAndPay, from the welcome sheet to
 * payment, and check what the host receives. A test drives the screens by tapping visible texts.
 * It then checks the result strings the host recorded and queries the core through a callback
 * helper for the state it kept. The helpers share an order: toPinSheet leaves the PIN sheet open
 * for setPin and pinField to fill. reopenHost resets the library and builds a new host activity,
 * because a finished flow leaves no config for the next call. Failure cases check the exact
 * failure text and that no screen or PIN change is left behind.
 */
package com.payu.upiboltui

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.EditText
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUAccountDetail
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.view.bottomSheetFragments.BankAccountSetupSheet
import com.payu.upiboltui.view.bottomSheetFragments.BankSelectionSheet
import com.payu.upiboltui.view.bottomSheetFragments.MobileVerifiedSheet
import com.payu.upiboltui.view.bottomSheetFragments.SimSelectionFragment
import com.payu.upiboltui.view.bottomSheetFragments.VpaSetupFragment
import com.payu.upiboltui.example.ExampleHostActivity
import com.payu.upiboltui.view.fragments.UpiSetupFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Issue 6: a user this device has never registered calls registerAndPay and goes through every screen. */
class RegisterAndPayTest : UiTest() {

    /**
     * The card and expiry fields reuse one inner input id, etSetMPinInput, so each is found
     * through its container layout first.
     */
    private fun pinField(id: Int) = screen<BankAccountSetupSheet>().requireView().findViewById<View>(id)
        .findViewById<EditText>(R.id.etSetMPinInput)

    /** Types one key at a time, as the keyboard does. */
    private fun EditText.type(keys: String) = keys.forEach { append(it.toString()); idle() }

    /** What the core answers to [call]. */
    private fun core(call: (PayUUPIBoltCallBack) -> Unit): PayUUPIBoltResponse {
        // Both outcomes are kept; the !! fails the test if the core answered neither within the
        // idle.
        var answer: PayUUPIBoltResponse? = null
        call(object : PayUUPIBoltCallBack {
            override fun onPayUSuccess(response: PayUUPIBoltResponse) { answer = response }
            override fun onPayUFailure(response: PayUUPIBoltResponse) { answer = response }
        })
        idle()
        return answer!!
    }

    /** From registerAndPay to the UPI PIN sheet of the host number's first HDFC account. */
    private fun toPinSheet(amount: String, txnId: String) {
        // Each step waits before the next tap so the following sheet has opened.
        host.pay(amount, txnId)
        idle(1000)
        tap("Set up UPI", 1500)
        screen<MobileVerifiedSheet>()
        tap("Continue", 1500)
        // drop(1) skips the sheet's first text; the next three must be these banks in this order.
        assertEquals(listOf("Axis Bank", "HDFC Bank", "ICICI Bank"), texts(screen<BankSelectionSheet>()).drop(1).take(3))
        tap("HDFC Bank", 1500)
        tap("Set UPI ID", 1500)
        tap("Continue", 1500)
        tap("Continue", 1500)
        screen<BankAccountSetupSheet>()
    }

    /** A finished flow leaves the library without a config: the host opens its checkout anew. */
    private fun reopenHost() {
        PayUUPIBoltUI.reset(app)
        // setup() takes the new activity through create, start and resume, as a fresh checkout
        // would.
        host = org.robolectric.Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
    }

    private fun setPin(card: String, expiry: String) {
        // Card digits go in first, then expiry as MMYY, each typed one key at a time so the
        // field's per-key handling runs.
        pinField(R.id.layoutCard).type(card)
        pinField(R.id.layoutExpiry).type(expiry)
        tap("Proceed", 1500)
    }

    @Test
    fun newUserRegistersSetsUpiIdAndPinAndPays() {
        toPinSheet("10.00", "txn-new-1")
        // 9876543210@upicore is taken, so the automatic UPI ID takes the next suffix.
        assertEquals("UPI ID: 9876543210-1@upicore", texts(screen<UpiSetupFragment>()).first { it.startsWith("UPI ID") })
        setPin("412345", "1229")
        tap("Continue", 1500)
        // Once the PIN is set the setup screen reports it, and the pay button becomes available.
        assertTrue(texts().contains("UPI PIN already set"))
        tap("Continue to pay ₹10", 1500)

        assertEquals(listOf("onPayUSuccess type=124 code=0 message=Transaction status result=" +
            "{\"txnId\":\"txn-new-1\",\"amount\":\"10\",\"status\":\"success\"}"), host.results)
        // Today's date in the default locale is both ends of the range, so only today's
        // transactions come back.
        val today = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        val paid = core { PayUUPIBoltUI.coreInstance!!.fetchTransactionHistory(today, today, it) }.result as List<*>
        // The core must hold exactly this one payment, with the amount stored as "10".
        assertEquals(listOf("txn-new-1" to "10"), paid.map { (it as PayUTransactionHistory).tranid to it.amount })
    }

    @Test
    fun invalidConfigOrParamsFailWith124AndTheReason() {
        // Each of the three calls is invalid in its own way: the amount is over the limit, the
        // transaction id is empty, and then the phone number is too short.
        host.pay("100000.01", "txn-big")
        host.pay("10.00", "")
        host.config.setPhone("12345")
        host.pay("10.00", "txn-phone")
        idle()
        // One failure arrives per call, in call order, each naming its reason.
        assertEquals(listOf(
            "onPayUFailure type=124 code=1 message=Amount cannot be greater than 100,000 result=null",
            "onPayUFailure type=124 code=1 message=Mandatory param missing unqTxnId result=null",
            "onPayUFailure type=124 code=1 message=Mandatory param missing mobilenumber result=null"
        ), host.results)
        // An invalid call opens no screen.
        assertTrue(shown().isEmpty())
    }

    @Test
    fun refusedPermissionsFailWith106AndTheThirdAskOpensSettings() {
        // Denied permissions make the welcome sheet's "Set up UPI" ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS)
        repeat(2) { attempt ->
            host.pay("10.00", "txn-perm-$attempt")
            idle(1000)
            // The welcome sheet names the permissions; "Set up UPI" asks for them.
            tap("Set up UPI", 1500)
            val request = shadowOf(host).lastRequestedPermission
            // Answers the runtime request by denying every permission it asked for.
            host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            idle(1000)
            assertEquals("onPayUFailure type=124 code=106 message=SMS and Phone permission not granted result=null",
                host.results.single())
            // Each attempt gets a fresh library and host, so results.single() sees only that
            // attempt's failure.
            reopenHost()
        }
        host.pay("10.00", "txn-perm-3")
        idle(1000)
        tap("Set up UPI", 1500)
        // On the third attempt the flow opens the app's system settings page instead of asking
        // again.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).nextStartedActivity.action)
    }

    @Test
    fun noActiveSimFailsWith107() {
        // sims() with no numbers leaves the device without an active SIM.
        sims()
        host.pay("10.00", "txn-nosim")
        idle(1000)
        tap("Set up UPI", 1500)
        assertEquals("onPayUFailure type=124 code=107 message=No active sim found in device result=null", host.results.last())
    }

    @Test
    fun fiveTakenUpiIdsOpenTheManualSheetWhichChecksTheId() {
        host.pay("10.00", "txn-manual")
        idle(1000)
        tap("Set up UPI", 1500)
        tap("Continue", 1500)
        tap("HDFC Bank", 1500)
        // Other accounts of this number already hold -1 to -4 (the base ID is taken in the core's data).
        val core = PayUUPIBoltUI.coreInstance!!
        // Links four other accounts under the suffixes -1 to -4, so every automatic candidate is
        // already taken.
        listOf("HDFC0002", "SBIN0001", "ICIC9001", "KKBK9001").forEachIndexed { i, ref ->
            core { core.setVPA("9876543210-${i + 1}", PayUAccountDetail("", "", "N", "", ref, ""), it) }
        }
        tap("Set UPI ID", 1500)
        val sheet = screen<VpaSetupFragment>()
        val input = sheet.requireView().findViewById<EditText>(R.id.etPhoneUPISetup)
        // A bare "98765" is rejected and the sheet stays open with the error.
        input.setText("98765")
        passDebounce()
        tap(R.id.payuButton)
        assertTrue(texts(sheet).contains("Please enter a valid UPI ID"))
        input.setText("shopper.new")
        passDebounce()
        tap(R.id.payuButton)
        idle(1000)
        assertTrue(texts(screen<UpiSetupFragment>()).contains("UPI ID: shopper.new@upicore"))
        // Once the ID is accepted the manual sheet closes and the setup screen shows the new ID.
        assertTrue(shown().none { it is VpaSetupFragment })
    }

    @Test
    fun backOnTheSetupScreenRightAfterTheBankListLoadsEndsInOnPayUCancel() {
        host.pay("10.00", "txn-back")
        idle(1000)
        tap("Set up UPI", 1500)
        tap("Continue", 1500)
        // The core has no Axis Bank account for this number, so the screen offers "Change bank".
        tap("Axis Bank", 1500)
        // A zero wait makes these taps and the back press land right after the bank list loads,
        // before the screens settle.
        tap("Change bank", 0)
        tap(R.id.ivClose, 0)
        host.onBackPressedDispatcher.onBackPressed()
        idle(1500)
        // Backing out before any payment starts ends in a cancel with isTxnInitiated=false.
        assertEquals(listOf("onPayUCancel isTxnInitiated=false"), host.results)
    }

    @Test
    fun twoSimsAskWhichOneToVerify() {
        // The second slot's SIM comes first: the sheet lists them by slot.
        sims(ExampleHostActivity.PHONE, "9123456780")
        // The reversed list puts the second number first, as in the comment above.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(
            app.getSystemService(SubscriptionManager::class.java).activeSubscriptionInfoList.reversed())
        host.pay("10.00", "txn-sims")
        idle(1000)
        tap("Set up UPI", 1500)
        screen<SimSelectionFragment>()
        // Proceed without choosing a SIM leaves the selection sheet open.
        tap("Proceed", 1500)
        screen<SimSelectionFragment>()
        passDebounce()
        // rb_sim2 picks 9123456780, the number the verified sheet and the core then report.
        tap(R.id.rb_sim2)
        tap("Proceed", 1500)
        assertTrue(texts(screen<MobileVerifiedSheet>()).contains("Your mobile number +919123456780 has been verified"))
        assertEquals("9123456780", PayUUPIBoltUI.coreInstance!!.registeredMobile)
    }

    @Test
    fun emptyCardOrPastExpiryShowsTheErrorAndSetsNoPin() {
        toPinSheet("10.00", "txn-pin")
        // An empty card field fails first, before expiry is looked at.
        tap("Proceed", 1500)
        assertTrue(texts(screen<BankAccountSetupSheet>()).contains("Please enter your card number"))
        setPin("41234", "1329")
        assertTrue(texts(screen<BankAccountSetupSheet>()).contains("Invalid card number"))
        // The extra digit makes the card number acceptable, so the error moves on to the expiry,
        // 1329, whose month is 13.
        pinField(R.id.layoutCard).type("5")
        tap("Proceed", 1500)
        assertTrue(texts(screen<BankAccountSetupSheet>()).contains("Please enter a valid expiry date"))
        pinField(R.id.layoutExpiry).setText("")
        // The field is cleared first so 0120 replaces the old expiry rather than adding to it; a
        // past date is refused the same way.
        pinField(R.id.layoutExpiry).type("0120")
        tap("Proceed", 1500)
        assertTrue(texts(screen<BankAccountSetupSheet>()).contains("Please enter a valid expiry date"))
        val linked = core { PayUUPIBoltUI.coreInstance!!.fetchLinkedAccounts(it) }.result as List<*>
        // The account's mbeba is still "N" after every refused attempt, and the host has received
        // no result.
        assertEquals(listOf("N"), linked.map { (it as PayUCustomerBankAccounts).bankAccounts.mbeba })
        assertTrue(host.results.isEmpty())
    }

    @Test
    fun payRefusedByTheCoreEndsInOnPayUFailure() {
        // The account holds 25,340.75, so the core refuses 30,000.
        toPinSheet("30000.00", "txn-refused")
        setPin("412345", "1229")
        tap("Continue", 1500)
        // The button is matched by its prefix, so this test does not depend on how 30,000 is
        // formatted on its label.
        tap(1500) { it.startsWith("Continue to pay") }
        assertEquals(listOf("onPayUFailure type=124 code=1 message=Insufficient balance result=null"), host.results)
    }
}
