/*
 * Runs the example host under Robolectric as a scripted session: it fakes the device state, starts
 * the requested flow, then replays the steps one at a time. A step types into a field, taps the
 * view that shows a given text, or makes a new host call, and the main looper is idled after each
 * step so the screens settle. ScreenPrinter is registered for all fragments, children included,
 * and prints each screen once as it resumes.
 */
package com.payu.upiboltui.example

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.telephony.SubscriptionManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.payu.commonmodelssdk.listeners.PayUHashGenerationListener
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.model.ManagementScreenType
import com.payu.upiboltui.utils.ViewClickUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import java.time.Duration

/**
 * Starts the example host under Robolectric, which plays the device: the permissions are granted, the
 * network is up and one SIM carries the host's phone number. Run (see README):
 *   mvn -q test -Dtest=ExampleRun -Dexample=pay -Dsteps="Set up UPI;Continue"
 * -Dexample is pay or a ManagementScreenType (ALL, TRANSACTIONHISTORY, MANAGEUPIACCOUNTS, DISPUTE,
 * DEREGISTERUPI); -Dsteps is what a person does, in order: a text to tap, or id=text to type into the
 * field with that id (or the field inside the view with that id), or @pay / @TYPE for the host's next call.
 * Prints the title and the buttons of each screen as it opens, and each callback the host gets.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(
            listOf(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                    .setNumber(ExampleHostActivity.PHONE).setCarrierName("Example carrier").buildSubscriptionInfo()
            )
        )
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Gives the active network the internet capability, which is what
        // NetworkUtils.isNetworkAvailable tests on API 23 and later.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        // Passing true makes the callbacks fire for child fragments too, not only for fragments of
        // the activity's own manager.
        host.supportFragmentManager.registerFragmentLifecycleCallbacks(ScreenPrinter, true)
        start(host, System.getProperty("example") ?: "pay")
        // Steps are split on ';' and blank ones are dropped, so "a;;b;" yields a then b; with no
        // property set, nothing more runs.
        System.getProperty("steps").orEmpty().split(';').filter { it.isNotBlank() }.forEach { step ->
            println("[step] $step")
            if (step.startsWith("@")) {
                // the host's next call: a result clears the library's config, so the host builds it again first
                host.upiBoltUI = PayUUPIBoltUI.getInstance(host, host.config, object : PayUHashGenerationListener {})
                // return@forEach ends only this step, so the later steps still run.
                return@forEach start(host, step.drop(1))
            }
            // Without '=' this is empty and the whole step is a text to tap; "name=abc" gives the
            // field name and types abc.
            val field = step.substringBefore('=', "")
            // Screens are searched newest first, so a text that also appears on a screen below an
            // open sheet resolves to the sheet.
            val view = host.shownViews().firstNotNullOfOrNull { root ->
                if (field.isNotEmpty()) root.find { app.resources.getResourceEntryName(it.id) == field }
                    ?.let { it as? EditText ?: it.find { v -> v is EditText } }
                else root.find { it is TextView && it.text.toString() == step }
            } ?: error("\"$step\" is not on the screen")
            if (view is EditText) view.setText(step.substringAfter('='))
            else {
                // the library takes one tap a second, by the real clock
                ViewClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ViewClickUtils, 0)
                // Climbs from the matched view to the nearest clickable ancestor, since a label
                // often sits inside the clickable row; first throws if no ancestor is clickable.
                generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
            }
            idle()
        }
    }

    private fun start(host: ExampleHostActivity, run: String) {
        when (run) {
            "pay" -> host.pay("10.00", "example${System.nanoTime()}")
            else -> host.manage(ManagementScreenType.valueOf(run))
        }
        idle()
    }

    /**
     * idleFor advances the paused main looper's clock by two seconds and runs everything that
     * falls due, including delayed posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** The roots of the shown screens, the newest first. */
    private fun ExampleHostActivity.shownViews(): List<View> {
        val all = mutableListOf<View>()
        fun walk(fragments: List<Fragment>): Unit = fragments.forEach {
            // Only resumed fragments with a shown view count, but their children are walked even
            // when the parent is skipped.
            it.view?.takeIf { v -> it.isResumed && v.isShown }?.let(all::add)
            walk(it.childFragmentManager.fragments)
        }
        walk(supportFragmentManager.fragments)
        // Fragments are collected parents first, in manager order, so reversing the list puts the
        // latest and innermost first.
        return all.reversed()
    }

    /** Prints each screen (sheet or fragment) when it is first shown. */
    object ScreenPrinter : FragmentManager.FragmentLifecycleCallbacks() {
        private val printed = mutableSetOf<Fragment>()

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            val root = f.view ?: return
            // add returns false for a fragment that was already printed, so a screen that resumes
            // again is not printed twice.
            if (!printed.add(f)) return
            val title = root.findViewById<TextView>(R.id.tvHeader)?.takeIf { it.isShown }?.text
            val buttons = mutableListOf<String>()
            collectButtons(root, buttons)
            println("[screen] ${f.javaClass.simpleName}${title?.let { " \"$it\"" } ?: ""} buttons=$buttons")
        }

        private fun collectButtons(view: View, out: MutableList<String>) {
            if (!view.isShown) return
            if (view.hasOnClickListeners()) {
                val text = (view.find { it is TextView && it.text.isNotBlank() } as? TextView)?.text
                // A clickable view is reported by its first non-blank text and is not searched
                // further; without text, its children are searched.
                if (text != null) return out.plusAssign(text.toString())
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) collectButtons(view.getChildAt(i), out)
        }
    }
}

/** The first shown view in this tree that [match]es. */
private fun View.find(match: (View) -> Boolean): View? = when {
    // Hidden views and their whole subtrees are skipped; the search is depth first and checks a
    // view before its children.
    !isShown -> null
    match(this) -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(match) }
    else -> null
}
