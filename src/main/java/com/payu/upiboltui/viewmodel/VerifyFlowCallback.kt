/*
 * Continues the verify flow for the configured flow type. On success it shows a verifying screen
 * that cannot be closed, tagged with ctFlowType. When the view model has a session, it starts
 * polling with VerifyRetryCallback, which finishes the flow. Failures go to the view model's
 * handleResponse.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BoltSession

/**
 * Shows the verify-payment screen and starts the verification session for the configured flow type.
 */
internal class VerifyFlowCallback(
    private val viewModel: BankListViewModel
) : PayUUPIBoltCallBack {

    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        ScreenNavigator.navigate(
            PayUBottomSheetInfo(
                layoutId = R.layout.upi_verifying_payment_screen,
                screenType = ScreenType.VERIFY_PAYMENT,
                tag = "VERIFY_PAYMENT",
                isCancelable = false,
                showCloseIcon = false,
                dataType = UpiBoltConfigHolder.ctFlowType
            ),
            viewModel.screenEvents
        )
        // With no session, the verifying screen stays up and no polling starts.
        val session = viewModel.session ?: return
        BoltSession.coreStartPolling(
            viewModel.getApplication<Application>(),
            VerifyRetryCallback(viewModel),
            session,
            UpiBoltConfigHolder.ctFlowType
        )
    }

    /**
     * Unlike the repeat path, failures here go to handleResponse rather than handleResponseError.
     */
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.handleResponse(response)
    }
}
