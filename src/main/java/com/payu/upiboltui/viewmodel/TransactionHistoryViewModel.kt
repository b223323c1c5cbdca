/*
 * Drives the transaction-history screen and its dispute actions on top of UpiBoltViewModel.
 * Construction immediately fetches history for the default range, which is the last week up to
 * now. Date checks, the Loading state and alerts go out through resultLiveData, and the core's
 * answers arrive through TransactionHistoryCallback, DisputeTypeCallback and RaiseDisputeCallback.
 * The raise-dispute form, dispute success message and error sheets are shown through
 * ScreenNavigator on screenEvents. sendHistoryAnalytics writes each history-fetch event to both
 * the CT logs and the event log.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.UpiBoltUtils
import org.json.JSONObject
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TransactionHistoryViewModel(application: Application) : UpiBoltViewModel(application) {

    val resultLiveData = MutableLiveData<Any>()
    /**
     * resultState and loadingState are the same objects as resultLiveData and loadingLiveData, not
     * copies. A write through either name reaches the same observers.
     */
    val resultState: MutableLiveData<Any> = resultLiveData
    val loadingLiveData = MutableLiveData<Boolean>()
    val loadingState: MutableLiveData<Boolean> = loadingLiveData

    val dateRangeDays = 15

    // Defaults to one week before today
    var fromDate =
        Calendar.getInstance().apply {
            time = Date()
            add(Calendar.WEEK_OF_YEAR, -1)
        }.time
    var toDate: Date? = Date()

    /**
     * When this is false, fetchTransactionHistory returns without any check, state change or
     * request, so onRetry does nothing either.
     */
    var canFetch = true

    init {
        fetchTransactionHistory()
    }

    fun fetchTransactionHistory() {
        // This is taken before validation and handed to TransactionHistoryCallback as the start of
        // the request timing.
        val startTime = System.currentTimeMillis()

        if (canFetch) {
            val app = getApplication<Application>()
            val safeToDate = toDate
            when {
                // A missing end date posts an alert but leaves lastAction as it was, so a later
                // retry depends on the previous action.
                safeToDate == null -> {
                    resultLiveData.value =
                        NetworkResponse.FailureWithAlert(
                            app.getString(R.string.select_to_date_error)
                        )
                }
                // Date comparison includes the time of day, so a from date later on the same day
                // as the to date also fails. lastAction is set here so that a retry runs this
                // check again.
                fromDate > safeToDate -> {
                    lastAction = ScreenType.TRANSACTION_HISTORY
                    resultLiveData.value =
                        NetworkResponse.FailureWithAlert(
                            app.getString(R.string.from_date_greater_than_to_error)
                        )
                }
                else -> {
                    lastAction = ScreenType.TRANSACTION_HISTORY
                    sendHistoryAnalytics(
                        app,
                        "initiated",
                        fromDate = fromDate.toString(),
                        toDate = safeToDate.toString()
                    )
                    resultLiveData.value = NetworkResponse.Loading()
                    // With no core instance, the call is skipped and resultLiveData stays at
                    // Loading.
                    PayUUPIBoltUI.coreInstance?.fetchTransactionHistory(
                        UpiBoltUtils.formatDate(fromDate),
                        UpiBoltUtils.formatDate(safeToDate),
                        TransactionHistoryCallback(this, startTime)
                    )
                }
            }
        }
    }

    fun showRaiseDisputeSheet(history: PayUTransactionHistory) {
        // The sheet is cancellable only when history.disputeRc is null.
        ScreenNavigator.showSheet(
            PayUBottomSheetInfo(
                layoutRes = R.layout.payu_raise_dispute_bottomsheet,
                screenType = ScreenType.RAISE_DISPUTE,
                uniqueId = ScreenType.RAISE_DISPUTE.name,
                data = history,
                isCancellable = history.disputeRc == null,
            ),
            screenEvents
        )
    }

    fun showDisputeSuccess(disputeId: String?) {
        // A null disputeId is formatted as an empty string. The button label is upper-cased with
        // Locale.ROOT, so the result does not depend on the device language.
        ScreenNavigator.showSheet(
            PayUBottomSheetInfo(
                layoutRes = R.layout.generic_info_bottomsheet,
                screenType = ScreenType.GENERIC_INFO,
                uniqueId = ScreenType.GENERIC_INFO.name,
                data =
                    GenericInfoModel(
                        title =
                            getApplication<Application>()
                                .getString(R.string.payu_raise_dispute_success_title),
                        message =
                            String.format(
                                getApplication<Application>()
                                    .getString(R.string.payu_raise_dispute_success_message),
                                disputeId.orEmpty()
                            ),
                        buttonText =
                            getApplication<Application>()
                                .getString(R.string.payu_okay)
                                .uppercase(Locale.ROOT),
                        isCancelable = false,
                        isErrorImgVisible = false
                    ),
            ),
            screenEvents
        )
    }

    /**
     * Shows the progress and asks the core for the dispute types; DisputeTypeCallback hides the
     * progress and opens the type list, or the plain raise-dispute sheet when no list comes back.
     */
    fun showDisputeTypesOptions(history: PayUTransactionHistory) {
        dialogVisible.value = false
        PayUUPIBoltUI.coreInstance?.getDisputeTypes(DisputeTypeCallback(this, history))
    }

    /**
     * Raises a dispute on [history] (type from history.disputeRc) with the user's [query]; a
     * history without a transaction id raises nothing. RaiseDisputeCallback reports the result.
     */
    fun raiseDispute(query: String, history: PayUTransactionHistory) {
        val txnId = history.tranid ?: return
        val startTime = System.currentTimeMillis()
        logAnalyticsEventDefaults("boltRaiseDisputeStatus", "initiated", 0L, "management")
        PayUUPIBoltUI.coreInstance?.raiseDispute(txnId, history.disputeRc, query, RaiseDisputeCallback(this, startTime))
    }

    fun handleError(response: PayUUPIBoltResponse) {
        // Binding errors are handled first and stop here. Only the remaining responses are sorted
        // by responseType.
        if (handleBindingError(response)) return
        when (response.responseType) {
            110 -> {
                loadingLiveData.value = true
                val message = response.message
                // Within responseType 110, the button reads okay only when the code is also 110.
                // Any other code offers try again.
                val is110 = response.code == 110
                val app = getApplication<Application>()
                // A null or empty message gives the generic error title. The body falls back to
                // the raise-dispute failure text only when the message is null, so an empty
                // message shows an empty body.
                val title =
                    if (message.isNullOrEmpty()) {
                        app.getString(R.string.payu_error_occurred)
                    } else {
                        app.getString(R.string.payu_alert)
                    }
                ScreenNavigator.showSheet(
                    PayUBottomSheetInfo(
                        layoutRes = R.layout.generic_info_bottomsheet,
                        screenType = ScreenType.GENERIC_INFO,
                        uniqueId = ScreenType.GENERIC_INFO.name,
                        data =
                            GenericInfoModel(
                                title = title,
                                message =
                                    message
                                        ?: app.getString(R.string.payu_raise_dispute_failure_message),
                                buttonText =
                                    if (is110) app.getString(R.string.payu_okay)
                                    else app.getString(R.string.payu_try_again),
                                isCancelable = true,
                                isErrorImgVisible = true
                            ),
                        isCancellable = true,
                    ),
                    screenEvents
                )
            }
            // Type 109 posts a plain Failure on resultLiveData instead of showing a sheet.
            109 -> {
                resultLiveData.value = NetworkResponse.Failure(response.message)
            }
            else -> handleResponseError(response)
        }
    }

    override fun onRetry() {
        // Only a history fetch is retried. Any other lastAction is ignored.
        when (lastAction) {
            ScreenType.TRANSACTION_HISTORY -> fetchTransactionHistory()
            else -> return
        }
    }

    /**
     * Builds one data map that feeds both log paths. count is added only when above zero and
     * message only when non-null, while code goes only to the event log, as responseCode.
     */
    fun sendHistoryAnalytics(
        application: Application,
        status: String,
        startTimeMillis: Long = 0,
        fromDate: String,
        toDate: String,
        count: Int = 0,
        message: String? = null,
        code: String? = null,
    ) {
        val additionalData = hashMapOf<String, Any>()
        additionalData["fromDate"] = fromDate
        additionalData["toDate"] = toDate
        if (count > 0) additionalData["count"] = count
        if (message != null) additionalData["message"] = message
        AnalyticsUtils.setCTLogsForUPIWithData(
            application,
            "boltFetchTxnHistory",
            additionalData,
            "management",
            status,
            startTimeMillis,
        )
        // The event-log payload is the same map plus type and status, serialized as a JSON string.
        val logs = JSONObject()
        for (entry in additionalData) {
            logs.put(entry.key, entry.value)
        }
        logs.put("type", "management")
        // The status goes in too: the Kibana log has no field of its own for it.
        logs.put("status", status)

        // Only the status "failure" is logged as an Error with High severity. "initiated" and any
        // other status are logged as Info with Low severity.
        val eventType =
            if (status == "failure") {
                AnalyticsUtils.EventType.Error
            } else {
                AnalyticsUtils.EventType.Info
            }
        val severity =
            if (status == "failure") {
                AnalyticsUtils.EventSeverity.High
            } else {
                AnalyticsUtils.EventSeverity.Low
            }
        val endTime = System.currentTimeMillis()
        // Duration is measured from startTimeMillis. With the default of 0, as in the initiated
        // call in fetchTransactionHistory, it equals the current clock time in milliseconds.
        val elapsedTime = endTime - startTimeMillis
        UpiBoltUtils.logAnalyticsEvent(
            application,
            eventKey = "boltFetchTxnHistory",
            eventData = logs.toString(),
            eventType = eventType,
            eventSeverity = severity,
            responseCode = code,
            duration = elapsedTime
        )
    }
}
