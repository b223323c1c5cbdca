/*
 * Robolectric tests for the management menu, the transaction history and the transaction details
 * sheet, all run against the in-process core. The helpers register an account and pay through the
 * core directly, so rows already exist before any screen opens. Screens then open through
 * host.manage, and the tests read the history's list rows, its two date pickers, toasts and the
 * clipboard. Every expected date is built at run time by counting days back from the device clock,
 * so nothing depends on the day the suite runs. Each tap comes after passDebounce, and each screen
 * change is followed by an idle wait for the core's asynchronous answers.
 */
package com.payu.upiboltui

import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentDialog
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.model.ManagementScreenType
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.view.bottomSheetFragments.DeregisterAllAccountsFragment
import com.payu.upiboltui.view.bottomSheetFragments.ManageUpiBottomSheetFragment
import com.payu.upiboltui.view.bottomSheetFragments.TransactionDetailsFragment
import com.payu.upiboltui.view.fragments.HelpFragment
import com.payu.upiboltui.view.fragments.LinkedUpiAccountsFragment
import com.payu.upiboltui.view.fragments.TransactionHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Issue 8: the management menu, the transaction history (dates, search) and a transaction's details. */
class ManagementAndHistoryTest : UiTest() {
    /**
     * Read on every use rather than once at construction, so it returns whatever coreInstance
     * holds at call time; the !! fails the test at once if no core exists.
     */
    private val core get() = PayUUPIBoltUI.coreInstance!!
    /**
     * Setup calls must not be refused: a failure throws through error() with the response in the
     * message, while a success is ignored.
     */
    private val answer = object : PayUUPIBoltCallBack {
        override fun onPayUSuccess(response: PayUUPIBoltResponse) {}
        override fun onPayUFailure(response: PayUUPIBoltResponse) = error("core refused: $response")
    }

    /** Registers, then pays each amount through the core (ids TXNHIST000, TXNHIST001, ...), oldest first. */
    private fun paid(vararg amounts: String) {
        // The registered account's bankAccounts is passed as the debit account for every payment
        // below.
        val account = registerWithAccount()
        // The id is the index appended to a fixed prefix: the second amount gets TXNHIST001, and
        // from the eleventh amount on the id grows to TXNHIST0010.
        amounts.forEachIndexed { i, amount ->
            core.pay(PayUUPIBoltPaymentParams(amount, "TXNHIST00$i", "Order", accountDetail = account.bankAccounts), answer)
            idle()
            Thread.sleep(1000) // the history's times go to the second
        }
    }

    private fun history() = screen<TransactionHistoryFragment>()

    /** The history's rows as "status amount". */
    private fun rows() = history().rvTransactions.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            listOf(R.id.tvTransactionStatus, R.id.tvTransactionAmount).joinToString(" ") { row.findViewById<TextView>(it).text }
        }
    }

    /** Taps the history row showing [amount] (the row takes the tap, not its text). */
    private fun tapRow(amount: String) {
        passDebounce()
        // single() fails the test when no row, or more than one row, shows the amount, so amounts
        // inside one test must differ.
        val list = history().rvTransactions
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvTransactionAmount).text == amount }.performClick()
        // The wait gives the details sheet time to open before callers look for it.
        idle(500)
    }

    /**
     * The tap opens the screen's picker; the cast fails the test if the newest dialog is of any
     * other kind.
     */
    private fun picker(id: Int): DatePickerDialog {
        passDebounce()
        tap(id)
        return ShadowDialog.getLatestDialog() as DatePickerDialog
    }

    /**
     * Adding a negative DAY_OF_YEAR rolls back across month and year ends: 7 days before 3 March
     * of a non-leap year is 24 February.
     */
    private fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) }
    /**
     * Formats in the default time zone as dd/MM/yyyy, the form the screens show, so picker limits
     * are compared by calendar day regardless of time of day.
     */
    private fun day(millis: Long) = SimpleDateFormat("dd/MM/yyyy").format(Date(millis))
    private fun day(days: Int) = day(daysAgo(days).timeInMillis)

    /** Picks the day [days] before today in the picker under [id], as a person sets it and taps OK. */
    private fun pick(id: Int, days: Int) = picker(id).run {
        val c = daysAgo(days)
        // Calendar.MONTH is zero-based, which is the form updateDate expects, so the value is
        // passed through unchanged.
        updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        // Only the positive button runs the date-set listener the screen registered; updateDate
        // alone would move the picker without telling the screen.
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(500)
    }

    private fun search() {
        passDebounce()
        tap("Search")
        idle(500)
    }

    @Test
    fun menuOpensTheHistoryWhoseRowShowsDetailsAndCopiesTheId() {
        // 120.00 becomes TXNHIST000 and 45.50 becomes TXNHIST001, one second apart.
        paid("120.00", "45.50")
        // Only the first payment's status is checked, so only its row turns Successful and the
        // later one stays Pending.
        core.verifyTransactionStatus("TXNHIST000", answer)
        idle()
        host.manage(ManagementScreenType.ALL)
        idle(3000)
        screen<ManageUpiBottomSheetFragment>()
        passDebounce()
        tap(R.id.layout_payment_info)
        // Newest first, with amounts shown without trailing zeros: 45.50 appears as ₹45.5 and
        // 120.00 as ₹120.
        assertEquals(listOf("Pending ₹45.5", "Successful ₹120"), rows())
        // The default range runs from seven days back to today, and a row paid today shows its
        // time as "Today | hh:mm a" in the current minute.
        assertTrue(texts(history()).containsAll(listOf(day(7), day(0), "Today | " + SimpleDateFormat("hh:mm a").format(Date()))))

        tapRow("₹120")
        val details = texts(screen<TransactionDetailsFragment>())
        assertTrue(details.toString(), details.containsAll(listOf("HDFC Bank **4321", "shopper@upicore", "₹120", "TXNHIST000")))
        val statusIcon = screen<TransactionDetailsFragment>().requireView().findViewById<ImageView>(R.id.ivStatus)
        // createdFromResId names the drawable resource the status icon was loaded from, which
        // tells success apart from the other states.
        assertEquals(R.drawable.payu_transaction_success, shadowOf(statusIcon.drawable).createdFromResId)
        passDebounce()
        tap(R.id.copy_img)
        // The copy icon puts the transaction id on the clipboard as the first item of the primary
        // clip.
        assertEquals("TXNHIST000", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        (screen<TransactionDetailsFragment>().dialog as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        // Back on the details sheet's own dispatcher closes only that sheet; the history must
        // still be showing, and the host's back then returns to the menu.
        idle(500)
        history()
        host.onBackPressedDispatcher.onBackPressed()
        idle(500)
        screen<ManageUpiBottomSheetFragment>()
        passDebounce()
        tap(R.id.ivClose)
        passDebounce()
        // Closing the menu asks for confirmation; "Yes" ends the flow with a cancel as the host's
        // only callback.
        tap("Yes")
        idle(1000)
        assertEquals(listOf("onPayUCancel isTxnInitiated=false"), host.results)
    }

    @Test
    fun underAnotherLocaleTheHistoryIsSortedNewestFirstAndAShortIdOpensItsDetails() {
        // The default locale is saved and restored in finally, so a failing assertion cannot leave
        // Tamil set for later tests in the same JVM.
        val locale = Locale.getDefault()
        // Tamil's AM/PM markers are not the English ones the core writes its times with.
        Locale.setDefault(Locale("ta", "IN"))
        try {
            val account = registerWithAccount()
            for ((amount, id) in listOf("5.00" to "T1", "7.00" to "T2")) {
                core.pay(PayUUPIBoltPaymentParams(amount, id, "Order", accountDetail = account.bankAccounts), answer)
                idle()
                Thread.sleep(1000)
            }
            host.manage(ManagementScreenType.TRANSACTIONHISTORY)
            idle(3000)
            // T2 was paid a second after T1, so ₹7 comes above ₹5.
            assertEquals(listOf("Pending ₹7", "Pending ₹5"), rows())
            tapRow("₹5")
            assertTrue(texts(screen<TransactionDetailsFragment>()).contains("T1"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun datePickersKeepTheirLimitsAndSearchFetchesTheChosenRange() {
        paid("120.00")
        host.manage(ManagementScreenType.TRANSACTIONHISTORY)
        idle(3000)
        assertEquals(listOf("Pending ₹120"), rows())
        // The "from" picker cannot go past today.
        picker(R.id.tvFromDate).run { assertEquals(day(0), day(datePicker.maxDate)); dismiss() }
        // The "to" picker runs from the current "from" date (seven days back by default) up to
        // today.
        picker(R.id.tvToDate).run { assertEquals(day(7) to day(0), day(datePicker.minDate) to day(datePicker.maxDate)); dismiss() }

        // A new "from" 20 days back puts today out of reach (from + 15 days): the "to" date is cleared.
        pick(R.id.tvFromDate, 20)
        // A cleared "to" date shows the placeholder label "To".
        assertEquals("To", history().tvToDate.text)
        // The new limits run from day 20 to day 5: "from" plus 15 days, which now ends before
        // today.
        picker(R.id.tvToDate).run { assertEquals(day(20) to day(5), day(datePicker.minDate) to day(datePicker.maxDate)); dismiss() }
        search()
        // Searching with an empty "to" date is stopped by a toast and fetches nothing.
        assertEquals("Please select the to date", ShadowToast.getTextOfLatestToast())

        pick(R.id.tvToDate, 5)
        search()
        // Days 20 to 5 back leave out today's payment, so the empty state shows.
        assertTrue(texts(history()).containsAll(listOf("No transactions found", "There are no transactions for the selected dates.")))

        // One day as both "from" and "to" is a valid range.
        pick(R.id.tvFromDate, 10)
        pick(R.id.tvToDate, 0)
        // Moving "from" to today keeps "to" at today, because today is still within from + 15
        // days, so the search covers a single day.
        pick(R.id.tvFromDate, 0)
        assertEquals(day(0), history().tvToDate.text)
        search()
        assertEquals(listOf("Pending ₹120"), rows())
    }

    @Test
    fun searchWhileOfflineShowsTheFailureSheet() {
        paid("120.00")
        host.manage(ManagementScreenType.TRANSACTIONHISTORY)
        idle(3000)
        // A null active network makes the device report no connection for the search that follows.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        pick(R.id.tvFromDate, 3)
        search()
        idle(4000) // the core retries three times, a second apart, before it reports the failure
        // The failure sheet replaces the history, so these two texts are all that shows.
        assertEquals(listOf("Something went wrong", "Try again"), texts())
    }

    @Test
    fun eachManagementScreenTypeAndMenuRowOpensItsScreen() {
        // Before registration the deregister screen does not open; the host gets this failure at
        // once.
        host.manage(ManagementScreenType.DEREGISTERUPI)
        idle(1000)
        assertEquals(listOf("onPayUFailure type=125 code=109 message=User is not registered result=null"), host.results)
        registerWithAccount()
        // Removes every fragment synchronously with commitNow and empties
        // BottomSheetStack.sheetStack as well, so the stack and the fragment manager agree before
        // the next screen opens.
        fun closeAll() {
            host.supportFragmentManager.fragments.forEach { host.supportFragmentManager.beginTransaction().remove(it).commitNow() }
            BottomSheetStack.sheetStack.clear()
            idle(500)
        }
        // Each entry pairs a screen type with the menu row id that should lead to the same
        // fragment class.
        val screens = listOf(
            Triple(ManagementScreenType.TRANSACTIONHISTORY, R.id.layout_payment_info, TransactionHistoryFragment::class.java),
            Triple(ManagementScreenType.MANAGEUPIACCOUNTS, R.id.layout_primary_account, LinkedUpiAccountsFragment::class.java),
            Triple(ManagementScreenType.DISPUTE, R.id.layout_change_pin, HelpFragment::class.java),
            Triple(ManagementScreenType.DEREGISTERUPI, R.id.layout_delete_account, DeregisterAllAccountsFragment::class.java),
        )
        // Every type is checked twice: once opened directly by manage, and once through its row in
        // the ALL menu.
        for ((type, row, expected) in screens) {
            host.manage(type)
            idle(3000)
            // The type's name is the assertion message, so a failure says which screen type was
            // wrong.
            assertEquals(type.name, expected, shown().last().javaClass)
            closeAll()
            host.manage(ManagementScreenType.ALL)
            idle(3000)
            passDebounce()
            tap(row)
            idle(1000)
            assertEquals("row of $type", expected, shown().last().javaClass)
            closeAll()
        }
    }
}
