/*
 * Handles the pay tap. It records the click both as a Kibana event on the view model and as a
 * CleverTap event, and sends a registered handshake status. It then starts payment through the
 * session when the network is available, or shows a network error otherwise.
 */
package com.payu.upiboltui.view.fragments

import android.app.Application

import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.model.KibanaDataInfo
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.NetworkUtils
import com.payu.upiboltui.viewmodel.VerifyFlowCallback


import org.json.JSONObject

class PayClickListener(private val fragment: UpiSetupFragment) : Function0<Unit> {

    override fun invoke() {
        val viewModel = fragment.upiSetupViewModel
        val jsonObj = JSONObject().apply {
            put("name", "pay")
            // The masked account number is null when no customer account is loaded, and the event
            // is still sent.
            put("account", viewModel.customerAccounts?.bankAccounts?.maskedAccnumber)
            put("type", UpiBoltConfigHolder.flowType)
        }
        viewModel.kibanaEvents.value = Event(
            KibanaDataInfo(
                eventKey = "boltCTAClicked",
                eventData = jsonObj.toString(),
                screenName = fragment.screenName,
                name = "pay"
            )
        )
        AnalyticsUtils.logClevertapCTAClickedEvent(
            fragment.requireContext(),
            "pay",
            UpiBoltConfigHolder.flowType,
            screenName = fragment.screenName ?: ""
        )
        // Sent before the network check, so it goes out even when payment cannot start.
        viewModel.sendHandshakeStatus("registered", null)
        val application = viewModel.getApplication<Application>()
        if (NetworkUtils.isNetworkAvailable(application)) {
            // Without a bank account, this returns after the logging, and the loading state is
            // never set.
            val accountDetail = viewModel.customerAccounts?.bankAccounts ?: return
            // Loading is signalled before the session call, and a VerifyFlowCallback built on the
            // view model is passed as that call's callback.
            viewModel.payButtonLoading.value = Event(true)
            viewModel.session?.coreStartPayment(
                viewModel.getApplication<Application>(),
                accountDetail,
                VerifyFlowCallback(viewModel),
                UpiBoltConfigHolder.flowType
            )
        } else {
            viewModel.showNetworkError()
        }
    }
}
