package com.payu.upiboltui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.payu.commonmodelssdk.listeners.PayUHashGenerationListener
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.model.ManagementScreenType
import com.payu.upiboltui.view.bottomSheetFragments.AccountOptionsBottomSheet
import com.payu.upiboltui.view.bottomSheetFragments.BankAccountSetupSheet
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
    private val core get() = PayUUPIBoltUI.coreInstance!!

    private fun press(id: Int) { passDebounce(); tap(id); idle(1000) }
    private fun press(text: String) { passDebounce(); tap(text); idle(1000) }

    /** Taps the clickable row that holds [text], as a person taps a list row. */
    private fun pressRow(text: String) {
        fun find(v: View): View? = if (!v.isShown) null else if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var view = shown().reversed().firstNotNullOf { find(it.requireView()) }
        while (!view.isClickable) view = view.parent as View
        passDebounce(); view.performClick(); idle(1500)
    }

    /** Types the debit card's last six digits and its expiry on the PIN sheet and proceeds. */
    private fun enterCard(digits: String, expiry: String) {
        val sheet = screen<BankAccountSetupSheet>().requireView()
        listOf(R.id.layoutCard to digits, R.id.layoutExpiry to expiry).forEach { (layout, text) ->
            sheet.findViewById<View>(layout).findViewById<EditText>(R.id.etSetMPinInput).apply { text.forEach { append(it.toString()) } }
        }
        press(R.id.btnUpiSetup)
        idle(1000)
    }

    /** The core's linked accounts as "accRef vpa mbeba". */
    private fun linked(): List<String> {
        var accounts: List<PayUCustomerBankAccounts> = emptyList()
        core.fetchLinkedAccounts(object : PayUUPIBoltCallBack {
            @Suppress("UNCHECKED_CAST")
            override fun onPayUSuccess(response: PayUUPIBoltResponse) { accounts = response.result as List<PayUCustomerBankAccounts> }
            override fun onPayUFailure(response: PayUUPIBoltResponse) = error("core refused: $response")
        })
        idle()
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
        press(R.id.ivBankListItemMore)
    }

    private fun registered(): Boolean? { var registered: Boolean? = null; host.upiBoltUI.isRegistered("HDFC") { registered = it }; return registered }

    @Test
    fun menuRowListsTheAccountsAndCheckBalanceShowsTheBalance() {
        registerWithAccount()
        host.manage(ManagementScreenType.ALL)
        idle(3000)
        pressRow("Manage UPI accounts")
        assertTrue(texts(screen<LinkedUpiAccountsFragment>()).containsAll(listOf("HDFC Bank - **4321", "UPI ID: shopper@upicore")))

        press(R.id.ivBankListItemMore)
        press(R.id.layout_payment_info)

        assertTrue(texts(screen<AccountOptionsBottomSheet>()).containsAll(listOf("HDFC Bank", "UPI ID: shopper@upicore", "₹25,340.75")))
        assertEquals(emptyList<String>(), host.results)
    }

    @Test
    fun backArrowClosesTheAccountsScreenAndTheHostHearsTheCancel() {
        registerWithAccount()
        host.manage(ManagementScreenType.MANAGEUPIACCOUNTS)
        idle(3000)

        press(R.id.ivBackIcon)

        assertEquals(emptyList<Any>(), shown())
        assertEquals(listOf("onPayUCancel isTxnInitiated=false"), host.results)
    }

    @Test
    fun changePinShowsTheSuccessSheetThatOkayCloses() {
        registerWithAccount()
        openOptions()

        press(R.id.layout_change_pin)
        assertTrue(texts().contains("Your UPI PIN has been changed"))
        press("Okay")

        assertEquals(listOf(LinkedUpiAccountsFragment::class.java), shown().map { it.javaClass })
    }

    @Test
    fun resetPinOpensThePinSheetThatSetsThePinAndCloses() {
        registerWithAccount()
        openOptions()

        press(R.id.layout_primary_account)
        enterCard("412345", "12/29")

        assertEquals(listOf(LinkedUpiAccountsFragment::class.java), shown().map { it.javaClass })
        assertEquals(listOf("HDFC0001 shopper@upicore Y"), linked())
    }

    @Test
    fun balanceAndChangePinRefusedByTheCoreShowItsMessage() {
        val account = registerWithAccount()
        openOptions()
        unlinkInCore(account)

        press(R.id.layout_payment_info)
        val options = texts(screen<AccountOptionsBottomSheet>())
        assertTrue(options.contains("Account is not linked"))
        assertFalse(options.any { it.startsWith("₹") })

        press(R.id.layout_change_pin)
        assertTrue(texts().containsAll(listOf("Account is not linked", "Try again")))
        assertEquals(emptyList<String>(), host.results)
    }

    @Test
    fun deleteCancelKeepsTheAccountAndConfirmRemovesItFromTheList() {
        registerWithAccount()
        openOptions()
        press(R.id.layout_delete_account)
        press("Cancel")
        assertEquals(listOf(LinkedUpiAccountsFragment::class.java), shown().map { it.javaClass })
        assertEquals(listOf("HDFC0001 shopper@upicore Y"), linked())

        press(R.id.ivBankListItemMore)
        press(R.id.layout_delete_account)
        screen<DeleteAccountSheet>()
        press("Confirm")

        assertEquals(emptyList<String>(), linked())
        assertFalse(texts(screen<LinkedUpiAccountsFragment>()).contains("HDFC Bank - **4321"))
        assertTrue(screen<LinkedUpiAccountsFragment>().requireView().findViewById<View>(R.id.btnAddAccount).isShown)
    }

    @Test
    fun addAccountFromTheEmptyListLinksTheChosenAccountThenItsRowSetsIdAndPin() {
        unlinkInCore(registerWithAccount())
        host.manage(ManagementScreenType.MANAGEUPIACCOUNTS)
        idle(3000)

        press(R.id.btnAddAccount)
        pressRow("State Bank of India")
        pressRow("State Bank of India **0293")
        assertTrue(texts(screen<LinkedUpiAccountsFragment>()).containsAll(listOf("State Bank of India - **0293", "Set UPI ID")))
        assertEquals(listOf("SBIN0001  N"), linked())

        press("Set UPI ID")
        val vpa = linked().single().split(" ")[1]
        assertTrue(vpa.endsWith("@upicore"))
        assertTrue(texts(screen<LinkedUpiAccountsFragment>()).containsAll(listOf("UPI ID: $vpa", "Set UPI PIN")))

        press("Set UPI PIN")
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

        press(R.id.btnConfirm)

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
        press(R.id.btnCancel)
        assertFalse(shown().any { it is DeregisterAllAccountsFragment })
        assertEquals(true, registered())
        assertEquals(emptyList<String>(), host.results)

        core.clearData()
        host.manage(ManagementScreenType.DEREGISTERUPI)
        assertEquals(listOf("onPayUFailure type=125 code=109 message=User is not registered result=null"), host.results)
    }
}
