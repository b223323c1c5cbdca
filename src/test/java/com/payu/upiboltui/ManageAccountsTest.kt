/*
 * Robolectric tests of the linked-account screens, PIN flows and deregistration, opened through
 * the example host. Each test checks the screens together with the core's own state, read through
 * linked() and registered(). unlinkInCore changes the core underneath an open screen, so the next
 * tap meets a core refusal. Most taps pass 1500 ms so sheets and core answers settle before the
 * next step.
 */
package com.payu.upiboltui

import android.view.View
import com.payu.commonmodelssdk.listeners.PayUHashGenerationListener
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.model.ManagementScreenType
import com.payu.upiboltui.view.bottomSheetFragments.AccountOptionsBottomSheet
import com.payu.upiboltui.view.bottomSheetFragments.DeleteAccountSheet
import com.payu.upiboltui.view.bottomSheetFragments.DeregisterAllAccountsFragment
import com.payu.upiboltui.view.bottomSheetFragments.UpiWelcomeSheet
import com.payu.upiboltui.view.fragments.LinkedUpiAccountsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Manage linked accounts (JOBS C4, C5) and deregister all (C6), as the example host opens them. */
class ManageAccountsTest : UiTest() {
    /**
     * A getter, so it follows whatever coreInstance is at the time and throws if there is none.
     */
    private val core get() = PayUUPIBoltUI.coreInstance!!

    /** The core's linked accounts as "accRef vpa mbeba". */
    private fun linked(): List<String> {
        var accounts: List<PayUCustomerBankAccounts> = emptyList()
        core.fetchLinkedAccounts(object : PayUUPIBoltCallBack {
            @Suppress("UNCHECKED_CAST")
            override fun onPayUSuccess(response: PayUUPIBoltResponse) { accounts = response.result as List<PayUCustomerBankAccounts> }
            override fun onPayUFailure(response: PayUUPIBoltResponse) = error("core refused: $response")
        })
        idle()
        // Each account becomes "accRef vpa mbeba"; an empty VPA leaves two spaces, as in "SBIN0001
        // N".
        return accounts.map { with(it.bankAccounts) { "$accRefNumber $vpa $mbeba" } }
    }

    /** Unlinks [account] in the core, as another device of the user could. */
    private fun unlinkInCore(account: PayUCustomerBankAccounts) {
        core.removeAccount(account.bankAccounts, object : PayUUPIBoltCallBack {
            override fun onPayUSuccess(response: PayUUPIBoltResponse) {}
            override fun onPayUFailure(response: PayUUPIBoltResponse) = error("core refused: $response")
        })
        idle()
    }

    private fun openOptions() {
        host.manage(ManagementScreenType.MANAGEUPIACCOUNTS)
        idle(3000)
        tap(R.id.ivBankListItemMore, 1500)
    }

    /**
     * No idle between the call and the return, so the answer has to arrive within isRegistered;
     * otherwise null is returned.
     */
    private fun registered(): Boolean? { var registered: Boolean? = null; host.upiBoltUI.isRegistered("HDFC") { registered = it }; return registered }

    @Test
    fun menuRowListsTheAccountsAndCheckBalanceShowsTheBalance() {
        registerWithAccount()
        host.manage(ManagementScreenType.ALL)
        idle(3000)
        tap("Manage UPI accounts", 1500)
        // The row shows the bank with the account's last four digits and its UPI ID.
        assertTrue(texts(screen<LinkedUpiAccountsFragment>()).containsAll(listOf("HDFC Bank - **4321", "UPI ID: shopper@upicore")))

        tap(R.id.ivBankListItemMore, 1500)
        tap(R.id.layout_payment_info, 1500)

        assertTrue(texts(screen<AccountOptionsBottomSheet>()).containsAll(listOf("HDFC Bank", "UPI ID: shopper@upicore", "₹25,340.75")))
        assertEquals(emptyList<String>(), host.results)
    }

    @Test
    fun backArrowClosesTheAccountsScreenAndTheHostHearsTheCancel() {
        registerWithAccount()
        host.manage(ManagementScreenType.MANAGEUPIACCOUNTS)
        idle(3000)

        // The back arrow ends management with a cancel, not a confirmation.
        tap(R.id.ivBackIcon, 1500)

        assertEquals(emptyList<Any>(), shown())
        assertEquals(listOf("onPayUCancel isTxnInitiated=false"), host.results)
    }

    @Test
    fun changePinShowsTheSuccessSheetThatOkayCloses() {
        registerWithAccount()
        openOptions()

        tap(R.id.layout_change_pin, 1500)
        assertTrue(texts().contains("Your UPI PIN has been changed"))
        tap("Okay", 1500)

        assertEquals(listOf(LinkedUpiAccountsFragment::class.java), shown().map { it.javaClass })
    }

    @Test
    fun resetPinOpensThePinSheetThatSetsThePinAndCloses() {
        registerWithAccount()
        openOptions()

        tap(R.id.layout_primary_account, 1500)
        // Card digits and expiry entered through the fixture set the PIN and close the sheet.
        enterCard("412345", "12/29")

        assertEquals(listOf(LinkedUpiAccountsFragment::class.java), shown().map { it.javaClass })
        // The core's mbeba is Y once the PIN is set.
        assertEquals(listOf("HDFC0001 shopper@upicore Y"), linked())
    }

    @Test
    fun balanceAndChangePinRefusedByTheCoreShowItsMessage() {
        val account = registerWithAccount()
        openOptions()
        // The account is unlinked after the options are open, so the screen still offers it but
        // the core refuses.
        unlinkInCore(account)

        tap(R.id.layout_payment_info, 1500)
        val options = texts(screen<AccountOptionsBottomSheet>())
        assertTrue(options.contains("Account is not linked"))
        // No balance is shown when the core refuses.
        assertFalse(options.any { it.startsWith("₹") })

        tap(R.id.layout_change_pin, 1500)
        assertTrue(texts().containsAll(listOf("Account is not linked", "Try again")))
        assertEquals(emptyList<String>(), host.results)
    }

    @Test
    fun deleteCancelKeepsTheAccountAndConfirmRemovesItFromTheList() {
        registerWithAccount()
        openOptions()
        tap(R.id.layout_delete_account, 1500)
        tap("Cancel", 1500)
        assertEquals(listOf(LinkedUpiAccountsFragment::class.java), shown().map { it.javaClass })
        assertEquals(listOf("HDFC0001 shopper@upicore Y"), linked())

        // Cancel closed the options, so they are opened again before deleting.
        tap(R.id.ivBankListItemMore, 1500)
        tap(R.id.layout_delete_account, 1500)
        screen<DeleteAccountSheet>()
        tap("Confirm", 1500)

        assertEquals(emptyList<String>(), linked())
        assertFalse(texts(screen<LinkedUpiAccountsFragment>()).contains("HDFC Bank - **4321"))
        // With no accounts left, the add-account button shows.
        assertTrue(screen<LinkedUpiAccountsFragment>().requireView().findViewById<View>(R.id.btnAddAccount).isShown)
    }

    @Test
    fun addAccountFromTheEmptyListLinksTheChosenAccountThenItsRowSetsIdAndPin() {
        // Starts registered but with no linked account.
        unlinkInCore(registerWithAccount())
        host.manage(ManagementScreenType.MANAGEUPIACCOUNTS)
        idle(3000)

        tap(R.id.btnAddAccount, 1500)
        tap("State Bank of India", 1500)
        tap("State Bank of India **0293", 1500)
        assertTrue(texts(screen<LinkedUpiAccountsFragment>()).containsAll(listOf("State Bank of India - **0293", "Set UPI ID")))
        // The new account has no VPA and mbeba N, which is why its row offers "Set UPI ID".
        assertEquals(listOf("SBIN0001  N"), linked())

        tap("Set UPI ID", 1500)
        // The core chooses the VPA; it is the second field of linked().
        val vpa = linked().single().split(" ")[1]
        assertTrue(vpa.endsWith("@upicore"))
        assertTrue(texts(screen<LinkedUpiAccountsFragment>()).containsAll(listOf("UPI ID: $vpa", "Set UPI PIN")))

        tap("Set UPI PIN", 1500)
        enterCard("608001", "03/30")
        assertEquals(listOf("SBIN0001 $vpa Y"), linked())
        assertFalse(texts(screen<LinkedUpiAccountsFragment>()).contains("Set UPI PIN"))
    }

    @Test
    fun deregisterAllEndsInSuccessAndTheNextPayStartsFromTheWelcomeSheet() {
        registerWithAccount()
        host.manage(ManagementScreenType.DEREGISTERUPI)
        idle(3000)
        screen<DeregisterAllAccountsFragment>()

        tap(R.id.btnConfirm, 1500)

        assertEquals(listOf("onPayUSuccess type=125 code=0 message=All accounts have been deregistered result=null"), host.results)
        assertEquals(false, registered())
        // The host builds the library again for its next call, as after every result.
        host.upiBoltUI = PayUUPIBoltUI.getInstance(host, host.config, object : PayUHashGenerationListener {})
        host.pay("10.00", "TXNAFTERDEREG1")
        idle(3000)
        screen<UpiWelcomeSheet>()
    }

    @Test
    fun deregisterNoKeepsTheDeviceAndAnUnregisteredUserIsRefusedAtOnce() {
        registerWithAccount()
        host.manage(ManagementScreenType.DEREGISTERUPI)
        idle(3000)
        tap(R.id.btnCancel, 1500)
        assertFalse(shown().any { it is DeregisterAllAccountsFragment })
        assertEquals(true, registered())
        assertEquals(emptyList<String>(), host.results)

        // Unregisters in the core without any screen.
        core.clearData()
        host.manage(ManagementScreenType.DEREGISTERUPI)
        // No idle is needed: an unregistered user gets the code-109 failure before any screen
        // opens.
        assertEquals(listOf("onPayUFailure type=125 code=109 message=User is not registered result=null"), host.results)
    }
}
