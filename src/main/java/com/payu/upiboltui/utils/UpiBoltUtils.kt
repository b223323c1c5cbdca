package com.payu.upiboltui.utils

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.listeners.PayUUPIBoltUICallback
import com.payu.upiboltui.model.UpiBoltConfigHolder
import org.json.JSONObject
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Internal utility functions used by the Bolt UI SDK.
 *
 * UpiBoltUtils provides shared helper methods such as date formatting,
 * logging, and callback handling.
 */
internal object UpiBoltUtils {

    /**
     * Converts a date string from one format to another.
     *
     * @param inputDate The date string to convert
     * @param outputDateFormat The desired output format pattern
     * @return The converted date string, or empty string if conversion fails
     */
    fun convertDateFormat(
        inputDate: String,
        outputDateFormat: String,
    ): String {
        // The input must always match this 12-hour pattern with an AM/PM marker. A string that
        // does not match makes parse throw, and the catch turns that into "".
        val inputDateFormat = PayUUPIBoltUiConstant.PAYU_TIME

        // The input's AM/PM marker is read in English, whatever the device locale; output text
        // follows the device locale. For example, "dd/MM/yyyy 02:30:15 PM" formatted with
        // "dd/MM/yyyy | hh:mm a" yields "dd/MM/yyyy | 02:30 PM".
        val inputFormatter = SimpleDateFormat(inputDateFormat, Locale.ENGLISH)
        val outputFormatter = SimpleDateFormat(outputDateFormat, Locale.getDefault())

        return try {
            synchronized(this) {
                return inputFormatter.parse(inputDate)?.let { outputFormatter.format(it) } ?: ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Logs an analytics event with the specified parameters.
     *
     * @param context Android context
     * @param eventKey Event key identifier
     * @param eventData Event data payload
     * @param eventType Type of event
     * @param eventSeverity Severity level of the event
     * @param merchantId Merchant identifier
     * @param sessionId Session identifier
     * @param txnId Transaction identifier
     * @param amount Transaction amount
     * @param duration Event duration
     * @param responseCode API response code
     * @param responseMessage API response message
     */
    fun logAnalyticsEvent(
        context: Context,
        eventKey: String,
        eventData: String,
        eventType: AnalyticsUtils.EventType = AnalyticsUtils.EventType.Info,
        eventSeverity: AnalyticsUtils.EventSeverity = AnalyticsUtils.EventSeverity.Low,
        merchantId: String? = null,
        sessionId: String? = null,
        txnId: String? = null,
        amount: String? = null,
        duration: Long? = null,
        responseCode: String? = null,
        responseMessage: String? = null,
    ) {
        AnalyticsUtils.logEventNameForKibana(
            context = context,
            eventKey = "PAYU_BoltUI:$eventKey",
            eventData = eventData,
            eventGroup = responseCode,
            duration = duration,
            txnId = txnId,
            sessionId = sessionId,
            merchantId = merchantId,
            eventType = eventType,
            eventSeverity = eventSeverity,
            paymentAmount = amount?.toDouble(),
            paymentMethod = "PayUUPIBoltUIKit",
            failureReason = responseMessage,
        )
    }

    /**
     * Logs a state event: [state] (e.g. "initiated", "reset") goes as the session value, as
     * notifyResult does with its close reason.
     */
    fun logAnalyticsEvent(
        context: Context,
        eventKey: String,
        eventData: String,
        type: AnalyticsUtils.EventType,
        severity: AnalyticsUtils.EventSeverity,
        state: String,
    ) = logAnalyticsEvent(context, eventKey, eventData, type, severity, sessionId = state)

    /**
     * Logs [eventName] with [displayMessage] as its data: [eventStatus] goes as the session value,
     * [latency] as the duration and [data] as the response message.
     */
    fun logAnalyticsEvent(
        application: Context,
        eventName: String,
        displayMessage: String,
        eventStatus: String,
        eventType: AnalyticsUtils.EventType = AnalyticsUtils.EventType.Info,
        eventSeverity: AnalyticsUtils.EventSeverity = AnalyticsUtils.EventSeverity.Low,
        data: String? = null,
        latency: Long? = null,
    ) = logAnalyticsEvent(application, eventName, displayMessage, eventType, eventSeverity, sessionId = eventStatus, duration = latency, responseMessage = data)

    /**
     * Logs [event] with [payload] as its data; [screenName], [name], [section] and [status] are
     * added to the payload when given (a payload that is not a JSON object goes under "data").
     * The severity follows the type unless given: Error is High, Info is Low.
     */
    fun logAnalyticsEventWithDefaults(
        context: Context,
        event: String,
        payload: String = "",
        eventType: AnalyticsUtils.EventType = AnalyticsUtils.EventType.Info,
        eventSeverity: AnalyticsUtils.EventSeverity? = null,
        screenName: String? = null,
        status: String? = null,
        errorCode: String? = null,
        elapsedTimeMs: Long? = null,
        name: String? = null,
        section: String? = null,
    ) {
        val eventData =
            if (screenName == null && name == null && section == null && status == null) {
                payload
            } else {
                val json = runCatching { JSONObject(payload) }.getOrElse {
                    JSONObject().apply { if (payload.isNotEmpty()) put("data", payload) }
                }
                screenName?.let { json.put("screenName", it) }
                name?.let { json.put("name", it) }
                section?.let { json.put("section", it) }
                status?.let { json.put("status", it) }
                json.toString()
            }
        logAnalyticsEvent(
            context = context,
            eventKey = event,
            eventData = eventData,
            eventType = eventType,
            eventSeverity = eventSeverity
                ?: if (eventType == AnalyticsUtils.EventType.Error) AnalyticsUtils.EventSeverity.High else AnalyticsUtils.EventSeverity.Low,
            duration = elapsedTimeMs,
            responseCode = errorCode,
        )
    }

    fun isOnline(context: Context): Boolean = NetworkUtils.isNetworkAvailable(context)

    /**
     * Adds [fragment] over the activity's content under the "RootFragment" tag; the fragment
     * removes itself when it closes.
     */
    fun showFragment(activity: FragmentActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, PayUUPIBoltUiConstant.ROOT_FRAGMENT)
            .commit()
    }

    /**
     * Executes a callback with date components (year, month, day) from a Date object.
     *
     * @param date The date to extract components from
     * @param getFields Callback function receiving year, month, and day
     */
    fun withDateFields(
        date: Date,
        getFields: (Int, Int, Int) -> Unit,
    ) {
        // Calendar.getInstance uses the default time zone, so the fields describe the day as seen
        // on the device.
        val calendar = Calendar.getInstance().apply { this.time = date }

        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so getFields receives a month from 0 (January) to 11.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        getFields(year, month, day)
    }

    /**
     * Formats a date as "dd/MM/yyyy".
     *
     * @param date The date to format
     * @return Formatted date string, or empty string if formatting fails
     */
    fun formatDate(date: Date): String =
        try {
            // This is the same pattern formatRelativeDate parses, so its output can be fed back
            // there.
            val sdf = SimpleDateFormat(PayUUPIBoltUiConstant.PAYU_DD_MM_YYYY, Locale.getDefault())
            sdf.format(date)
        } catch (e: Exception) {
            ""
        }

    /**
     * Notifies the callback of payment result (success, cancel, or failure).
     *
     * @param context Android context
     * @param response PayU response object
     * @param isSuccess Whether payment was successful
     * @param isCancelled Whether payment was cancelled
     * @param flowType Type of payment flow
     */
    fun notifyResult(
        context: Context,
        response: PayUUPIBoltResponse,
        isSuccess: Boolean,
        isCancelled: Boolean,
        flowType: String,
    ) {
        val closeReasonValue =
            when {
                isSuccess -> {
                    // Success and failure reach only a PayUUPIBoltCallBack, and cancel reaches
                    // only a PayUUPIBoltUICallback. Any other callback type, or null, gets no
                    // notification, but cleanup and logging still run.
                    when (val callback = UpiBoltConfigHolder.callback) {
                        is PayUUPIBoltCallBack -> {
                            callback.onPayUSuccess(response)
                        }
                    }
                    "closedWithSuccess"
                }

                isCancelled -> {
                    when (val callback = UpiBoltConfigHolder.callback) {
                        is PayUUPIBoltUICallback -> {
                            // result is passed only if it is a Boolean; anything else, including
                            // null, becomes false.
                            callback.onPayUCancel(response.result as? Boolean ?: false)
                        }
                    }
                    "closedWithCancelled"
                }

                else -> {
                    when (val callback = UpiBoltConfigHolder.callback) {
                        is PayUUPIBoltCallBack -> {
                            callback.onPayUFailure(response)
                        }
                    }
                    "closedWithFailure"
                }
            }

        // Cleanup runs after the callback, so the callback can still read UpiBoltConfigHolder.
        // Afterwards paymentParams, callback and config are null, so a repeated notifyResult
        // notifies no one.
        PayUUPIBoltUI.coreInstance?.clearCache()
        UpiBoltConfigHolder.paymentParams = null
        UpiBoltConfigHolder.callback = null
        UpiBoltConfigHolder.config = null

        val data =
            JSONObject().apply {
                // The "message" key is left out when the message is null; "type" is always
                // present.
                response.message?.let { put("message", it) }
                put("type", flowType)
            }.toString()

        // Success and cancel are logged as Info/Low and failure as Error/High. The same
        // closeReasonValue is also sent as the CT sub-screen.
        logAnalyticsEvent(
            context = context,
            eventKey = "boltSDKState",
            eventData = data,
            eventType =
                if (isSuccess || isCancelled) {
                    AnalyticsUtils.EventType.Info
                } else {
                    AnalyticsUtils.EventType.Error
                },
            eventSeverity =
                if (isSuccess || isCancelled) {
                    AnalyticsUtils.EventSeverity.Low
                } else {
                    AnalyticsUtils.EventSeverity.High
                },
            sessionId = closeReasonValue,
            responseCode = response.code.toString(),
        )
        AnalyticsUtils.setCTLogsForUPIWithData(
            context = context,
            actionType = "boltSDKState",
            subScreen = closeReasonValue,
        )
    }

    /**
     * Formats a relative date as "Today | time" if date is today, otherwise full date.
     *
     * @param context Android context for string resources
     * @param date The date string in "dd/MM/yyyy" format
     * @return Formatted relative date string
     */
    fun formatRelativeDate(
        context: Context,
        date: String,
    ): String {
        val inputFormat = SimpleDateFormat(PayUUPIBoltUiConstant.PAYU_DD_MM_YYYY, Locale.getDefault())
        // SimpleDateFormat.parse reads from the start and ignores trailing text, so any time part
        // is dropped and transactionTime is local midnight of that day.
        val transactionDate = runCatching { inputFormat.parse(date) }.getOrNull()
        val transactionTime = transactionDate?.time

        val todayStart =
            runCatching {
                Calendar
                    .getInstance(Locale.getDefault())
                    .apply {
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.time
            }.getOrNull()

        // This equals local midnight only when the parsed day is today.
        val isToday = todayStart?.time == transactionTime

        // For today, the date is replaced with the localized "today" string and only the time is
        // kept, e.g. "Today | 02:30 PM". The time comes from convertDateFormat, which needs the
        // full "dd/MM/yyyy hh:mm:ss a" form; a date alone leaves the time empty.
        return if (isToday) {
            if (transactionDate == null) {
                convertDateFormat(date, PayUUPIBoltUiConstant.PAYU_DATE_TIME_TXN_HISTORY)
            } else {
                "${context.getString(R.string.payu_today)} | ${
                    convertDateFormat(date, PayUUPIBoltUiConstant.PAYU_DATE_TIME_TXN_HISTORY)
                        .substringAfter("|")
                        .trim()
                }"
            }
        } else {
            convertDateFormat(date, PayUUPIBoltUiConstant.PAYU_DATE_TIME_TXN_HISTORY)
        }
    }

    /**
     * Formats an amount string with grouping separators and up to 2 decimal places.
     *
     * @param amount The amount string to format
     * @return Formatted amount string, or null if input is invalid
     */
    @JvmStatic
    fun formatAmount(amount: String?): String? {
        // Null or empty input returns null. Non-numeric text also returns null through
        // runCatching.
        if (amount.isNullOrEmpty()) return null
        return runCatching {
            // DecimalFormat applies only the last grouping interval, so digits are grouped in
            // threes (1234567 -> "1,234,567"). UP rounds away from zero at the third decimal
            // (12.341 -> "12.35") and trailing zeros are dropped (10.50 -> "10.5"). Separators
            // follow the default locale.
            val formatter = DecimalFormat("#,##,##0.##").apply { roundingMode = RoundingMode.UP }
            formatter.format(amount.toDouble())
        }.getOrNull()
    }

    /**
     * Normalizes a mobile number to digits with the "91" prefix and no leading "+".
     */
    fun toBareMobile(mobile: String): String {
        // Only spaces are removed. A 10-character number gets "91" prepended, a "+" prefix is
        // stripped, and anything else is returned unchanged.
        val m = mobile.replace(" ", "").trim()
        return when {
            m.length == 10 -> "91$m"
            m.startsWith("+") -> m.substringAfter("+")
            else -> m
        }
    }

    /**
     * Normalizes a mobile number to the "+91" prefixed form.
     */
    fun toE164Mobile(mobile: String): String {
        // The length check comes first, so a 10-digit number that begins with 91 still gets "+91"
        // prepended instead of only "+".
        return when {
            mobile.length == 10 -> "+91$mobile"
            mobile.startsWith("91") -> "+$mobile"
            mobile.startsWith("+") -> mobile
            else -> mobile
        }
    }
}
