/*
 * Drives the UPI Bolt bottom-sheet flow through a shared pattern. Each action stamps
 * startTimeMillis, records lastAction, logs an "initiated" event, raises a loading event and calls
 * the core instance with a callback object that reports back into this view model. Failures funnel
 * into handleResponseError, which maps the response type to an info sheet, a verifying screen or a
 * finished response. retryLastAction replays whatever lastAction names. The availability check
 * shows a loader first and runs the real check on a later main-thread message.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BoltSession
import com.payu.upiboltui.utils.Event

/**
 * ViewModel for the UPI Bolt bottom-sheet flow.
 */
public open class UpiBoltViewModel(
    application: Application,
    val session: BoltSession? = null
) : UpiBoltAccountsViewModel(application) {
    /**
     * Each state keeps a private mutable holder; the states that the callbacks write are exposed mutable.
     */
    private val _deregisterResult = MutableLiveData<Event<Any>>()
    public val deregisterResult: MutableLiveData<Event<Any>> = _deregisterResult

    /**
     * Read-only to observers; it is set only when deregistration fails (response type 118).
     */
    private val _error = MutableLiveData<Event<Boolean>>()
    public val error: LiveData<Event<Boolean>> = _error

    private val _linkedAccountsLoading = MutableLiveData<Event<Boolean>>()
    public val linkedAccountsLoading: MutableLiveData<Event<Boolean>> = _linkedAccountsLoading

    private val _bankListState = MutableLiveData<Event<Boolean>>()
    public val bankListState: MutableLiveData<Event<Boolean>> = _bankListState

    private val _pendingState = MutableLiveData<Event<Boolean>>()
    public val pendingState: MutableLiveData<Event<Boolean>> = _pendingState

    /**
     * Emits lastAction when retryLastAction has no retry of its own for that screen.
     */
    private val _finish = MutableLiveData<Event<ScreenType?>>()
    public val finish: LiveData<Event<ScreenType?>> = _finish

    /**
     * The flowType default is read from UpiBoltConfigHolder on each call, so it follows later
     * changes to ctFlowType.
     */
    internal fun trackEvent(
        eventName: String,
        status: String,
        startTime: Long = 0L,
        count: Int = 0,
        errorMsg: String? = null,
        errorCode: String? = null,
        flowType: String? = UpiBoltConfigHolder.ctFlowType
    ) {
        // logAnalyticsEventDefaults takes the flow type before count, which is not the order this signature uses.
        logAnalyticsEventDefaults(eventName, status, startTime, flowType, count, errorMsg, errorCode)
    }

    /**
     * retryLastAction uses this as the retry for REQUEST_PERMISSION and MANAGEMENT_OPTIONS.
     */
    internal fun showManagementOptions() {
        ScreenNavigator.navigate(
            PayUBottomSheetInfo(R.layout.upi_sms_info_screen, ScreenType.MANAGEMENT_OPTIONS, "MANAGEMENT_OPTIONS"),
            screenEvents
        )
    }

    /**
     * Setting lastAction to BANK_SELECTION makes a retry call this again with showAfterError
     * false.
     */
    internal fun fetchBankList(showAfterError: Boolean) {
        startTimeMillis = System.currentTimeMillis()
        lastAction = ScreenType.BANK_SELECTION
        _bankListState.value = Event(true)
        trackEvent("boltFetchBank", "initiated", flowType = UpiBoltConfigHolder.ctFlowType)
        PayUUPIBoltUI.coreInstance?.fetchBankList(FetchBankCallback(this, showAfterError))
    }

    /**
     * Setting lastAction to LINKED_ACCOUNT lets retryLastAction call this again.
     */
    fun fetchLinkedAccounts() {
        startTimeMillis = System.currentTimeMillis()
        lastAction = ScreenType.LINKED_ACCOUNT
        trackEvent("boltFetchLinkedAccounts", "initiated")
        _linkedAccountsLoading.value = Event(true)
        PayUUPIBoltUI.coreInstance?.fetchLinkedAccounts(LinkedAccountsCallback(this))
    }

    /**
     * When config is null only the "initiated" event is logged; no loader is shown and callback is
     * never called.
     */
    public fun checkUpiBoltEnabledAsync(permissionRequired: Boolean, callback: (PayUUPIBoltResponse) -> Unit) {
        startTimeMillis = System.currentTimeMillis()
        trackEvent("isUpiBoltEnabled", "initiated")
        if (UpiBoltConfigHolder.config != null) {
            if (permissionRequired) {
                ScreenNavigator.navigate(
                    PayUBottomSheetInfo(
                        R.layout.upi_verifying_no_screen,
                        ScreenType.COMMON_LOADER,
                        "COMMON_LOADER",
                        onUserCancel = null,
                        showExitConfirmation = false
                    ),
                    screenEvents
                )
            }
            // Posting to the main looper runs the check in a later message, after this method has
            // returned and the loader navigation has been issued.
            Handler(getApplication<Application>().mainLooper).post {
                checkUpiBoltEnabled(permissionRequired, callback)
            }
        }
    }

    /**
     * When coreInstance is null nothing happens and callback is not called.
     */
    internal fun checkUpiBoltEnabled(permissionRequired: Boolean, callback: (PayUUPIBoltResponse) -> Unit) {
        val coreInstance = PayUUPIBoltUI.coreInstance
        if (coreInstance != null) {
            coreInstance.isUpiBoltEnabled(UpiBoltEnabledCallback(this, permissionRequired = permissionRequired, callback))
            return
        }
    }

    /**
     * handleBindingError gets the first chance; when it returns true no branch below runs.
     * Otherwise responseType picks the branch, and unknown types go to the superclass.
     */
    override fun handleResponseError(error: PayUUPIBoltResponse, requestPayload: Any?) {
        if (!handleBindingError(error)) {
            val resp = error.responseType
            when {
                // This branch must stay above the plain 103 case. For example, type 103 with code
                // 2 shows the "repeat" verifying screen, while type 103 with code 5 is rewritten
                // to 124 and finished.
                resp == 103 && error.code == 2 -> {
                    showVerifyingScreen(error, "repeat")
                }
                resp == 103 -> {
                    error.responseType = 124
                    finishWithResponse(error, false, screenName = "VERIFY_PAYMENT")
                }
                // requestPayload must be a Boolean here; null or any other type makes the cast
                // throw. The same flag also decides whether the sheet can be cancelled.
                resp == 105 -> {
                    // For 105, requestPayload is read as the showAfterError flag, and that flag
                    // picks lastScreen: GENERIC_INFO when true, BANK_SELECTION when false.
                    val showAfterError = requestPayload as Boolean
                    val context = getApplication<Application>()
                    showInfoSheet(
                        genericInfoModel = GenericInfoModel(
                            title = context.getString(R.string.payu_could_not_fetch_bank_list),
                            message = context.getString(R.string.bank_list_error_message),
                            buttonText = context.getString(R.string.payu_try_again),
                            isError = true,
                            specificError = showAfterError,
                            lastScreen = if (showAfterError) ScreenType.GENERIC_INFO else ScreenType.BANK_SELECTION
                        ),
                        isCancellable = showAfterError
                    )
                }
                // Linked-account failure; its retry leads back to LINKED_ACCOUNT.
                resp == 116 -> {
                    val context = getApplication<Application>()
                    showInfoSheet(
                        genericInfoModel = GenericInfoModel(
                            title = context.getString(R.string.payu_could_not_fetch_account_list),
                            message = context.getString(R.string.account_list_error_message),
                            buttonText = context.getString(R.string.payu_try_again),
                            isError = true,
                            lastScreen = ScreenType.LINKED_ACCOUNT
                        )
                    )
                }
                // The error event is raised before the sheet so observers learn of the
                // deregistration failure as well.
                resp == 118 -> {
                    _error.value = Event(true)
                    val context = getApplication<Application>()
                    showInfoSheet(
                        genericInfoModel = GenericInfoModel(
                            title = context.getString(R.string.payu_could_not_deregister),
                            message = context.getString(R.string.payu_deregister_error_description),
                            buttonText = context.getString(R.string.payu_try_again),
                            isError = true
                        ),
                        isCancellable = true
                    )
                }
                // Handled the same as a plain 103: the response is rewritten to 124 and the flow
                // finishes with false.
                resp == 120 -> {
                    error.responseType = 124
                    finishWithResponse(error, false, screenName = "VERIFY_PAYMENT")
                }
                else -> super.handleResponseError(error, requestPayload)
            }
        }
    }

    /**
     * The session timer is stopped before the superclass cancels the flow.
     */
    override fun cancelFlow() {
        session?.timer?.cancel()
        super.cancelFlow()
    }

    /**
     * For example, lastAction REQUEST_PERMISSION opens management options, while GENERIC_INFO or
     * null is emitted on finish.
     */
    override fun retryLastAction() {
        /* Repeats the last action where possible, otherwise hands it to the observer */
        when (lastAction) {
            ScreenType.BANK_SELECTION -> fetchBankList(showAfterError = false)
            ScreenType.LINKED_ACCOUNT -> fetchLinkedAccounts()
            ScreenType.REQUEST_PERMISSION, ScreenType.MANAGEMENT_OPTIONS -> showManagementOptions()
            else -> _finish.value = Event(lastAction)
        }
    }

    public companion object {
        private var instanceCounter = 0
    }

}
