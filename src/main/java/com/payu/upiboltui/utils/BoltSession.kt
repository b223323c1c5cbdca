/*
 * Runs one payment attempt and the status polling after it, and reports each stage to two
 * analytics sinks. coreStartPayment reads the shared params from UpiBoltConfigHolder and attaches
 * the chosen account. It then stamps the start time and hands off to PayUUPIBoltUI.coreInstance
 * with a PaymentStatusCallback bound to this session. If the params are missing, it fails at once
 * with code 103. coreStartPolling resets the session's counters and builds a CountDownTickTimer
 * from a poll action and a final action, both given this session.
 */
package com.payu.upiboltui.utils

import android.app.Application
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUAccountDetail
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.model.UpiBoltConfigHolder
import org.json.JSONObject

/**
 * The tick interval and total window handed to CountDownTickTimer.
 */
private const val POLL_INTERVAL_MS = 5000L
private const val POLL_TIMEOUT_MS  = 60000L

class BoltSession {
    var timer: CountDownTickTimer? = null
    var pollCount = 0
    var verificationCount = 0
    var lastResponse: PayUUPIBoltResponse? = null
    /**
     * Zero means no start was stamped, and logAnalyticsEvent then reports no duration.
     */
    var startTimeMillis = 0L

    fun coreStartPayment(
        context: Application,
        accountData: PayUAccountDetail,
        callback: PayUUPIBoltCallBack,
        ctFlowType: String
    ) {
        val paymentParams = UpiBoltConfigHolder.paymentParams

        when {
            paymentParams != null -> {
                paymentParams.accountDetail = accountData
                // Stamped before the "initiated" event, so later events for this payment measure
                // their duration from here.
                startTimeMillis = System.currentTimeMillis()
                logAnalyticsEvent(
                    context, "boltPaymentStatus",
                    "initiated", ctFlowType, paymentParams.amount, txnId = paymentParams.txnId,
                )
                PayUUPIBoltUI.coreInstance?.pay(
                    paymentParams,
                    PaymentStatusCallback(this, context, ctFlowType, paymentParams, callback),
                )
            }
            else -> {
                // A missing payment config fails with code 103 before any payment call is made.
                val errorResponse = PayUUPIBoltResponse(103, 1, "Mandatory param missing ")
                logAnalyticsEvent(
                    context, "boltPaymentStatus",
                    "failure", ctFlowType, null, errorResponse.message,
                    eventGroup = errorResponse.code.toString(),
                )
                callback.onPayUFailure(errorResponse)
            }
        }
    }

    /**
     * Sends one event to both sinks. The CT log gets a map plus status and txnId. UpiBoltUtils
     * gets a JSON string that also carries the flow type. A status of "failure" maps to
     * Error/High, and any other status maps to Info/Low. The status string is also passed as
     * sessionId.
     */
    fun logAnalyticsEvent(
        app: Application,
        eventName: String,
        status: String,
        ctFlowType: String,
        amount: String?,
        error: String? = null,
        verificationCount: Int = 0,
        txnId: String? = null,
        eventGroup: String? = null,
    ) {
        val message = error
        val errorCode = eventGroup
        AnalyticsUtils.setCTLogsForUPIWithData(
            app,
            eventName,
            HashMap<String, Any?>().apply {
                message?.let { put("message", it) }
                // The verification count is included only when it is positive, so the default of 0
                // leaves it out.
                if (verificationCount > 0) put("verificationCount", verificationCount)
            },
            ctFlowType,
            status,
            txnId = txnId,
        )

        // For example, flow "x" with message "m" gives {"type":"x","message":"m"}.
        val messageJson = JSONObject().apply {
            put("type", ctFlowType)
            message?.let { put("message", it) }
            if (verificationCount > 0) put("verificationCount", verificationCount)
        }.toString()

        UpiBoltUtils.logAnalyticsEvent(
            context = app,
            eventKey = eventName,
            eventData = messageJson,
            eventType = if (status == "failure") AnalyticsUtils.EventType.Error else AnalyticsUtils.EventType.Info,
            eventSeverity = if (status == "failure") AnalyticsUtils.EventSeverity.High else AnalyticsUtils.EventSeverity.Low,
            sessionId = status,
            responseCode = errorCode,
            amount = amount,
            // elapsed time is only reported once the flow has left the initiated state, and only
            // when a start time was stamped
            duration = if (status == "initiated" || startTimeMillis == 0L) null else System.currentTimeMillis() - startTimeMillis,
            txnId = txnId
            )
    }

    companion object {
        @JvmStatic
        fun coreStartPolling(
            application: Application,
            callback: PayUUPIBoltCallBack,
            session: BoltSession,
            ctFlowType: String
        ) {
            val startTime = System.currentTimeMillis()
            // This overwrites the payment start time, so durations during polling measure from the
            // start of polling.
            session.startTimeMillis = startTime
            val pollCurrentParams = UpiBoltConfigHolder.paymentParams

            session.logAnalyticsEvent(
                application, "boltPaymentVerifyStatus",
                "initiated", ctFlowType, pollCurrentParams?.amount, txnId = pollCurrentParams?.txnId,
            )

            // The counters and last response are cleared so that each polling run starts from
            // zero, whatever an earlier run left behind.
            session.pollCount = 0
            session.verificationCount = 0
            session.lastResponse = null

            session.timer = CountDownTickTimer(
                POLL_TIMEOUT_MS,
                PollStatusAction(application, callback, session, ctFlowType),
                FinalStatusAction(application, callback, session, ctFlowType),
                POLL_INTERVAL_MS,
            )
            session.timer?.start()
        }
    }
}
