package com.payu.upiboltui.utils

import android.app.Application
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.model.UpiBoltConfigHolder

/**
 * Implements the periodic poll action used to verify transaction status.
 *
 * Each tick validates polling limits, checks hash availability,
 * and triggers a verification request until a definitive state is achieved.
 */
class PollStatusAction(
    val application: Application,
    val callback: PayUUPIBoltCallBack,
    val verifier: BoltSession,
    val ctFlowType: String,
) : (Long) -> Unit {
    /**
     * Performs the polling check for each timer tick.
     *
     * This method determines whether polling should continue or conclude,
     * evaluates the presence of required hash data, and triggers
     * verification through the core SDK instance.
     *
     * @param millisUntilFinished Remaining timer duration in milliseconds.
     */
    override fun invoke(millisUntilFinished: Long) {
        // Polling gives up only once pollCount exceeds 5 and either no response arrived or the
        // last one was "Hash is missing". Any other stored response lets polling continue.
        if (verifier.pollCount > 5 && (verifier.lastResponse == null || verifier.lastResponse?.message == "Hash is missing")
        ) {
            verifier.timer?.cancel()

            // Code 101 with "Hash is missing" is reported even when lastResponse was simply null.
            val response =
                PayUUPIBoltResponse(
                    errorCode = 120,
                    mobileErrCode = 101,
                    message = "Hash is missing",
                )

            verifier.logAnalyticsEvent(
                application,
                "boltPaymentVerifyStatus",
                "failure",
                ctFlowType,
                amount = UpiBoltConfigHolder.paymentParams?.amount,
                error = response.message,
                verificationCount = verifier.verificationCount,
                txnId = UpiBoltConfigHolder.paymentParams?.txnId,
                eventGroup = response.code.toString(),
            )

            callback.onPayUFailure(response)
        } else {
            // pollCount only advances on ticks that do not give up.
            verifier.pollCount++
            val updatedCallback =
                VerifyStatusCallback(
                    application,
                    callback,
                    verifier,
                    ctFlowType,
                )

            // Without a txnId the timer stops with no callback and no analytics event.
            if (UpiBoltConfigHolder.paymentParams?.txnId
                    .isNullOrEmpty()
            ) {
                verifier.timer?.cancel()
            } else {
                // Each tick sends a request with a new VerifyStatusCallback sharing this verifier,
                // so responses update the shared lastResponse and timer.
                PayUUPIBoltUI.coreInstance?.verifyTransactionStatus(
                    UpiBoltConfigHolder.paymentParams?.txnId ?: "",
                    updatedCallback,
                )
                // verificationCount goes up for every request sent, before its response arrives.
                verifier.verificationCount++
            }
        }
    }
}
