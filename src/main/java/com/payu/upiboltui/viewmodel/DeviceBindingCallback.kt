package com.payu.upiboltui.viewmodel

import android.app.Application
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.PayUSimInfo
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.UpiBoltUtils

/**
 * Callback for handling the device binding status response.
 * This callback processes both success and failure scenarios.
 *
 * @property viewModel The [UpiBoltBaseViewModel] used to update the screen state.
 * @property simInfo The [PayUSimInfo] corresponding to the current selection.
 */
class DeviceBindingCallback(
    private val viewModel: UpiBoltBaseViewModel,
    private val simInfo: PayUSimInfo
) : PayUUPIBoltCallBack {

    /**
     * Binding succeeded, so verification starts with true. The 108 path without a registered
     * number passes false instead.
     */
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        viewModel.startDeviceVerification(simInfo, true)
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        // Only code 108 continues the flow here. Any other failure ends it, after its response
        // type is replaced by the one the view model resolves.
        if (response.code != 108) {
            response.responseType = viewModel.resolveResponseType()
            viewModel.finishWithResponse(response)
            return
        }
        // A non-empty registered mobile leads to a consent sheet showing that number in E.164
        // form. A null or empty one falls through to the welcomeScreenShown branch.
        val registered = PayUUPIBoltUI.coreInstance?.registeredMobile
        if (!registered.isNullOrEmpty()) {
            //Display consent sheet
            val application = viewModel.getApplication<Application>()
            viewModel.showInfoSheet(
                GenericInfoModel(
                    title = application.getString(R.string.verify_device_error),
                    message = application.getString(
                        R.string.payu_device_binding_consent_message, UpiBoltUtils.toE164Mobile(
                            registered
                        )
                    ),
                    buttonText = application.getString(R.string.payu_okay),
                    isErrorImgVisible = true,
                    nextAction = ScreenType.DEVICE_BINDING_PROCEED,
                    retryData = simInfo,
                    negativeBtnText = application.getString(R.string.payu_cancel)
                )
            )
        } else {
            // welcomeScreenShown makes the welcome screen appear only once. The first such failure sets
            // the flag and shows welcome, and a later one goes straight to verification.
            if (viewModel.welcomeScreenShown) {
                //Move to device binding
                viewModel.startDeviceVerification(simInfo, false)
            } else {
                //Show Welcome screen. Device binding will be shown in next flow.
                viewModel.welcomeScreenShown = true
                viewModel.showWelcomeScreen(ScreenType.MOBILE_VERIFICATION, simInfo)
            }
        }
    }
}
