/*
 * Runs a UPI flow built from bottom sheets. Each screen request is wrapped in an Event and posted
 * to screenEvents, and loader, dialog, finish and status signals go out on the other LiveData
 * fields. Calls into the core SDK go through PayUUPIBoltUI.coreInstance with callback objects that
 * receive this view model, and each call is skipped when that instance is null. Most of the logic
 * sits in @JvmStatic companion functions that take the view model as a parameter, and the instance
 * methods of the same names pass this to them. lastAction is the shared state that picks the
 * response type and the retry target, and onCleared cancels the binding timer and ioScope.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.commonmodelssdk.model.PayUSimInfo
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.KibanaDataInfo
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.model.WelcomeScreenModel
import com.payu.upiboltui.utils.CountDownTickTimer
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * ViewModel for the UPI Bolt UI flow: drives bottom-sheet navigation,
 * device binding calls to the core SDK and analytics logging.
 */
open class UpiBoltBaseViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * These helpers take the view model as an argument, so Java code can call them as statics.
     * Every LiveData value they set must be written on the main thread.
     */
    companion object {
        @JvmField
        var instanceCounter: Int = 0

        @JvmStatic
        fun completeVerification(response: PayUUPIBoltResponse, viewModel: UpiBoltBaseViewModel) {
            // Marks the verification as successful (type 124, result true) before the transaction
            // is cancelled and the result is handed back.
            response.responseType = 124
            response.result = true
            // cancelFlow also logs the cancel and may send the one-time "registrationFailed"
            // handshake, so that happens before the result is delivered.
            viewModel.cancelFlow()
            // This is the same screenName that showVerifyingScreen gives its sheet, so the tag
            // names the verifying screen.
            viewModel.dismissSheetTag.value = "VERIFY_PAYMENT"
            // Raised after cancelFlow, so the loader shows while notifyResult hands the response
            // back.
            viewModel.loaderVisible.value = true
            // isSuccess is always false and the result goes out as a cancel, whatever the flow type.
            UpiBoltUtils.notifyResult(
                viewModel.getApplication<Application>(),
                response,
                isSuccess = false,
                isCancelled = true,
                UpiBoltConfigHolder.ctFlowType
            )
        }

        /**
         * showExitConfirmation is used only as the sheet's isCancelable flag.
         */
        @JvmStatic
        fun showWelcomeScreen(
            viewModel: UpiBoltBaseViewModel,
            nextAction: ScreenType,
            nextActionData: Any? = null,
            showExitConfirmation: Boolean = false
        ) {
            // hasPermissions falls back to false when there is no core instance. nextAction and
            // nextActionData are carried in the WelcomeScreenModel alongside it.
            ScreenNavigator.navigate(
                PayUBottomSheetInfo(
                    layoutResId = R.layout.upi_bolt_welcome_screen,
                    screenType = ScreenType.WELCOME_SCREEN,
                    screenName = "WELCOME_SCREEN",
                    screenData = WelcomeScreenModel(
                        nextAction = nextAction,
                        hasPermissions = PayUUPIBoltUI.coreInstance?.hasPermissions()
                            ?: false,
                        nextActionData = nextActionData
                    ),
                    isCancelable = showExitConfirmation,
                    flowType = UpiBoltConfigHolder.ctFlowType
                ),
                viewModel.screenEvents
            )
        }

        /**
         * Unlike showWelcomeScreen, no flowType is passed here. Callers that need a cancelable
         * sheet must pass isCancellable, because it defaults to false.
         */
        @JvmStatic
        fun showInfoSheet(
            viewModel: UpiBoltBaseViewModel,
            model: GenericInfoModel,
            isCancellable: Boolean = false
        ) {
            // screenName is taken from the enum name, so it is always "GENERIC_INFO" whatever the
            // model holds.
            ScreenNavigator.navigate(
                PayUBottomSheetInfo(
                    layoutResId = R.layout.generic_info_bottomsheet,
                    screenType = ScreenType.GENERIC_INFO,
                    screenName = ScreenType.GENERIC_INFO.name,
                    screenData = model,
                    isCancelable = isCancellable
                ),
                viewModel.screenEvents
            )
        }

        /**
         * Both the static and the instance forms end here. skipLoader and screenName default to
         * false and null.
         */
        @JvmStatic
        fun finishWithResponse(
            viewModel: UpiBoltBaseViewModel,
            response: PayUUPIBoltResponse,
            isRegistered: Boolean,
            skipLoader: Boolean = false,
            screenName: String? = null
        ) {
            // The screenName argument only feeds dismissSheetTag; notifyResult always receives
            // UpiBoltConfigHolder.ctFlowType.
            viewModel.dismissSheetTag.value = screenName
            // The loader is raised before the result is delivered. dismissSheetTag is written
            // first, even when screenName is null.
            viewModel.loaderVisible.value = true
            UpiBoltUtils.notifyResult(
                viewModel.getApplication<Application>(),
                response,
                isRegistered,
                skipLoader,
                UpiBoltConfigHolder.ctFlowType
            )
        }

        /**
         * retryData is a nullable Boolean and becomes the model's actionData unchanged.
         */
        @JvmStatic
        fun showApiFailure(
            viewModel: UpiBoltBaseViewModel,
            action: ScreenType,
            retryData: Boolean? = null
        ) {
            // The title and button text come from resources, and the content is always an empty
            // string.
            val ctx = viewModel.getApplication<Application>()
            // The failed screen type and its data travel in the info model, so the "try again"
            // button can repeat that same action.
            showInfoSheet(
                viewModel = viewModel,
                model = GenericInfoModel(
                    title = ctx.getString(R.string.api_failure_error),
                    content = "",
                    primaryButtonText = ctx.getString(R.string.payu_try_again),
                    infoType = true,
                    action = action,
                    actionData = retryData
                )
            )
        }

        /**
         * Static entry point for [sendAnalyticsEvent] with its default arguments.
         */
        @JvmStatic
        fun logAnalyticsEventDefaults(
            viewModel: UpiBoltBaseViewModel, eventName: String,
            status: String,
            eventStartTime: Long = 0,
            flowType: String,
            count: Int = 0,
            message: String? = null,
            data: String? = null,
            dynamicMap: HashMap<String, Any?>? = null
        ) {
            // Forwards the arguments in the same order and drops only the view model parameter.
            viewModel.sendAnalyticsEvent(
                eventName,
                status,
                eventStartTime,
                flowType,
                count,
                message,
                data,
                dynamicMap
            )
        }
    }

    /**
     * Every screen request lands here, either through ScreenNavigator.navigate or by direct
     * assignment in showCancelConfirmation and showVerifyingScreen. The read-only property below
     * is the same object typed as LiveData.
     */
    val screenEvents = MutableLiveData<Event<PayUBottomSheetInfo>>()
    val screenEventsReadOnly: LiveData<Event<PayUBottomSheetInfo>> get() = screenEvents

    /**
     * Holds the screenName of the sheet to close. finishWithResponse may set it to null, and
     * completeVerification sets "VERIFY_PAYMENT".
     */
    val dismissSheetTag = MutableLiveData<String?>()

    /**
     * Set to true just before the error sheets shown by handleResponseError for type 123 and by
     * handleBindingError.
     */
    val dialogVisible = MutableLiveData<Boolean>()
    val dialogVisibleReadOnly: LiveData<Boolean> get() = dialogVisible

    /**
     * On response type 122 this receives a bare Any(); only the arrival of the event carries
     * meaning.
     */
    val finishEvents = MutableLiveData<Event<Any>>()
    val finishEventsReadOnly: LiveData<Event<Any>> get() = finishEvents

    val statusData = MutableLiveData<Any>()
    val statusDataReadOnly: LiveData<Any> get() = statusData

    /**
     * Raised by finishWithResponse and completeVerification right before the result is notified.
     */
    val loaderVisible = MutableLiveData<Boolean>()
    val loaderVisibleReadOnly: LiveData<Boolean> get() = loaderVisible

    val resultData = MutableLiveData<Any>()
    val resultDataReadOnly: LiveData<Any> get() = resultData

    val extraData = MutableLiveData<Any>()
    val extraDataReadOnly: LiveData<Any> get() = extraData

    /**
     * This scope is standalone rather than tied to the view model, so it stays active until
     * onCleared cancels it.
     */
    val ioScope = CoroutineScope(Dispatchers.IO)

    var itemList: ArrayList<Any>? = null

    /**
     * Last plugin action; decides the response type and the retry action on API failure.
     */
    var lastAction: ScreenType? = null

    var stateFlag: Boolean = false

    // One-minute timeout for device binding.
    val timeoutTimer = CountDownTickTimer(
        60000L,
        null,
        TransactionTimeoutAction(this),
        60000L
    )

    /**
     * Set once the welcome or permission screen has been shown, so it is not shown again.
     */
    var welcomeScreenShown: Boolean = false

    val statusEvents = MutableLiveData<Event<String>>()
    val statusEventsReadOnly: LiveData<Event<String>> get() = statusEvents

    val snackbarEvents = MutableLiveData<Event<Boolean>>()
    val snackbarEventsReadOnly: LiveData<Event<Boolean>> get() = snackbarEvents

    val toastEvents = MutableLiveData<Event<Any>>()
    val toastEventsReadOnly: LiveData<Event<Any>> get() = toastEvents

    val kibanaEvents = MutableLiveData<Event<KibanaDataInfo>>()
    val kibanaEventsReadOnly: LiveData<Event<KibanaDataInfo>> get() = kibanaEvents

    /**
     * Loads the screen's data; view models with their own data override it.
     */
    open fun fetchData() {}

    /**
     * Repeats the failed request; view models with their own requests override it.
     */
    open fun retry() {}

    open fun onRetry() {}

    /**
     * No-op here. continueFetchFlow calls this, so it does nothing unless a subclass overrides it.
     */
    open fun retryLastAction() {}

    /**
     * Carries on with the recorded action once the device is verified without a screen.
     */
    fun continueFetchFlow() = retryLastAction()

    /**
     * Every response goes to handleResponseError with no extra data. The method is open so
     * subclasses can replace it.
     */
    open fun handleResponse(response: PayUUPIBoltResponse) = handleResponseError(response, null)

    /**
     * isRegistered defaults to false, so a caller that gives only the response reports an
     * unregistered result.
     */
    fun finishWithResponse(
        response: PayUUPIBoltResponse,
        isRegistered: Boolean = false,
        skipLoader: Boolean = false,
        screenName: String? = null
    ) = finishWithResponse(this, response, isRegistered, skipLoader, screenName)

    /**
     * Passes this to the companion version with the same arguments.
     */
    fun showInfoSheet(genericInfoModel: GenericInfoModel, isCancellable: Boolean = false) =
        showInfoSheet(this, genericInfoModel, isCancellable)

    /**
     * nextActionData defaults to null and the exit confirmation to off.
     */
    fun showWelcomeScreen(nextAction: ScreenType, nextActionData: Any? = null, showExitConfirmation: Boolean = false) =
        showWelcomeScreen(this, nextAction, nextActionData, showExitConfirmation)

    /**
     * The failed action becomes the retry target on the info sheet.
     */
    fun showApiFailure(action: ScreenType, retryData: Boolean? = null) = showApiFailure(this, action, retryData)

    /**
     * Logs an event with the error message and code of a failure.
     */
    fun logAnalyticsEventDefaults(
        eventName: String,
        status: String,
        startTime: Long = 0,
        flowType: String? = UpiBoltConfigHolder.ctFlowType,
        count: Int = 0,
        errorMessage: String? = null,
        errorCode: String? = null,
        data: String? = null
    ) = sendAnalyticsEvent(
        eventName, status, startTime, flowType ?: UpiBoltConfigHolder.ctFlowType, count, errorMessage, data,
        errorCode?.let { hashMapOf<String, Any?>("errorCode" to it) }
    )

    /**
     * For named-argument calls that give the failure's message and code as failureReason and
     * flowFailureCode.
     */
    fun logAnalyticsEventDefaults(eventName: String, status: String, startTime: Long, flowType: String?, failureReason: String?, flowFailureCode: String?) =
        logAnalyticsEventDefaults(eventName, status, startTime, flowType, errorMessage = failureReason, errorCode = flowFailureCode)

    /**
     * For named-argument calls that give a txnId; it and the failure's code go with the event's data.
     */
    fun logAnalyticsEventDefaults(startTime: Long, eventName: String, status: String, txnId: String?, message: String? = null, code: String? = null) =
        sendAnalyticsEvent(
            eventName, status, startTime, UpiBoltConfigHolder.ctFlowType, message = message,
            dynamicMap = hashMapOf<String, Any?>("txnId" to txnId).apply { code?.let { put("errorCode", it) } }
        )

    /**
     * For calls that give the failure's message and code as error and errorCode.
     */
    fun sendAnalyticsEvent(eventName: String, status: String, eventStartTime: Long, flowType: String, error: String?, errorCode: String?) =
        logAnalyticsEventDefaults(eventName, status, eventStartTime, flowType, errorMessage = error, errorCode = errorCode)

    /**
     * Prompts the user before closing the transaction flow.
     */
    fun showCancelConfirmation(ctFlowType: String, sourceFragment: UpiBottomSheetFragment?) {
        // The title depends on ctFlowType. "management" asks whether to exit, and any other value,
        // "registration" included, asks whether to cancel the payment.
        val ctx = getApplication<Application>()
        // Posted straight to screenEvents rather than through ScreenNavigator.
        screenEvents.value = Event(
            PayUBottomSheetInfo(
                layoutResId = R.layout.generic_cancel_bottomsheet,
                screenType = ScreenType.CANCEL_CONFIRMATION,
                screenName = "CANCEL_CONFIRMATION",
                screenData = GenericInfoModel(
                    title = ctx.getString(
                        if (ctFlowType == "management") R.string.do_you_want_to_exit else R.string.do_you_want_to_cancel_payment
                    ),
                    content = "",
                    primaryButtonText = ctx.getString(R.string.payu_yes),
                    infoType = false,
                    parentSheet = sourceFragment,
                    negativeButtonText = ctx.getString(R.string.payu_no)
                ),
                isCancelable = true,
                flowType = ctFlowType
            // Shown over the sheet it asks about, so "No" closes only the prompt.
            ).copy(isNewInstance = true)
        )
    }

    /**
     * Cancels the ongoing transaction with the core SDK.
     */
    open fun cancelFlow() {
        // Read once, so the "initiated" log and BoltCancelCallback use the same flow type even if
        // the holder changes in between.
        val flowType = UpiBoltConfigHolder.ctFlowType
        // The start time is captured before the "initiated" log, so the later latency also covers
        // the cancel call.
        val startTime = System.currentTimeMillis().also {
            logAnalyticsEventDefaults(
                this,
                "boltCancelTxnStatus",
                "initiated",
                0,
                flowType
            )
        }
        // This only has an effect in the "registration" flow and only the first time; see
        // sendHandshakeStatus.
        sendHandshakeStatus("registrationFailed")
        // Set before cancelTransaction so a failure routes through resolveResponseType (125 here)
        // and retries with this screen type.
        lastAction = ScreenType.CANCEL_CONFIRMATION
        // With no core instance nothing is cancelled, but the analytics and handshake above have
        // already been sent.
        PayUUPIBoltUI.coreInstance?.cancelTransaction(BoltCancelCallback(this, startTime, flowType))
    }

    /**
     * Shows the payment verification screen and completes the verification after a short delay.
     */
    fun showVerifyingScreen(response: PayUUPIBoltResponse, ctFlowType: String) {
        // screenData is the Boolean true and isCancelable is false, so the user cannot dismiss
        // this sheet during the two-second wait.
        val verifyScreen = PayUBottomSheetInfo(
            layoutResId = R.layout.upi_verifying_payment_screen,
            screenType = ScreenType.VERIFY_PAYMENT,
            screenName = "VERIFY_PAYMENT",
            screenData = true, isCancelable = false,
            flowType = ctFlowType
        )
        // Posted with value, bypassing ScreenNavigator, so this method must be called on the main
        // thread.
        screenEvents.value = Event(verifyScreen)
        // Runs two seconds later on the main looper, so the LiveData writes inside
        // completeVerification are on the main thread that setValue requires.
        Handler(Looper.getMainLooper()).postDelayed({
            completeVerification(response, this@UpiBoltBaseViewModel)
        }, 2000)
    }

    /**
     * Requests subscriber info for the configured phone number.
     */
    fun fetchSubscriberInfo() {
        // Taken before the "initiated" log and handed to SubscriptionInfoCallback together with
        // this view model.
        val fetchStart = System.currentTimeMillis()
        logAnalyticsEventDefaults(
            this,
            "boltSubscriptionInfoStatus",
            "initiated",
            flowType = UpiBoltConfigHolder.ctFlowType
        )
        // A missing phone is sent as an empty string rather than skipping the call.
        PayUUPIBoltUI.coreInstance?.getSubscriberInfo(
            UpiBoltConfigHolder.config?.getPhone() ?: "",
            SubscriptionInfoCallback(this, fetchStart)
        )
    }

    /**
     * Starts device binding for the selected SIM and shows the matching screen.
     */
    fun startDeviceVerification(simInfo: PayUSimInfo, autoVerify: Boolean) {
        // The application context, not an activity, is what OtpListener and HandshakeCallback
        // receive.
        val otpContext = getApplication<Application>()
        // One CancelTimerAction goes to whichever screen is shown, so cancelling from the loader
        // and from the mobile verification screen uses the same action.
        val cancelAction = CancelTimerAction(this)

        // The screen is shown before binding starts, so the user sees progress while
        // checkDeviceStatus runs.
        if (autoVerify) {
            // Auto verification: show the common loader.
            ScreenNavigator.navigate(
                PayUBottomSheetInfo(
                    layoutResId = R.layout.upi_verifying_no_screen,
                    screenType = ScreenType.COMMON_LOADER,
                    screenName = "COMMON_LOADER",
                    screenData = null,
                    cancelAction,
                    isCancelable = false,
                    flowType = null
                ),
                screenEvents
            )
        } else {
            // No auto verification: present the MOBILE_VERIFICATION screen
            ScreenNavigator.navigate(
                PayUBottomSheetInfo(
                    layout = R.layout.mobile_verification_screen,
                    pluginAction = ScreenType.MOBILE_VERIFICATION,
                    tag = "MOBILE_VERIFICATION",
                    data = simInfo,
                    cancelAction,
                    ctFlowType = UpiBoltConfigHolder.ctFlowType
                ),
                screenEvents
            )
        }
        // Taken after the screen is posted, so the handshake timing starts at this log and not
        // when the screen appeared.
        val registrationStart = System.currentTimeMillis()
        logAnalyticsEventDefaults(
            this,
            "boltHandshake",
            "initiated",
            flowType = UpiBoltConfigHolder.ctFlowType
        )
        // Overwrites the configured phone with the chosen SIM's number; later calls such as
        // fetchSubscriberInfo read this value.
        UpiBoltConfigHolder.config?.setPhone(simInfo.mobileNumber)

        // When coreInstance is null nothing is bound, but the timer below still starts.
        PayUUPIBoltUI.coreInstance?.checkDeviceStatus(
            simInfo.subscriberId,
            simInfo.mobileNumber,
            OtpListener(this, otpContext),
            HandshakeCallback(this, registrationStart, autoVerify, otpContext, simInfo)
        )

        // Started after the binding call; if it runs the full 60000 ms, TransactionTimeoutAction
        // fires.
        timeoutTimer.start()
    }

    /**
     * Routes an error response by its type: finish the flow, close the UI,
     * or show the API failure sheet.
     */
    open fun handleResponseError(
        response: PayUUPIBoltResponse,
        data: Any? = null
    ) {
        // Types other than 101, 107, 122 and 123 are ignored here.
        when (response.responseType) {
            // 101 and 107 end the flow as unregistered, with the loader shown, through the
            // companion finishWithResponse.
            101, 107 -> {
                // The original type is replaced, so the caller only ever sees 124 or 125 for these
                // errors.
                response.responseType = resolveResponseType()
                finishWithResponse(
                    this,
                    response,
                    isRegistered = false,
                    skipLoader = false
                )
            }

            // Type 122 only posts a finish event. No result is notified and no sheet is shown from
            // here.
            122 ->
                finishEvents.value = Event(Any())

            // The dialog flag is raised before the failure sheet is posted.
            123 -> {
                dialogVisible.value = true
                // With no recorded action, the retry falls back to the generic info screen.
                val fallback = lastAction ?: ScreenType.GENERIC_INFO
                showApiFailure(this, fallback)
            }
        }
    }

    /**
     * For example, after cancelFlow lastAction is CANCEL_CONFIRMATION, so this returns 125. After
     * LINKED_ACCOUNT it returns 124.
     */
    fun resolveResponseType(): Int {
        // Only the linked-account step maps to 124; every other action, including none, gives 125.
        return when (lastAction) {
            ScreenType.LINKED_ACCOUNT -> 124
            else -> 125
        }
    }

    /**
     * Shows an info sheet for the SIM-not-found (107) and SMS permission (108) errors.
     * Returns whether the error was handled.
     */
    fun handleBindingError(
        error: PayUUPIBoltResponse
    ): Boolean {
        val ctx = getApplication<Application>()
        // The new response is always type 124 and keeps the error's code and message; it is passed
        // as actionData so the DEVICE_BINDING_FAILED action can return it.
        val response = PayUUPIBoltResponse(
            124,
            error.code,
            error.message
        )
        // The switch is on error.code, not on responseType. Any other code returns false and shows
        // nothing, leaving the error to the caller.
        when (error.code) {
            // Code 107 gives a sheet with the SIM-not-found title and text and a single okay
            // button.
            107 -> {
                val results = GenericInfoModel(
                    title = ctx.getString(R.string.payu_sim_info_not_found_title),
                    content = ctx.getString(R.string.payu_sim_info_not_found_error),
                    primaryButtonText = ctx.getString(R.string.payu_okay),
                    infoType = true,
                    action = ScreenType.DEVICE_BINDING_FAILED,
                    actionData = response
                )
                dialogVisible.value = true
                showInfoSheet(this, results)
                return true
            }

            // The message is formatted with UpiBoltConfigHolder.appName, so the consent text names
            // the host app.
            108 -> {
                val results = GenericInfoModel(
                    title = ctx.getString(R.string.verify_device_error),
                    content = ctx.getString(
                        R.string.payu_sms_permission_consent_message,
                        UpiBoltConfigHolder.appName
                    ),
                    primaryButtonText = ctx.getString(R.string.payu_okay),
                    infoType = true,
                    action = ScreenType.DEVICE_BINDING_FAILED,
                    actionData = response
                )
                dialogVisible.value = true
                showInfoSheet(this, results)
                return true
            }

            else -> return false
        }
    }

    /**
     * Shows the network error info sheet.
     */
    fun showNetworkError() {
        // Unlike showInfoSheet, this sheet is cancelable and uses NETWORK_ERROR as both its screen
        // type and its button action.
        val ctx = getApplication<Application>()
        ScreenNavigator.navigate(
            PayUBottomSheetInfo(
                layoutResId = R.layout.generic_info_bottomsheet,
                screenType = ScreenType.NETWORK_ERROR,
                screenName = "NETWORK_ERROR",
                screenData = GenericInfoModel(
                    title = ctx.getString(R.string.payu_network_error),
                    content = ctx.getString(R.string.payu_network_error_text),
                    primaryButtonText = ctx.getString(R.string.payu_okay),
                    infoType = true,
                    action = ScreenType.NETWORK_ERROR
                ),
                isCancelable = true
            // Shown over the sheet whose action failed, so closing it goes back there to try again.
            ).copy(isNewInstance = true),
            screenEvents
        )
    }

    /**
     * Logs an event through [AnalyticsUtils] and [UpiBoltUtils];
     * latency is left out for "initiated" events.
     */
    fun sendAnalyticsEvent(
        eventName: String,
        status: String,
        eventStartTime: Long = 0,
        flowType: String,
        count: Int = 0,
        message: String? = null,
        data: String? = null,
        dynamicMap: HashMap<String, Any?>? = null
    ) {
        // A new map is built on every call. The caller's dynamicMap is only read, through putAll,
        // and is never changed.
        val metadata = hashMapOf<String, Any?>()
        // Zero or negative counts are left out of both the metadata and the JSON message.
        if (count > 0) metadata.put("count", count)
        // A null message is left out, but an empty string is kept.
        message?.let { metadata["message"] = it }
        // Added last, so dynamicMap keys replace "count" or "message" of the same name.
        dynamicMap?.let { metadata.putAll(it) }

        // This sink receives the raw start time. Latency is worked out only for the second sink
        // below.
        AnalyticsUtils.setCTLogsForUPIWithData(
            getApplication<Application>(),
            eventName,
            metadata,
            flowType,
            status,
            eventStartTime
        )

        // For example, count 2, message "x", flowType "registration" and no map give
        // {"count":2,"message":"x","type":"registration"}.
        val displayMessage = JSONObject().apply {
            if (count > 0) put("count", count)
            if (message != null) put("message", message)
            put("type", flowType)
            // Applied after "type", so a "type" key in dynamicMap replaces the flow type in the
            // message.
            dynamicMap?.forEach { (key, value) -> put(key, value) }
        }.toString()

        // Only status "failure" maps to Error and High; every other status, "success" included, is
        // Info and Low. A start 1500 ms before now gives a latency of 1500.
        UpiBoltUtils.logAnalyticsEvent(
            application = getApplication<Application>(),
            eventName = eventName,
            displayMessage = displayMessage,
            eventType = if (status == "failure") AnalyticsUtils.EventType.Error else AnalyticsUtils.EventType.Info,
            eventSeverity = if (status == "failure") AnalyticsUtils.EventSeverity.High else AnalyticsUtils.EventSeverity.Low,
            eventStatus = status,
            data = data,
            latency = if (status == "initiated") null else System.currentTimeMillis() - eventStartTime
        )
    }

    /**
     * Logs through UpiBoltUtils only, not AnalyticsUtils, and passes just the event name, the JSON
     * message and the status.
     */
    fun trackUpiIdStatus(account: PayUCustomerBankAccounts) {
        val application = getApplication<Application>()
        // A null or empty VPA both count as "vpaNotSet".
        val status = if (account.getBankAccounts()
                .getVpa() != null && !account.getBankAccounts().getVpa()!!.isEmpty()
        ) "vpaAlreadySet"
        else "vpaNotSet"
        val metaJson = JSONObject().apply {
            put("account", account.getBankAccounts().maskedAccnumber)
            put("type", UpiBoltConfigHolder.ctFlowType)
        }.toString()
        UpiBoltUtils.logAnalyticsEvent(
            application = application,
            eventName = "boltUPIIDStatus",
            displayMessage = metaJson,
            eventStatus = status
        )
    }

    /**
     * Follows the same logging path as trackUpiIdStatus, with the same account-and-type message.
     */
    fun trackMpinStatus(account: PayUCustomerBankAccounts) {
        val application = getApplication<Application>()
        // Only the exact value "Y" counts as an MPIN already set.
        val status = if (account.getBankAccounts().mbeba == PayUUPIBoltUiConstant.MBEBA_Y) "mpinAlreadySet" else "mpinNotSet"
        val metaJson = JSONObject().apply {
            put("account", account.getBankAccounts().maskedAccnumber)
            put("type", UpiBoltConfigHolder.ctFlowType)
        }.toString()
        UpiBoltUtils.logAnalyticsEvent(
            application = application,
            eventName = "boltMPINStatus",
            displayMessage = metaJson,
            eventStatus = status
        )
    }

    /**
     * The sent flag lives in UpiBoltConfigHolder rather than in this view model, so the
     * one-handshake limit holds across every instance.
     */
    fun sendHandshakeStatus(
        status: String,
        dynamicMap: HashMap<String, Any?>? = null
    ) {
        // Sent at most once, and only in the "registration" flow; every later call is a no-op.
        if (UpiBoltConfigHolder.ctFlowType != "registration" || UpiBoltConfigHolder.handshakeSent) {
            return
        }
        // The flag is set before logging, so a nested call made during logging returns early
        // instead of sending twice.
        UpiBoltConfigHolder.handshakeSent = true
        logAnalyticsEventDefaults(
            this,
            "boltHandshake",
            status,
            flowType = UpiBoltConfigHolder.ctFlowType,
            dynamicMap = dynamicMap
        )
    }

    /**
     * Cancelling the timer stops TransactionTimeoutAction from firing after the view model is
     * gone. ioScope is cancelled here because no other code in this class cancels it.
     */
    public override fun onCleared() {
        timeoutTimer.cancel()
        ioScope.cancel()
    }
}
