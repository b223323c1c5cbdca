package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUAccountDetail
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.Event

/**
 * Callback for setVPA().
 */
internal class VpaUpdateCallback(
    private val viewModel: UpiBoltAccountsViewModel,
    private val isManual: Boolean,
    private val accountDetail: PayUAccountDetail
) : PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        viewModel.logUpiIdStatus("success", isAuto = !isManual)
        // The suffix used is read before success resets the retry state, so the next auto
        // attempt starts from -1 and no suffix.
        val usedSuffix = viewModel.lastVpaSuffix
        viewModel.retryCount = -1
        viewModel.lastVpaSuffix = null

        // A null result ends here with no event, leaving eventLiveData in Loading.
        val result = response.result ?: return

        // Persist the suffix used for an auto-generated VPA
        if (!isManual && usedSuffix != null) {
            UpiBoltConfigHolder.savedVpaSuffix = usedSuffix
        }

        viewModel.eventLiveData.value = Event(NetworkResponse.Success(result))
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        // Code 1 on an auto attempt means the ID is taken. The suffix goes 0, 1, 2 and so on (the
        // IDs tried -1, -2, -3), and the request is retried.
        if (response.code == 1 && !isManual) {
            viewModel.retryCount++
            viewModel.lastVpaSuffix = viewModel.lastVpaSuffix?.plus(1) ?: 0

            viewModel.logUpiIdStatus("UPIIDTaken", isAuto = !isManual, errorCode = response.code.toString())

            // After more than three taken IDs, let the user enter one
            if (viewModel.retryCount != -1 && viewModel.retryCount > 3) {
                viewModel.retryCount = -1
                viewModel.lastVpaSuffix = null
                ScreenNavigator.show(
                    PayUBottomSheetInfo(
                        layoutResId = R.layout.fragment_upiedit_btsheet,
                        screenType = ScreenType.UPDATE_VPA,
                        infoObject = accountDetail,
                        tag = ScreenType.UPDATE_VPA.name,
                        flowType = UpiBoltConfigHolder.flowType
                    ),
                    viewModel.screenEvents
                )
                // Returning skips the automatic retry below.
                return
            }

            // The retry goes back through updateVpa, which raises the suffix to the highest one
            // found on the accounts.
            viewModel.updateVpa(accountDetail, isManual = false)
        } else {
            viewModel.retryCount = -1
            viewModel.lastVpaSuffix = null

            viewModel.logUpiIdStatus("failure", isAuto = !isManual, errorCode = response.code.toString())
            // Only a failed auto attempt opens the edit sheet, so the user can type an ID.
            if (!isManual) {
                ScreenNavigator.show(
                    PayUBottomSheetInfo(
                        layoutResId = R.layout.fragment_upiedit_btsheet,
                        screenType = ScreenType.UPDATE_VPA,
                        infoObject = accountDetail,
                        tag = ScreenType.UPDATE_VPA.name,
                        flowType = UpiBoltConfigHolder.flowType
                    ),
                    viewModel.screenEvents
                )
            }
            // Routed with no request payload.
            viewModel.handleResponseError(response, null)
        }
    }
}
