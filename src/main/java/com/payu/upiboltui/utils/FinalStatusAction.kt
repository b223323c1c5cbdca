package com.payu.upiboltui.utils

import android.app.Application
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.upiboltui.model.UpiBoltConfigHolder

/**
 * Final status action that reports the last verification response.
 * 
 * This handler checks if the last verification response was successful
 * or failed, and invokes the appropriate callback method.
 * 
 * @param application Android application instance
 * @param callback PayUUPIBoltCallBack to notify final result
 * @param verifier Session instance for verification and analytics
 * @param ctFlowType Flow type for analytics
 */
internal class FinalStatusAction(
    val application: Application,
    val callback: PayUUPIBoltCallBack,
    val verifier: BoltSession,
    val ctFlowType: String,
) : () -> Unit {
    /**
     * Executes final status handling.
     * 
     * Checks the last verification response and invokes success or failure
     * callback accordingly. Logs final analytics event.
     */
    override fun invoke() {
        // If no response was stored, nothing is logged and the callback is never invoked.
        verifier.lastResponse?.let {
            // Code 0 is treated as success. This includes non-final statuses that
            // VerifyStatusCallback stores with code 0. Any other code, such as a raw API failure,
            // is reported as failure with that code as the event group.
            if (it.code == 0) {
                verifier.logAnalyticsEvent(
                    application,
                    "boltPaymentVerifyStatus",
                    "success",
                    ctFlowType,
                    amount = UpiBoltConfigHolder.paymentParams?.amount,
                    verificationCount = verifier.verificationCount,
                    txnId = UpiBoltConfigHolder.paymentParams?.txnId,
                )

                // The stored response is forwarded as it is.
                callback.onPayUSuccess(it)
            } else {
                verifier.logAnalyticsEvent(
                    application,
                    "boltPaymentVerifyStatus",
                    "failure",
                    ctFlowType,
                    amount = UpiBoltConfigHolder.paymentParams?.amount,
                    error = it.message,
                    verificationCount = verifier.verificationCount,
                    txnId = UpiBoltConfigHolder.paymentParams?.txnId,
                    eventGroup = it.code.toString(),
                )

                callback.onPayUFailure(it)
            }
        }
    }
}
