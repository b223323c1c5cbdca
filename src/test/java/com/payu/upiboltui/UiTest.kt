/*
 * Base class for Robolectric tests that drive the UPI Bolt UI through its example host activity.
 * Before each test, startHost resets both SDK singletons and the shared sheet stack, grants the
 * phone and SMS permissions, installs one SIM and gives the active network internet capability.
 * Only after that does it build the activity, so every test starts from the same state. The
 * helpers read the screen by walking the fragment tree and the view tree, skipping anything not
 * shown. They act by clicking views after clearing the click debounce, then idle the main looper
 * so posted work and callbacks run. registerWithAccount skips the UI and calls the core directly,
 * in order: bind, fetch accounts, set the UPI ID, set the PIN.
 */
package com.payu.upiboltui

import android.Manifest
import android.os.Looper
import android.telephony.SubscriptionManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.payu.commonmodelssdk.listeners.OTPVerificationInterface
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.FetchAccountsIInResponse
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.PayUUPIBolt
import com.payu.upiboltui.example.ExampleHostActivity
import com.payu.upiboltui.utils.BankLogoPreloader
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.view.bottomSheetFragments.BankAccountSetupSheet
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.time.Duration

/**
 * Starts the example host with a fresh core, the permissions granted and one SIM with the host's
 * number; taps views as a person would and looks at what is shown.
 */
@RunWith(RobolectricTestRunner::class)
abstract class UiTest {
    lateinit var host: ExampleHostActivity
    /**
     * A getter rather than a stored value, so each read returns the application of the test now
     * running and never one kept from an earlier test.
     */
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        // The resets come before the activity is built, so the host starts against fresh
        // singletons rather than state left by the previous test.
        PayUUPIBolt.reset(app)
        PayUUPIBoltUI.reset(app)
        // BottomSheetStack is an object, so its stack lives for the whole process and would
        // otherwise still hold sheets from an earlier test.
        BottomSheetStack.sheetStack.clear()
        com.payu.upiboltui.model.UpiBoltConfigHolder.savedVpaSuffix = -1 // a static the library keeps across resets
        // Granted before the activity starts, so permission checks made during start-up already
        // see both permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS)
        // Installs one SIM in slot 0 with subscription id 1; a test that needs another SIM layout
        // calls sims again, which replaces the whole list.
        sims(ExampleHostActivity.PHONE)
        // Robolectric's default network lacks the internet capability the library checks for.
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        // The capability is attached to whichever network is active now; a test that changes the
        // active network must set it again.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // tests begin on a resumed host with its views attached.
        host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
    }

    /**
     * The subscription id is the slot plus one. For example, sims("a", "b") gives ids 1 and 2 in
     * slots 0 and 1, named "Carrier 1" and "Carrier 2". Calling it with no numbers leaves no
     * active SIM.
     */
    fun sims(vararg numbers: String) = shadowOf(app.getSystemService(SubscriptionManager::class.java))
        .setActiveSubscriptionInfoList(numbers.mapIndexed { slot, number ->
            SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).setNumber(number)
                .setCarrierName("Carrier ${slot + 1}").buildSubscriptionInfo()
        })

    /** Runs what is due on the main thread, letting [millis] pass. */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The fragments (sheets and screens) whose views are shown, the newest last. */
    fun shown(): List<Fragment> {
        val all = mutableListOf<Fragment>()
        // Depth-first, each parent before its children, so a sheet opened by a screen lands after
        // that screen and "newest last" holds. Children are visited even when the parent is
        // skipped, but they cannot pass the isShown check while an ancestor is hidden.
        fun walk(fragments: List<Fragment>): Unit = fragments.forEach {
            // Both checks are needed: a fragment can be resumed while its view is hidden, or keep
            // a view after it has been paused.
            if (it.isResumed && it.view?.isShown == true) all += it
            walk(it.childFragmentManager.fragments)
        }
        walk(host.supportFragmentManager.fragments)
        return all
    }

    /**
     * reified lets filterIsInstance test the real type at run time; lastOrNull picks the newest
     * match, and the error lists what was shown to help find a wrong screen.
     */
    inline fun <reified T : Fragment> screen(): T =
        shown().filterIsInstance<T>().lastOrNull() ?: error("${T::class.simpleName} not shown; shown: ${shown()}")

    /** The texts of every shown view of the newest screen. */
    fun texts(fragment: Fragment = shown().last()): List<String> =
        mutableListOf<String>().also { collect(fragment.requireView(), it) }

    private fun collect(view: View, out: MutableList<String>) {
        // isShown is false when this view or any ancestor is not visible, so the whole hidden
        // subtree is skipped.
        if (!view.isShown) return
        // Buttons and EditTexts are TextViews too, so their labels and typed text are collected as
        // well; blank texts are left out.
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    /** Taps the shown [text] on the newest screen that has it, then lets [wait] ms pass. */
    fun tap(text: String, wait: Long = 500) = tap(wait, "\"$text\"") { it == text }

    /**
     * Taps the shown text that [matches] where a finger lands on it: on the nearest view that takes
     * clicks (a row or button around a plain text), a second after the last tap.
     */
    fun tap(wait: Long = 500, what: String = "text", matches: (String) -> Boolean) {
        // Newest fragment first, and within it the first match in depth-first layout order, so a
        // text repeated on an older screen underneath is not the one tapped.
        val view = shown().reversed().firstNotNullOfOrNull { find(it.requireView()) { v -> v is TextView && matches(v.text.toString()) } }
            ?: error("no $what on ${shown().map { it.javaClass.simpleName to texts(it) }}")
        // Clears the debounce first, or a second tap within a second would be ignored. The click
        // then goes to the nearest ancestor with a click listener: a plain label inside a
        // clickable row clicks the row, and if nothing above has a listener the text view itself
        // is clicked.
        passDebounce()
        (generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: view).performClick()
        // Advances the main looper's clock by wait ms, so work posted with a delay of up to that
        // long runs before the helper returns.
        idle(wait)
    }

    /** Taps the shown view with [id] on the newest screen that has one, then lets [wait] ms pass. */
    fun tap(id: Int, wait: Long = 500) {
        // The same search as the text tap, matching on view id instead.
        val view = shown().reversed().firstNotNullOfOrNull { find(it.requireView()) { v -> v.id == id } }
            ?: error("no view ${app.resources.getResourceEntryName(id)} on ${shown().map { it.javaClass.simpleName }}")
        passDebounce()
        view.performClick()
        idle(wait)
    }

    /** Types the debit card's last six digits and its expiry on the PIN sheet and taps Proceed. */
    fun enterCard(digits: String, expiry: String, wait: Long = 2500) {
        // requireView throws if the sheet is found but its view is gone.
        val sheet = screen<BankAccountSetupSheet>().requireView()
        for ((layout, text) in listOf(R.id.layoutCard to digits, R.id.layoutExpiry to expiry))
            // Both fields share the inner id etSetMPinInput, so each lookup is first narrowed to
            // its own layout. Appending one character at a time lets text watchers react to every
            // digit, as they would to typing.
            sheet.findViewById<View>(layout).findViewById<EditText>(R.id.etSetMPinInput).apply { text.forEach { append(it.toString()) } }
        // The default wait of 2500 ms is longer than a normal tap's, giving the PIN setup's
        // answers and any sheet change time to run.
        tap(R.id.btnUpiSetup, wait)
    }

    /** A person's taps are more than a second apart: lets ViewClickUtils' one-second debounce pass before the next tap. */
    fun passDebounce() = com.payu.upiboltui.utils.ViewClickUtils::class.java.getDeclaredField("lastClickTime")
        .apply { isAccessible = true }.setLong(com.payu.upiboltui.utils.ViewClickUtils, 0)

    /**
     * Returns the first shown view that matches, in depth-first order, without looking inside
     * hidden views.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (!view.isShown) return null
        if (match(view)) return view
        // The return inside let leaves find at once with the first child subtree that has a match.
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * Binds the device and links the host number's first HDFC account with a UPI ID and a PIN through
     * the core, as an earlier registration leaves them.
     */
    fun registerWithAccount(): PayUCustomerBankAccounts {
        // Throws NullPointerException when the UI library holds no core yet.
        val core = PayUUPIBoltUI.coreInstance!!
        // Each successful answer overwrites this, so after each idle it holds the answer to the
        // call just made.
        var last: PayUUPIBoltResponse? = null
        val callback = object : PayUUPIBoltCallBack {
            override fun onPayUSuccess(response: PayUUPIBoltResponse) { last = response }
            // Any refusal throws at once and fails the test, naming the response.
            override fun onPayUFailure(response: PayUUPIBoltResponse) = error("core refused: $response")
        }
        // Subscriber id "1" is the id that startHost gave the slot-0 SIM carrying this number.
        core.checkDeviceStatus("1", ExampleHostActivity.PHONE, object : OTPVerificationInterface {
            override fun onOTPListenerStarted() {}
            override fun onTimeElapsed() {}
            override fun onOTPReceived() {}
        }, callback)
        // The core answers through callbacks run on the main looper, so each call is followed by
        // idle before its result is read.
        idle()
        core.fetchAccountsWithIin("607152", "HDFC Bank", "HDFC", null, false, "2", callback)
        idle()
        // The cast fails if the last success was not the account list, and first() throws when
        // that list is empty.
        val account = (last!!.result as FetchAccountsIInResponse).accounts!!.first()
        // The UPI ID already contains '@', so it is passed in full rather than as a bare name.
        core.setVPA("shopper@upicore", account.bankAccounts, callback)
        idle()
        core.setMPIN(account.bankAccounts, "412345", "12/2029", callback)
        idle()
        BankLogoPreloader.markRegistered(app)
        return account
    }
}
