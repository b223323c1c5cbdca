/*
 * Takes the result of the availability check and decides where the flow goes next. On success it
 * records the bank handle in UpiBoltConfigHolder. It then either returns the response to the
 * caller or, when permissions are required, moves on to subscriber lookup or the permission
 * welcome screen. On failure it logs the error, then either returns the response or shows an API
 * failure screen, depending on the code.
 */
package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.PgDetails
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.Event

/**
 * Handles the result of the UPI Bolt availability check started by
 * UpiBoltViewModel.checkUpiBoltEnabledAsync.
 */
class UpiBoltEnabledCallback(
    private val viewModel: UpiBoltViewModel,
    private val permissionRequired: Boolean,
    private val callback: (PayUUPIBoltResponse) -> Unit
) : PayUUPIBoltCallBack {

    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        viewModel.trackEvent("isUpiBoltEnabled", "success", viewModel.startTimeMillis)
        val pgDetails = response.result as? PgDetails
        // vpa becomes null when result is not PgDetails. When the first configured plugin type is
        // BHIM it takes bhimBankHandle, and otherwise bankHandle.
        UpiBoltConfigHolder.vpa = if (pgDetails != null) {
            val pluginType = UpiBoltConfigHolder.config?.pluginTypes?.get(0)
            if (pluginType == PluginType.BHIM) pgDetails.bhimBankHandle else pgDetails.bankHandle
        } else {
            null
        }

        if (!permissionRequired) {
            callback(response)
            return
        }

        val hasPermissions = PayUUPIBoltUI.coreInstance?.hasPermissions() ?: false
        if (hasPermissions) {
            viewModel.fetchSubscriberInfo()
        } else {
            // A second pass without permissions only raises a toast event, so the welcome screen
            // is shown at most once per view model.
            if (viewModel.welcomeScreenShown) {
                viewModel.toastEvents.value = Event(Any())
                return
            }
            viewModel.welcomeScreenShown = true
            viewModel.showWelcomeScreen(ScreenType.REQUEST_PERMISSION)
        }
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.trackEvent("isUpiBoltEnabled", "failure", viewModel.startTimeMillis, errorMsg = response.message, errorCode = response.code.toString())
        if (!permissionRequired) {
            callback(response)
            return
        }
        // Codes 1, 101 and 104 return to the caller with a response type resolved by the view
        // model. Any other code, for example 3, shows the API failure screen for
        // UPI_BOLT_AVAILABLE.
        when (response.code) {
            1, 101, 104 ->
                callback(response.also { it.responseType = viewModel.resolveResponseType() })
            else -> viewModel.showApiFailure(ScreenType.UPI_BOLT_AVAILABLE)
        }
    }
}
