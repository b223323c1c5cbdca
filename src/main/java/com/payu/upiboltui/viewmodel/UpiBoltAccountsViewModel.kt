/*
 * Drives the linked-account flows. fetchAccounts asks the core instance for one bank's accounts
 * and publishes Loading on accountsLiveData, while selectAccount and updateVpa create a UPI ID for
 * a chosen account and publish Loading on eventLiveData. Results arrive through callbacks built
 * with this view model, and handleResponseError sends response types 113 and 117 to those two
 * streams. The candidate ID is the account VPA or the config phone number plus a suffix one above
 * the highest seen, tracked in lastVpaSuffix and saved in UpiBoltConfigHolder. startTimeMillis is
 * set at each request, and every log measures elapsed time from it.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.model.response.PayUAccountDetail
import com.payu.commonmodelssdk.model.response.PayUBankData
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.NetworkUtils
import org.json.JSONObject

/**
 * ViewModel for VPA management, fetch-accounts and account selection.
 */
open class UpiBoltAccountsViewModel(application: Application) :
    UpiBoltBaseViewModel(application) {

    val accountsLiveData = MutableLiveData<NetworkResponse<List<PayUCustomerBankAccounts>>>()
    /**
     * Read-only view of accountsLiveData for observers; eventData below does the same for
     * eventLiveData.
     */
    val accountsData: LiveData<NetworkResponse<List<PayUCustomerBankAccounts>>> get() = accountsLiveData

    /**
     * Wrapped in Event so each result is handled once.
     */
    val eventLiveData = MutableLiveData<Event<NetworkResponse<Any>>>()
    val eventData: LiveData<Event<NetworkResponse<Any>>> get() = eventLiveData

    /**
     * The accounts whose VPAs updateVpa scans for the highest suffix already in use.
     */
    var accountList: List<PayUCustomerBankAccounts>? = null
    /**
     * The linked accounts last fetched for the management and repeat flows.
     */
    var linkedAccountList: List<PayUCustomerBankAccounts>? = null
    /**
     * Set when a fetch or a VPA update starts; the logs subtract it to get elapsed time.
     */
    var startTimeMillis = 0L
    /**
     * The highest VPA suffix known to this view model; null means none, and the next candidate
     * uses one more than this value.
     */
    var lastVpaSuffix: Int? = null
    /**
     * -1 means no auto retry is in progress.
     */
    var retryCount = -1

    /**
     * Starts a fetch for one bank; the callback gets the bank data, flow type and request type, so
     * the result can be logged and routed.
     */
    fun fetchAccounts(bankData: PayUBankData, ctFlowType: String, requestType: String) {
        startTimeMillis = System.currentTimeMillis()
        logAnalyticsEventDefaults("boltFetchAccount", "initiated", flowType = ctFlowType)
        lastAction = ScreenType.FETCH_ACCOUNTS_IIN

        // Loading is published before the call. If coreInstance is null, nothing follows, so it
        // stays Loading.
        accountsLiveData.setValue(NetworkResponse.Loading())

        // Only the HDFC plugin receives the request type as request code
        val requestCode: String? = if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC) requestType else null

        // When coreInstance is null, nothing is sent and no callback arrives.
        PayUUPIBoltUI.coreInstance?.fetchAccountsWithIin(
            ccInActive = bankData.iin,
            bankName = bankData.name,
            cardNetWork = bankData.bankCode,
            requestCode = requestCode,
            addFullBankName = UpiBoltConfigHolder.paymentParams?.isCCTxnEnabled == true,
            bankId = bankData.bankId,
            callback = AccountsFetchCallback(this, bankData, ctFlowType, requestType)
        )
    }

    /**
     * Builds the UPI ID and asks the core instance to set it. Both the VPA base and the phone base
     * pass through the suffix step, so an account VPA "name@bank" with suffix 1 is sent as
     * "name-2", without the part from '@'.
     */
    fun updateVpa(detail: PayUAccountDetail, isManual: Boolean) {
        lastAction = ScreenType.UPDATE_VPA
        startTimeMillis = System.currentTimeMillis()
        // A manual update logs mode manual; an auto update logs mode auto.
        logUpiIdStatus("initiated", isAuto = !isManual)
        // A manual update sends an empty ID. Auto uses the account VPA, or else the config phone
        // number.
        val upiId = if (isManual) {
            ""
        } else {
            (detail.vpa?.takeIf { it.isNotEmpty() } ?: UpiBoltConfigHolder.config?.getPhone()?.replace(" ", "")?.trim()
            ?.let {
                // The phone number has its spaces removed first. "+91 98765 43210" becomes
                // "9876543210", "+1234" becomes "1234", and the 12-digit "919876543210" becomes
                // "9876543210".
                when {
                    it.length > 12 && it.startsWith("+") -> it.substringAfter("+91")
                    it.startsWith("+") -> it.substringAfter("+")
                    it.length == 12 -> it.substringAfter("91")
                    else -> it
                }
            } ?: ""
            ).let {
                // Start from the saved suffix unless one is already in use
                val savedSuffix = UpiBoltConfigHolder.savedVpaSuffix
                // -1 means no saved suffix. A suffix already set by a retry is kept.
                if (savedSuffix != -1 && lastVpaSuffix == null) {
                    lastVpaSuffix = savedSuffix
                }
                // Raises lastVpaSuffix to the highest numeric suffix among the fetched VPAs.
                updateVpaSuffix(accountList)
                // With suffix 2, "9876543210" becomes "9876543210-3". With no suffix, the base is
                // sent unchanged.
                lastVpaSuffix?.let { suffix -> buildVpaCandidate(it, suffix) } ?: it
            }
        }

        // Loading is published before setVPA; if coreInstance is null, nothing follows and the
        // event stays Loading.
        eventLiveData.value = Event(NetworkResponse.Loading())
        PayUUPIBoltUI.coreInstance?.setVPA(upiId, detail, VpaUpdateCallback(this, isManual, detail))
    }

    /**
     * Parses the number after the last '-' of each VPA, with its '@' part removed, and keeps the
     * largest value above the one held on entry. "a-4@x" gives 4, while "a-b@x" is skipped because
     * its NumberFormatException is swallowed. With 2 on entry and the VPAs "a-4@x" and "b-1@x",
     * the result is 4.
     */
    fun updateVpaSuffix(list: List<PayUCustomerBankAccounts>?) {
        var highest = lastVpaSuffix
        list?.forEach { account ->
            val vpa = account.bankAccounts.vpa
            if (!vpa.isNullOrEmpty() && vpa.contains("-")) {
                val domain = vpa.indexOf("@").let {
                    if (it == -1) "" else vpa.substring(it ..< vpa.length)
                }
                val suffix = vpa.substringAfterLast("-").replace(domain, "")
                if (suffix != vpa) {
                    try {
                        val existing = suffix.toInt()
                        // A null highest compares as -1, so any suffix of 0 or more is taken.
                        if (existing > (highest ?: -1)) highest = existing
                    } catch (_: NumberFormatException) { }
                }
            }
        }
        // The result is never lower than the suffix held on entry. It is null only if there was
        // none and no VPA matched.
        lastVpaSuffix = highest
        // Persist the highest suffix found
        highest?.let { UpiBoltConfigHolder.savedVpaSuffix = it }
    }

    /**
     * Any error code makes the event Error/High. Elapsed time is measured from the last
     * startTimeMillis.
     */
    fun logUpiIdStatus(status: String, isAuto: Boolean, errorCode: String? = null) {
        // The CT log gets status and mode; the analytics JSON gets mode and the flow type, and
        // status is passed separately.
        val mode = if (isAuto) "auto" else "manual"
        val ctToLog = hashMapOf("status" to status, "mode" to mode)
        // UpiBoltConfigHolder.flowType is used here, while logFetchAccounts takes the flow type as
        // an argument.
        AnalyticsUtils.setCTLogsForUPIWithData(getApplication<Application>(), "boltUPIIDStatus", ctToLog, UpiBoltConfigHolder.flowType)
        UpiBoltUtils.logAnalyticsEventWithDefaults(
            getApplication<Application>(),
            "boltUPIIDStatus",
            JSONObject().apply {
                put("mode", mode)
                put("type", UpiBoltConfigHolder.flowType)
            }.toString(),
            if (errorCode == null) AnalyticsUtils.EventType.Info else AnalyticsUtils.EventType.Error,
            if (errorCode == null) AnalyticsUtils.EventSeverity.Low else AnalyticsUtils.EventSeverity.High,
            status = status,
            errorCode = errorCode,
            elapsedTimeMs = System.currentTimeMillis() - startTimeMillis
        )
    }

    /**
     * Logs one boltFetchAccount event to both sinks; a non-null errorCode makes it Error/High,
     * otherwise Info/Low.
     */
    fun logFetchAccounts(
        bankData: PayUBankData,
        status: String,
        ctFlowType: String,
        accountCount: Int = 0,
        errorMessage: String? = null,
        errorCode: String? = null
    ) {
        val ctToLog = HashMap<String, Any?>().apply {
            put("bankName", bankData.name)
            put("bankIIN", bankData.iin)
            // "count" is written only when at least one account was found.
            if (accountCount > 0) put("count", accountCount)
        }
        // status is passed to the CT log as its own argument, not as a map entry.
        AnalyticsUtils.setCTLogsForUPIWithData(getApplication<Application>(), "boltFetchAccount", ctToLog, ctFlowType, status)
        UpiBoltUtils.logAnalyticsEventWithDefaults(
            getApplication<Application>(),
            "boltFetchAccount",
            JSONObject().apply {
                // The JSON payload repeats the CT fields and adds the message and flow type.
                ctToLog.forEach { (key, value) -> put(key, value) }
                // For two accounts and no error, the JSON holds bankName, bankIIN, count 2 and
                // type; message is added only when it is given.
                if (errorMessage != null) put("message", errorMessage)
                put("type", ctFlowType)
            }.toString(),
            if (errorCode == null) AnalyticsUtils.EventType.Info else AnalyticsUtils.EventType.Error,
            if (errorCode == null) AnalyticsUtils.EventSeverity.Low else AnalyticsUtils.EventSeverity.High,
            status = status,
            errorCode = errorCode,
            elapsedTimeMs = System.currentTimeMillis() - startTimeMillis
        )
    }

    /**
     * When online, a retryCount above 3 opens the manual UPI ID edit sheet instead of starting
     * another update; otherwise a fresh auto update starts.
     */
    fun selectAccount(account: PayUCustomerBankAccounts) {
        // When offline, only the network error is shown, and no retry state changes.
        if (NetworkUtils.isNetworkAvailable(getApplication<Application>())) {
            val detail = account.bankAccounts
            // A retryCount of 4 or more resets both retry fields and opens the edit sheet for this
            // account's details; updateVpa is not called.
            if (retryCount != -1 && retryCount > 3) {
                retryCount = -1
                lastVpaSuffix = null
                ScreenNavigator.show(
                    PayUBottomSheetInfo(
                        layoutResId = R.layout.fragment_upiedit_btsheet,
                        screenType = ScreenType.UPDATE_VPA,
                        infoObject = detail,
                        tag = ScreenType.UPDATE_VPA.name,
                        flowType = UpiBoltConfigHolder.flowType
                    ),
                    screenEvents
                )
                return
            }
            // Starts the auto attempt with fresh retry state.
            retryCount = -1
            lastVpaSuffix = null
            // isManual false makes updateVpa build the candidate from the VPA or the phone number
            // and log mode auto.
            updateVpa(detail, isManual = false)
        } else {
            showNetworkError()
        }
    }

    /**
     * Routes response types 113, 117 and 132 to this screen; other errors go to the parent.
     */
    override fun handleResponseError(response: PayUUPIBoltResponse, requestPayload: Any?) {
        // Binding errors take precedence over the response-type routing.
        if (handleBindingError(response)) return
        when (response.responseType) {
            113 -> {
                // Sent to the accounts stream.
                accountsLiveData.value = NetworkResponse.Failure(null, response, requestPayload)
            }
            117 -> {
                // Sent to the VPA event stream.
                eventLiveData.value = Event(NetworkResponse.Failure(null, response, requestPayload))
            }
            132 -> {
                // A retry sheet is shown that points back to bank selection.
                dialogVisible.value = true
                val context = getApplication<Application>()
                val errMsg = context.getString(R.string.payu_add_account_error_message)
                val title = context.getString(R.string.payu_error_occurred)
                val btnText = context.getString(R.string.payu_try_again)
                // This one-argument call with a GenericInfoModel is not the two-argument top-level
                // showInfoSheet.
                showInfoSheet(
                    GenericInfoModel(title = title, message = errMsg, buttonText = btnText, isErrorImgVisible = true, nextAction = ScreenType.BANK_SELECTION)
                )
            }
            else -> super.handleResponseError(response, requestPayload)
        }
    }

    companion object {
        var requestCounter = 0

        /**
         * Drops the '@' handle, strips one trailing "-n" if present and appends suffix + 1:
         * ("user@bank", 2) gives "user-3", and ("user-1", 4) gives "user-5".
         */
        fun buildVpaCandidate(baseUpi: String, suffix: Int): String {
            val handle = baseUpi.indexOf("@").let {
                if (it == -1) "" else baseUpi.substring(it ..< baseUpi.length)
            }
            val cleanBase = baseUpi.replace(handle, "")
            return if (cleanBase.contains("-")) {
                val mainPart = cleanBase.replace("-${cleanBase.substringAfterLast("-")}", "")
                "$mainPart-${suffix + 1}"
            } else {
                "$cleanBase-${suffix + 1}"
            }
        }
    }

    /**
     * Shown as a generic info sheet through screenEvents, with no flow type.
     */
    fun showError(message: String) {
        // Builds the sheet itself and sets screenEvents directly, without going through
        // ScreenNavigator; the title is the activation error string whatever the message.
        val ctx = getApplication<Application>()
        val info = GenericInfoModel(
            title = ctx.getString(R.string.pay_activate_account_error_title),
            message = message,
            buttonText = ctx.getString(R.string.payu_try_again),
            isErrorImgVisible = true
        )
        // Setting value replaces any screen event not yet delivered; the Event wrapper makes the
        // sheet open once per post.
        screenEvents.value = Event(
            PayUBottomSheetInfo(
                layoutResId = R.layout.generic_info_bottomsheet,
                screenType = ScreenType.GENERIC_INFO,
                infoObject = info,
                tag = "GENERIC_INFO",
                flowType = null
            )
        )
    }
}
