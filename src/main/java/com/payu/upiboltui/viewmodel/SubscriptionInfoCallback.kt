package com.payu.upiboltui.viewmodel

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.PayUSimInfo
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder

/**
 * Callback for handling the SIM Details fetch response.
 * This callback determines the next step in the flow based on the number of active SIMs found.
 *
 * @property viewModel The [UpiBoltBaseViewModel] used to update the screen state.
 * @property startTime The system time when the fetch request started (milliseconds).
 */
class SubscriptionInfoCallback(
    private val viewModel: UpiBoltBaseViewModel,
    private val startTime: Long
) : PayUUPIBoltCallBack {

    /**
     * The cast to ArrayList<PayUSimInfo> cannot check element types at runtime, hence the
     * suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        viewModel.sendAnalyticsEvent("boltSubscriptionInfoStatus", "success", startTime, UpiBoltConfigHolder.flowType)

        // Safely cast the result to an ArrayList of PayUSimInfo
        val simInfoList = response.result as? ArrayList<PayUSimInfo>

        // A null result, a result that is not an ArrayList, or an empty list all finish with code
        // 107.
        if (simInfoList != null && simInfoList.isNotEmpty()) {
            // Exactly one SIM checks binding for it directly. Two or more open the SIM selection
            // sheet with the whole list.
            when (simInfoList.size) {
                1 -> {
                    // CASE 1: Only one valid SIM found.
                    val singleSimInfo = simInfoList[0]
                    // Skipped when coreInstance is null. Otherwise DeviceBindingCallback receives
                    // this SIM for retries and consent.
                    PayUUPIBoltUI.coreInstance?.checkDeviceBinding(
                        singleSimInfo.mobileNumber,
                        singleSimInfo.subscriberId,
                        DeviceBindingCallback(viewModel, singleSimInfo)
                    )
                }

                else -> {
                    // CASE 2: Multiple SIMs found.
                    // We need to transition to a SIM selection screen.
                    ScreenNavigator.show(PayUBottomSheetInfo(layout = R.layout.sim_selection_bottom_sheet, pluginAction = ScreenType.SIM_SELECTION, tag = "SIM_SELECTION", data = simInfoList, ctFlowType = UpiBoltConfigHolder.flowType), viewModel.screenEvents)
                }
            }
        } else {
            // CASE 3: No SIMs found.
            viewModel.finishWithResponse(PayUUPIBoltResponse(viewModel.resolveResponseType(), 107, "No active sim found in device"))
        }
    }

    /**
     * Failure goes to the shared error handler with no retry data, after the analytics event
     * records its code.
     */
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        viewModel.sendAnalyticsEvent("boltSubscriptionInfoStatus", "failure", startTime, UpiBoltConfigHolder.flowType, error = response.message, errorCode = response.code.toString())
        viewModel.handleResponseError(response, null)
    }
}
