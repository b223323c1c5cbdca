package com.payu.upiboltui.utils

import android.app.Application
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

/**
 * Callback wrapper for payment status responses.
 * 
 * PaymentStatusCallback intercepts payment responses from the SDK
 * and logs analytics before forwarding to the final callback.
 * 
 * @param verifier Session instance for analytics logging
 * @param application Android application instance
 * @param ctFlowType Flow type for analytics
 * @param params Payment parameters used for the transaction
 * @param callback Final callback to receive payment result
 */
internal class PaymentStatusCallback(
    val verifier: BoltSession,
    val application: Application,
    val ctFlowType: String,
    val params: PayUUPIBoltPaymentParams,
    val callback: PayUUPIBoltCallBack,
) : PayUUPIBoltCallBack {
    /**
     * Handles successful payment response.
     * 
     * Logs success analytics event before forwarding to callback.
     * 
     * @param response PayU response containing transaction details
     */
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // The event is logged before forwarding, so it is recorded even if the callback throws.
        verifier.logAnalyticsEvent(
            application,
            "boltPaymentStatus",
            "success",
            ctFlowType,
            params.amount,
            txnId = params.txnId,
        )
        // The response is forwarded unchanged.
        callback.onPayUSuccess(response)
    }

    /**
     * Handles failure or cancellation response.
     * 
     * Logs failure/cancellation analytics event before forwarding to callback.
     * 
     * @param response PayU response containing error details
     */
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        // Code 2 is logged as "cancelled" and every other code as "failure", with the code as the
        // event group. Both still go to onPayUFailure with the unchanged response.
        val status = if (response.code == 2) "cancelled" else "failure"
        verifier.logAnalyticsEvent(
            application,
            "boltPaymentStatus",
            status,
            ctFlowType,
            params.amount,
            response.message,
            txnId = params.txnId,
            eventGroup = response.code.toString(),
        )
        callback.onPayUFailure(response)
    }
}
