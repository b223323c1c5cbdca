package com.payu.upiboltui.viewmodel

import android.app.Application
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.PayUSimInfo
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BankLogoPreloader

/**
 * Callback for handling the UPI Bolt Handshake status response.
 * Processes handshake success or failure signals from the SDK core.
 *
 * @property viewModel The [UpiBoltBaseViewModel] associated with the current flow.
 * @property startTime The system time (millis) when handshake initiation started, used for latency analytics.
 * @property isFetchFlow Flag indicating if this handshake is part of the fetch-details flow
 * instead of mobile verification.
 */
class HandshakeCallback(
    private val viewModel: UpiBoltBaseViewModel,
    private val startTime: Long,
    private val isFetchFlow: Boolean,
    private val application: Application,
    private val simInfo: PayUSimInfo
) : PayUUPIBoltCallBack {

    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // Cancelled first so the timeout action cannot finish the flow after a successful
        // handshake.
        viewModel.timeoutTimer.cancel()
        viewModel.sendAnalyticsEvent(
            "boltHandshake", "success", startTime, UpiBoltConfigHolder.flowType
        )
        // The device is now bound, so later pay calls skip the welcome screen.
        BankLogoPreloader.markRegistered(application)
        // The fetch flow continues without a screen. Mobile verification shows the verified sheet
        // carrying lastAction.
        if (isFetchFlow) {
            viewModel.continueFetchFlow()
        } else {
            ScreenNavigator.show(PayUBottomSheetInfo(layout = R.layout.upi_verifying_no_screen, pluginAction = ScreenType.MOBILE_VERIFIED, tag = "MOBILE_VERIFIED", data = viewModel.lastAction, ctFlowType = UpiBoltConfigHolder.flowType), viewModel.screenEvents)
        }
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        // Analytics go out before any handling, so every failure is logged with its code and
        // latency from startTime.
        viewModel.sendAnalyticsEvent(
            "boltHandshake", "failure", startTime, UpiBoltConfigHolder.flowType,
            error = response.message,
            errorCode = response.code.toString()
        )
        // Cancelled before either branch, so a timeout cannot end the flow while the error is
        // handled or shown.
        viewModel.timeoutTimer.cancel()
        // Codes 1, 105, 106 and 111 go to the shared error handler. Every other code shows a retry
        // sheet that reopens mobile verification with the same SIM.
        if (response.code == 1 || response.code == 106 || response.code == 105 || response.code == 111) {
            viewModel.handleResponseError(response, null)
        } else {

            //Show error sheet for other failures
            val title: String =
                application.getString(if (isFetchFlow) R.string.payu_some_error_occurred else R.string.payu_verification_failed)

            // Handle the potential null from response.message
            val message: String =
                application.getString(if (isFetchFlow) R.string.payu_fetching_details_failed_msg else R.string.payu_verification_failed_msg)
            // The response message wins, and the flow-specific text is used only when it is null.
            // An empty message is still shown.
            val finalMessage = response.message ?: message

            val buttonText: String = application.getString(R.string.payu_try_again)
            viewModel.showInfoSheet(
                GenericInfoModel(
                    title = title,
                    message = finalMessage,
                    buttonText = buttonText,
                    isErrorImgVisible = true,
                    nextAction = ScreenType.MOBILE_VERIFICATION,
                    retryData = simInfo
                )
            )
        }
    }
}
