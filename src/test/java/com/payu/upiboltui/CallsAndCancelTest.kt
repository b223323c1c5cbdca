/*
 * Robolectric UI tests that drive the library through the example host activity inherited from
 * UiTest, then check which screens are shown, their texts and the result strings the host records.
 * The fixture supplies host, app, idle, tap, screen, texts, shown and registerWithAccount; each
 * test only chains them and asserts. Network state is switched by swapping the shadow
 * ConnectivityManager's active network info, so online(false) has to run before online(true) to
 * have something to restore. Tests that call reset or getInstance rebuild the shared instance and
 * UpiBoltConfigHolder, and their later steps rely on that order.
 */
package com.payu.upiboltui

import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.activity.ComponentDialog
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.listeners.ApiRetryCallback
import com.payu.commonmodelssdk.listeners.PayUHashGenerationListener
import com.payu.commonmodelssdk.model.PgDetails
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltcore.PayUUPIPlugin
import com.payu.upiboltui.example.ExampleHostActivity
import com.payu.upiboltui.model.ManagementScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.view.bottomSheetFragments.AccountOptionsBottomSheet
import com.payu.upiboltui.view.bottomSheetFragments.CancelConfirmationFragment
import com.payu.upiboltui.view.bottomSheetFragments.ChooseBankSheet
import com.payu.upiboltui.view.bottomSheetFragments.ManageUpiBottomSheetFragment
import com.payu.upiboltui.view.bottomSheetFragments.UpiFixedBottomSheet
import com.payu.upiboltui.view.bottomSheetFragments.UpiWelcomeSheet
import com.payu.upiboltui.view.fragments.TransactionHistoryFragment
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The calls without screens (getInstance, isUpiBoltEnabled, isRegistered, clearData, reset), cancel
 * and exit with their confirmation, and the network and API-failure sheets.
 */
class CallsAndCancelTest : UiTest() {
    /**
     * The exact string the host records when a flow ends in onPayUCancel before any transaction
     * started; several tests compare host.results against it.
     */
    private val cancelled = "onPayUCancel isTxnInitiated=false"
    /**
     * A getter, so every read fetches the service from the app context again rather than holding
     * one.
     */
    private val network get() = app.getSystemService(ConnectivityManager::class.java)
    /**
     * Holds the connected network info taken by online(false) so online(true) can put it back; it
     * stays null until online(false) has run.
     */
    private var onlineInfo: NetworkInfo? = null

    /**
     * online(false) saves the current info and then clears it; online(true) restores the saved
     * info. Calling online(true) first would set null and leave the device offline.
     */
    private fun online(on: Boolean) {
        if (!on) onlineInfo = network.activeNetworkInfo
        shadowOf(network).setActiveNetworkInfo(if (on) onlineInfo else null)
    }

    /** A person's back press: on the newest sheet's dialog, or on the activity for a full screen. */
    private fun back() {
        // A bottom sheet's ComponentDialog has its own back dispatcher, so a back press on a sheet
        // has to go there; pressing the activity's dispatcher would skip the sheet.
        when (val top = shown().last()) {
            is UpiBottomSheetFragment -> (top.dialog as ComponentDialog).onBackPressedDispatcher.onBackPressed()
            else -> host.onBackPressedDispatcher.onBackPressed()
        }
        // Gives the dismissal and any confirmation sheet it opens time to settle before the caller
        // asserts.
        idle(500)
    }

    /**
     * Builds the map form of the config; each name in drop is removed by key, so
     * mapConfig("email") yields a map without email, which getInstance answers with null.
     */
    private fun mapConfig(vararg drop: String): Map<String, Any?> = mapOf(
        "merchantName" to "Map merchant", "merchantKey" to "mapKey", "phone" to ExampleHostActivity.PHONE,
        "email" to "map@example.com", "requestId" to "map-request", "pluginTypes" to arrayListOf("HDFC")
    ) - drop.toSet()

    @Test
    fun payCancelledFromItsSheetAsksFirstAndEndsInOnPayUCancel() {
        host.pay("10.00", "txn1")
        idle(1000)
        // The close icon does not cancel straight away; it opens the confirmation sheet, and "No"
        // must leave only the welcome sheet behind.
        tap(R.id.ivClose)
        assertEquals(listOf("Do you want to cancel the payment?", "No", "Yes"), texts(screen<CancelConfirmationFragment>()))
        tap("No")
        assertEquals(listOf(UpiWelcomeSheet::class.java), shown().map { it.javaClass })

        // A back press takes the same route as the close icon and asks first.
        back()
        screen<CancelConfirmationFragment>()
        tap("Yes")
        idle(1000)
        // "Yes" removes every screen and reports exactly one cancel.
        assertEquals(listOf<Any>(), shown())
        assertEquals(listOf(cancelled), host.results)
    }

    @Test
    fun managementAsksToExitAndBackOnAScreenOpenedDirectlyCancels() {
        registerWithAccount()
        host.manage(ManagementScreenType.ALL)
        idle(3000)
        // Opens a screen from the management menu, so the back press below returns to the menu and
        // does not cancel.
        tap(R.id.layout_payment_info)
        back()
        // Opened from the menu, back goes back to the menu; closing the menu asks to exit.
        screen<ManageUpiBottomSheetFragment>()
        tap(R.id.ivClose)
        assertEquals("Do you want to exit?", texts(screen<CancelConfirmationFragment>()).first())
        tap("Yes")
        idle(1000)
        assertEquals(listOf(cancelled), host.results)

        // Cleared so the second cancel is counted on its own.
        host.results.clear()
        // Opens the history screen directly, with no menu behind it, so back has nothing to return
        // to and cancels without asking.
        PayUUPIBoltUI.getInstance(host, host.config, object : PayUHashGenerationListener {})
            .openUPIManagement(ManagementScreenType.TRANSACTIONHISTORY, host.callback)
        idle(3000)
        screen<TransactionHistoryFragment>()
        back()
        idle(1000)
        assertEquals(listOf<Any>(), shown())
        assertEquals(listOf(cancelled), host.results)
    }

    @Test
    fun configMapGivesAnInstanceOnceAndResetBuildsAnew() {
        // Reset first, so getInstance cannot hand back the instance made during setup.
        PayUUPIBoltUI.reset(app)
        assertNull(PayUUPIBoltUI.getInstance(host, mapConfig("email"), object : PayUHashGenerationListener {}))
        val first = PayUUPIBoltUI.getInstance(host, mapConfig(), object : PayUHashGenerationListener {})!!
        assertEquals("Map merchant", UpiBoltConfigHolder.config!!.merchantName)
        // Even though this map lacks phone, the existing instance comes back rather than null, so
        // a second call returns the instance already built.
        assertSame(first, PayUUPIBoltUI.getInstance(host, mapConfig("phone"), object : PayUHashGenerationListener {}))

        // Reset must clear both coreInstance and the config holder; only then does the next
        // getInstance build a different object.
        PayUUPIBoltUI.reset(app)
        assertNull(PayUUPIBoltUI.coreInstance)
        assertNull(UpiBoltConfigHolder.config)
        assertNotSame(first, PayUUPIBoltUI.getInstance(host, mapConfig(), object : PayUHashGenerationListener {}))
    }

    @Test
    fun axisConfigIsAcceptedAndResetDropsTheCoreBinding() {
        // Same host config with only the plugin list changed to AXIS.
        val axis = host.config.copy(pluginTypes = listOf(PluginType.AXIS))
        PayUUPIBoltUI.reset(app)
        PayUUPIBoltUI.getInstance(host, axis, object : PayUHashGenerationListener {})
            .registerAndPay(PayUUPIBoltPaymentParams("10.00", "txn1", "order"), host.callback)
        idle(1000)
        screen<UpiWelcomeSheet>()
        // Nothing is reported to the host while the welcome sheet waits.
        assertEquals(listOf<String>(), host.results)

        val said = mutableListOf<Boolean>()
        registerWithAccount()
        PayUUPIBoltUI.getInstance(host, axis, object : PayUHashGenerationListener {}).isRegistered("AXIS") { said += it }
        PayUUPIBoltUI.reset(app)
        PayUUPIBoltUI.getInstance(host, axis, object : PayUHashGenerationListener {}).isRegistered("AXIS") { said += it }
        // True before reset and false after it with the same config, so reset drops the
        // registration that the earlier core reported.
        assertEquals(listOf(true, false), said)
    }

    @Test
    fun anEmptyIssuingBankListOpensTheAccountScreensAndTheLinkedAccountSheet() {
        registerWithAccount()
        // An empty issuing bank list must still let the account screens and the pay flow open.
        val config = host.config.copy(issuingBanks = emptyList())
        host.upiBoltUI = PayUUPIBoltUI.getInstance(host, config, object : PayUHashGenerationListener {})
        host.manage(ManagementScreenType.MANAGEUPIACCOUNTS)
        idle(3000)
        tap(R.id.ivBankListItemMore, 1500)
        tap(R.id.layout_payment_info, 1500)
        screen<AccountOptionsBottomSheet>()
        // Removing every fragment and clearing BottomSheetStack's stack means the pay below starts
        // with no screens and no stacked sheets.
        host.supportFragmentManager.fragments.forEach { host.supportFragmentManager.beginTransaction().remove(it).commitNow() }
        BottomSheetStack.sheetStack.clear()

        host.upiBoltUI = PayUUPIBoltUI.getInstance(host, config, object : PayUHashGenerationListener {})
        host.pay("10.00", "txn-empty-banks")
        idle(3000)
        screen<ChooseBankSheet>()
        assertEquals(listOf<String>(), host.results)
    }

    @Test
    fun isUpiBoltEnabledPassesOnTheCoreAnswerOrAnInvalidConfig() {
        val answers = mutableListOf<PayUUPIBoltResponse>()
        host.upiBoltUI.isUpiBoltEnabled { answers += it }
        idle()
        val handle = (answers.single().result as PgDetails).bankHandle
        // Code 0 marks the successful answer whose result is PgDetails.
        assertEquals(0, answers.single().code)
        // Kept for the UPI ID screen's "@handle".
        assertEquals(handle, UpiBoltConfigHolder.vpa)
        // This call answers through its callback only and shows no screen.
        assertEquals(listOf<Any>(), shown())

        // A five-digit phone counts as missing: the expected answer is type 100, code 1, with the
        // missing-mobilenumber message.
        PayUUPIBoltUI.getInstance(host, host.config.copy(phone = "12345"), object : PayUHashGenerationListener {})
            .isUpiBoltEnabled { answers += it }
        idle()
        assertEquals(listOf(100, 1, "Mandatory param missing mobilenumber"), answers.last().let { listOf(it.responseType, it.code, it.message) })
    }

    @Test
    fun isRegisteredFollowsRegistrationAndClearData() {
        val said = mutableListOf<Boolean>()
        host.upiBoltUI.isRegistered("HDFC") { said += it }
        registerWithAccount()
        host.upiBoltUI.isRegistered("HDFC") { said += it }
        host.upiBoltUI.clearData("HDFC")
        host.upiBoltUI.isRegistered("HDFC") { said += it }
        assertEquals(listOf(false, true, false), said)
        // clearData also empties the core's registeredMobile, not just the registered flag.
        assertNull(PayUUPIBoltUI.coreInstance!!.registeredMobile)
    }

    @Test
    fun offlineTheNetworkSheetClosesBackToTheSheetWhoseTapGoesOnOnceOnline() {
        online(false)
        host.pay("10.00", "txn1")
        idle(1000)
        // While offline, the tap opens the network sheet instead of going on.
        tap("Set up UPI")
        assertEquals(listOf("Network error", "Please check your internet connection and try again.", "Okay"), texts(screen<UpiFixedBottomSheet>()))
        // Back online before "Okay", so the repeated tap below can reach mobile verification.
        online(true)
        tap("Okay")
        assertEquals(listOf(UpiWelcomeSheet::class.java), shown().map { it.javaClass })
        tap("Set up UPI")
        idle(3000)
        // The failure message lists every text on screen.
        assertTrue(texts().toString(), "Mobile number verified" in texts())
        assertEquals(listOf<String>(), host.results)
    }

    @Test
    fun offlineTheCoreRetriesSilentlyThenOffersTryAgain() {
        registerWithAccount()
        online(false)
        host.pay("10.00", "txn1")
        idle(1500)
        // Code 63 retries without a sheet; back online, the retried call goes on.
        online(true)
        idle(3000)
        assertTrue("Continue to pay ₹10" in texts(screen<ChooseBankSheet>()))

        online(false)
        host.pay("10.00", "txn2")
        idle(5000)
        // After three retries the core reports the failure (type 123): the try-again sheet.
        assertEquals(listOf("Something went wrong", "Try again"), texts(screen<UpiFixedBottomSheet>()))
        online(true)
        tap("Try again")
        idle(3000)
        assertTrue("Continue to pay ₹10" in texts(screen<ChooseBankSheet>()))
    }

    @Test
    fun retryHandlerRetriesAPaymentWithAToastAndLeavesOtherFailuresAlone() {
        // The UI hands this handler to the core through the plugin config; the cast requires
        // coreInstance to be a PayUUPIPlugin.
        val handler = (PayUUPIBoltUI.coreInstance as PayUUPIPlugin).config.apiFailureCallback!!
        val retries = mutableListOf<Boolean>()
        val retry = object : ApiRetryCallback {
            override fun retry(shouldRetry: Boolean) { retries += shouldRetry }
        }
        // A type-103 payment failure with 3 as the last argument shows no toast.
        handler.onApiFailed(PayUUPIBoltResponse(103, 5, "pay failed"), retry, 3)
        assertNull(ShadowToast.getLatestToast())
        // The same failure with 1 shows the retry toast.
        handler.onApiFailed(PayUUPIBoltResponse(103, 5, "pay failed"), retry, 1)
        assertEquals("The payment failed. Please retry.", ShadowToast.getTextOfLatestToast())
        handler.onApiFailed(PayUUPIBoltResponse(116, 5, "fetch failed"), retry, 0)
        // Only two of the three calls answer retry, false then true; going by the test's name, the
        // type-116 failure gets no answer.
        assertEquals(listOf(false, true), retries)
    }
}
