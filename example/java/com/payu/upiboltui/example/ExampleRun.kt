package com.payu.upiboltui.example

import android.Manifest
import android.os.Looper
import android.telephony.SubscriptionManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.payu.upiboltui.R
import com.payu.upiboltui.model.ManagementScreenType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/**
 * Starts the example host under Robolectric, which plays the device: the permissions are granted and
 * one SIM carries the host's phone number. Run: mvn -q test -Dtest=ExampleRun -Dexample=pay
 * (or -Dexample=ALL, TRANSACTIONHISTORY, MANAGEUPIACCOUNTS, DISPUTE, DEREGISTERUPI).
 * Prints the title and the buttons of each screen as it opens, and what the host is told.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(
            listOf(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                    .setNumber(ExampleHostActivity.PHONE).setCarrierName("Example carrier").buildSubscriptionInfo()
            )
        )
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        host.supportFragmentManager.registerFragmentLifecycleCallbacks(ScreenPrinter, true)
        when (val run = System.getProperty("example") ?: "pay") {
            "pay" -> host.pay("10.00", "example${System.currentTimeMillis()}")
            else -> host.manage(ManagementScreenType.valueOf(run))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Prints each screen (sheet or fragment) when it is shown. */
    object ScreenPrinter : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            val root = f.view ?: return
            val title = root.findViewById<TextView>(R.id.tvHeader)?.takeIf { it.isShown }?.text
            val buttons = mutableListOf<String>()
            collectButtons(root, buttons)
            println("[screen] ${f.javaClass.simpleName}${title?.let { " \"$it\"" } ?: ""} buttons=$buttons")
        }

        private fun collectButtons(view: View, out: MutableList<String>) {
            if (!view.isShown) return
            if (view is TextView && view.hasOnClickListeners() && view.text.isNotBlank()) out += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collectButtons(view.getChildAt(i), out)
        }
    }
}
