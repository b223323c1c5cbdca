/*
 * Handles the set-MPIN tap. It logs the click, attaching the current customer account when there
 * is one. If the network is available, it posts a bottom-sheet screen event for MPIN setup that
 * carries that account; otherwise it shows a network error.
 */
package com.payu.upiboltui.view.fragments

import android.app.Application

import com.payu.upiboltui.R
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.NetworkUtils

import java.util.HashMap


class PinSetupClickListener(private val fragment: UpiSetupFragment) : Function0<Unit> {

    override fun invoke() {
        // The account entry is added only when customerAccounts is non-null, so the logged map can
        // be empty.
        val logData = HashMap<String, Any>().apply {
            fragment.upiSetupViewModel.customerAccounts?.let {
                put("account", it)
            }
        }
        fragment.logCtaClick("setMPIN", fragment.screenName ?: "", logData, UpiBoltConfigHolder.flowType)
        val application = fragment.upiSetupViewModel.getApplication<Application>()
        if (NetworkUtils.isNetworkAvailable(application)) {
            // With no customer account, nothing is posted and no error is shown.
            fragment.upiSetupViewModel.customerAccounts?.let {
                val info = PayUBottomSheetInfo(
                    layout = R.layout.fragment_mpin_setup_btsheet,
                    pluginAction = ScreenType.M_PIN_SETUP,
                    tag = "M_PIN_SETUP",
                    data = it,
                    ctFlowType = UpiBoltConfigHolder.flowType
                )
                // Assigning LiveData.value must happen on the main thread.
                fragment.upiSetupViewModel.screenEvents.value = Event(info)
            }
        } else {
            fragment.upiSetupViewModel.showNetworkError()
        }
    }
}
