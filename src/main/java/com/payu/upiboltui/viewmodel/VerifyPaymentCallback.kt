/*
 * Continues the repeat verify flow. It shows a verifying screen that cannot be closed, tagged
 * "repeat", and marks linked accounts as the action to retry. When the view model has a session,
 * it starts "repeat" polling with VerifyPaymentRetryCallback. Failures go to handleResponseError.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.BoltSession

/**
 * Shows the verify-payment screen and starts the repeat verification session.
 */
internal class VerifyPaymentCallback(
    private val viewModel: UpiBoltViewModel
) : PayUUPIBoltCallBack {

    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        ScreenNavigator.navigate(
            PayUBottomSheetInfo(
                layoutId = R.layout.upi_verifying_payment_screen,
                screenType = ScreenType.VERIFY_PAYMENT,
                tag = "VERIFY_PAYMENT",
                isCancelable = false,
                showCloseIcon = false,
                dataType = "repeat"
            ),
            viewModel.screenEvents
        )
        // A later retryLastAction will therefore refetch linked accounts.
        viewModel.lastAction = ScreenType.LINKED_ACCOUNT
        // With no session, the verifying screen stays up and no session runs.
        val session = viewModel.session ?: return
        BoltSession.coreStartPolling(
            viewModel.getApplication<Application>(),
            VerifyPaymentRetryCallback(viewModel),
            session,
            "repeat"
        )
    }

    /**
     * No request payload is passed along with this failure.
     */
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.handleResponseError(response, null)
    }
}
