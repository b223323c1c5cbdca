package com.payu.upiboltui.utils

import android.app.Application
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.model.UpiBoltConfigHolder
import org.json.JSONObject

/**
 * Callback wrapper for transaction verification responses.
 *
 * VerifyStatusCallback intercepts verification responses from the API
 * and handles them appropriately before forwarding to the final callback.
 *
 * @param application Android application instance
 * @param callback Final callback to receive verification result
 * @param verifier Session instance for verification logic
 * @param ctFlowType Flow type for analytics
 */
internal class VerifyStatusCallback(
    val application: Application,
    val callback: PayUUPIBoltCallBack,
    val verifier: BoltSession,
    val ctFlowType: String,
) : PayUUPIBoltCallBack {
    /**
     * Handles successful verification response.
     *
     * Checks transaction status and forwards final result to callback
     * if status is definitive (success or failure). Otherwise stores
     * the response as the latest result.
     *
     * @param response PayU response containing transaction status
     */
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // A null result changes nothing and polling goes on. getString throws JSONException when
        // "status" is absent, and that is not caught here.
        response.result?.let {
            val transactionResponse = JSONObject(it.toString())
            val status = transactionResponse.getString("status")

            // Only "success" and "failure" are final. Both cancel the timer so no further ticks
            // run.
            if (status == "success") {
                verifier.timer?.cancel()

                verifier.logAnalyticsEvent(
                    application,
                    "boltPaymentVerifyStatus",
                    "success",
                    ctFlowType,
                    amount = UpiBoltConfigHolder.paymentParams?.amount,
                    verificationCount = verifier.verificationCount,
                    txnId = UpiBoltConfigHolder.paymentParams?.txnId,
                )

                // The forwarded response is rebuilt with code 0 for success and 1 for failure,
                // carrying the JSON as a string.
                callback.onPayUSuccess(
                    PayUUPIBoltResponse(
                        120,
                        0,
                        response.message,
                        result = transactionResponse.toString(),
                    ),
                )
            } else if (status == "failure") {
                verifier.timer?.cancel()

                verifier.logAnalyticsEvent(
                    application,
                    "boltPaymentVerifyStatus",
                    "failure",
                    ctFlowType,
                    amount = UpiBoltConfigHolder.paymentParams?.amount,
                    error = response.message,
                    verificationCount = verifier.verificationCount,
                    txnId = UpiBoltConfigHolder.paymentParams?.txnId,
                    eventGroup = "1",
                )

                callback.onPayUFailure(
                    PayUUPIBoltResponse(
                        120,
                        1,
                        response.message,
                        result = transactionResponse.toString(),
                    ),
                )
            } else {
                // Any other status is stored with code 0, replacing an earlier one. If polling
                // then ends, FinalStatusAction reports it through onPayUSuccess.
                verifier.lastResponse =
                    PayUUPIBoltResponse(
                        120,
                        0,
                        response.message,
                        result = transactionResponse.toString(),
                    )
            }
        }
    }

    /**
     * Handles failure verification response.
     *
     * Stores the failure response if no response has been stored yet.
     *
     * @param response PayU response containing error details
     */
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        // An API failure is kept only if nothing is stored yet, so a stored status response or an
        // earlier failure wins. The timer is not cancelled.
        if (verifier.lastResponse == null) {
            verifier.lastResponse = response
        }
    }
}
