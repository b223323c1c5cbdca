// Stand-in for the outside core SDK (written from this library's callers). The analytics service is not rebuilt: events go to Logcat.
package com.payu.upibolt.utils

import android.content.Context
import android.util.Log

object AnalyticsUtils {
    private const val TAG = "UpiCoreAnalytics"

    enum class EventType { Info, Error }
    enum class EventSeverity { Low, High }

    @JvmStatic
    fun setCTLogsForUPIWithData(
        context: Context,
        actionType: String,
        data: Map<String, Any?>? = null,
        flowType: String? = null,
        status: String? = null,
        startTime: Long = 0L,
        txnId: String? = null,
        subScreen: String? = null
    ) {
        val latency = if (startTime > 0) System.currentTimeMillis() - startTime else null
        Log.i(TAG, "event=$actionType flow=$flowType status=$status latency=$latency txnId=$txnId subScreen=$subScreen data=$data")
    }

    @JvmStatic
    fun logClevertapCTAClickedEvent(
        context: Context,
        ctaName: String,
        flowType: String?,
        data: Map<String, Any?>? = null,
        screenName: String? = null
    ) {
        Log.i(TAG, "cta=$ctaName flow=$flowType screen=$screenName data=$data")
    }

    @JvmStatic
    fun logEventNameForKibana(
        context: Context,
        eventKey: String,
        eventData: String,
        eventGroup: String?,
        duration: Long?,
        txnId: String?,
        sessionId: String?,
        merchantId: String?,
        eventType: EventType,
        eventSeverity: EventSeverity,
        paymentAmount: Double?,
        paymentMethod: String,
        failureReason: String?
    ) {
        val line = "key=$eventKey data=$eventData group=$eventGroup duration=$duration txnId=$txnId session=$sessionId " +
            "merchant=$merchantId severity=$eventSeverity amount=$paymentAmount method=$paymentMethod reason=$failureReason"
        if (eventType == EventType.Error) Log.e(TAG, line) else Log.i(TAG, line)
    }
}
