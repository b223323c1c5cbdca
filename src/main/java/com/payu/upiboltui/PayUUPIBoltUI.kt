/*
 * Wraps the PayUUPIBolt SDK in one process-wide instance that drives UPI registration, payment and
 * account-management screens. The companion's createInstance writes the config and app label into
 * UpiBoltConfigHolder, then builds an UpiBoltClickListener for navigation and a PayUUPIBolt that
 * owns the core. The entry points registerAndPay, openUPIManagement and isUpiBoltEnabled validate
 * the held config. They then record the callback, payment params and flow type in
 * UpiBoltConfigHolder and pass control to the click listener's navigation or view model. reset
 * clears the holder and the stored instance, so getInstance must run again before further use.
 * Validation and parse failures reach callers through their callback as error codes rather than as
 * exceptions.
 */
package com.payu.upiboltui

import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.payu.commonmodelssdk.listeners.PayUHashGenerationListener
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.PayUUPIBolt
import com.payu.upibolt.listeners.PluginInterface
import com.payu.upibolt.models.PayUUPIBoltConfig
import com.payu.upibolt.parser.HybridParamParser
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.listeners.PayUUPIBoltUICallback
import com.payu.upiboltui.model.ManagementScreenType
import com.payu.upiboltui.model.PayUUPIBoltUIConfig
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.parser.UpiBoltConfigParser
import com.payu.upiboltui.utils.ParamValidator
import com.payu.upiboltui.utils.UpiBoltUtils
import org.json.JSONObject

/**
 * The private constructor means instances come only from createInstance, which also sets every
 * field below.
 */
@Keep
class PayUUPIBoltUI private constructor() {

    /**
     * Set in createInstance; isRegistered and clearData skip the bolt call when it is null.
     */
    private var activity: FragmentActivity? = null

    /**
     * Assigned in createInstance, before any public method can run; all screen navigation and
     * view-model state go through it.
     */
    private lateinit var upiBoltUiHandler: UpiBoltClickListener

    /**
     * Assigned in createInstance; getCore reads its core, so calling getCore before that would
     * throw.
     */
    private lateinit var bolt: PayUUPIBolt

    private var core: PluginInterface?= null

    @Keep
    companion object {
        /**
         * Volatile so that getCoreInstance, which reads boltUI without the lock, sees the latest
         * assignment or the null set by reset.
         */
        @Volatile
        private var boltUI: PayUUPIBoltUI? = null

        @JvmStatic
        @Keep
        fun getInstance(
            activity: FragmentActivity,
            config: com.payu.upiboltui.model.PayUUPIBoltUIConfig,
            hashGenerationListener: PayUHashGenerationListener
        ): PayUUPIBoltUI {
            // Unlike the map overload, this one never checks for an existing instance: every call
            // builds a new one with this config and replaces the stored reference.
            return synchronized(this) {
                createInstance(config, activity, hashGenerationListener)
            }
        }

        @JvmStatic
        @Keep
        fun getInstance(
            activity: FragmentActivity,
            configMap: Map<String, Any?>,
            hashGenerationListener: PayUHashGenerationListener
        ): PayUUPIBoltUI? {
            synchronized(this) {
                // An existing instance is returned unchanged and configMap is ignored, even if it
                // differs from the config in use.
                if (boltUI != null) {
                    return boltUI
                } else {
                    // Only the parsed config in second is used here; when it is null nothing is
                    // created and this branch returns the still-null boltUI, so callers must
                    // handle null.
                    val parsed = UpiBoltConfigParser.parse(configMap)
                    if (parsed.second != null) {
                        return createInstance(
                            parsed.second!!,
                            activity,
                            hashGenerationListener
                        )
                    }
                    return boltUI
                }
            }
        }

        private fun createInstance(
            config: com.payu.upiboltui.model.PayUUPIBoltUIConfig,
            activity: FragmentActivity,
            hashGenerationListener: PayUHashGenerationListener
        ): PayUUPIBoltUI {

            // Store config and app name before creating instance
            UpiBoltConfigHolder.config = config
            // The label comes from the activity's ApplicationInfo through the package manager.
            UpiBoltConfigHolder.appName =
                activity.packageManager.getApplicationLabel(activity.applicationInfo)
                    .toString()

            // The holder is filled before this assignment, so the new instance and its click
            // listener can read the config as soon as they exist.
            boltUI = PayUUPIBoltUI().apply {
                this.activity = activity
                this.upiBoltUiHandler = UpiBoltClickListener(activity)
                // Inside apply, getApiFailureCallback runs on the new instance and gives the core
                // a PayUUPIRetryHandler bound to the activity.
                this.bolt = PayUUPIBolt.getInstance(
                    activity,
                    PayUUPIBoltConfig(
                        merchantKey = config.merchantKey,
                        email = config.email,
                        production = config.isProduction,
                        pluginTypes = config.pluginTypes,
                        requestId = config.requestId,
                        issuingBanks = config.issuingBanks,
                        apiFailureCallback = this.getApiFailureCallback(activity),
                    ),
                    hashGenerationListener
                )
            }
            UpiBoltUtils.logAnalyticsEvent(
                activity,
                "boltSDKState",
                JSONObject().apply {
                    put("merchantName", config.merchantKey)
                    put("merchant_key", config.merchantKey)
                    // The greedy pattern matches everything up to the last digit that has four
                    // digits after it, and that match becomes one "*". For example, 9876543210
                    // becomes *3210. A null phone is logged as an empty string, and a number
                    // shorter than five digits is logged unchanged.
                    put("mobilenumber", (config.getPhone() ?: "").replace(Regex(".*\\d(?=\\d{4})"), "*"))
                    put("emailId", config.email)
                    // Only the first plugin type is logged, and the key is left out when the list
                    // is null or empty.
                    if (!config.pluginTypes.isNullOrEmpty())
                        put("pluginType", config.pluginTypes.first())
                    put("isProd", config.isProduction)
                }.toString(),
                type = AnalyticsUtils.EventType.Info,
                severity = AnalyticsUtils.EventSeverity.Low,
                state = "initiated"
            )
            AnalyticsUtils.setCTLogsForUPIWithData(activity, "boltSDKState", status = "initiated")
            return boltUI!!
        }

        /**
         * Clears every holder field this class sets and puts errorCode back to -1, then drops the
         * instance.
         */
        @JvmStatic
        fun reset(context: Context) {
            UpiBoltConfigHolder.paymentParams = null
            UpiBoltConfigHolder.callback = null
            UpiBoltConfigHolder.lastResponse = null
            UpiBoltConfigHolder.config = null
            UpiBoltConfigHolder.appName = null
            UpiBoltConfigHolder.errorCode = -1

            // loadClass throws when the class is absent; the exception is printed and the
            // SDK-level reset is skipped.
            val hasOlive = try {
                UpiBoltUtils::class.java.classLoader?.loadClass("com.olive.upi.OliveUpiManager")
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            if (hasOlive) PayUUPIBolt.reset(context)
            // After this, getCoreInstance returns null. A reference kept by a caller still holds
            // its old fields.
            boltUI = null
            UpiBoltUtils.logAnalyticsEvent(
                context, "boltSDKState", "",
                type = AnalyticsUtils.EventType.Info,
                severity = AnalyticsUtils.EventSeverity.Low,
                state = "reset"
            )
            AnalyticsUtils.setCTLogsForUPIWithData(context, "boltSDKState", status = "reset")
        }

        /**
         * Evaluated on every read, so it follows the current instance and becomes null after
         * reset.
         */
        val coreInstance: PluginInterface?
            get() = getCoreInstance()

        internal fun getCoreInstance(): PluginInterface? {
            return boltUI?.getCore()
        }
    }

    /**
     * ParamValidator returns a pair with a pass flag first and a message second; the flow
     * continues only when both the config and the params pass.
     */
    private fun callRegisterAndPay(
        paymentParams: PayUUPIBoltPaymentParams,
        callback: PayUUPIBoltUICallback,
    ) {
        val configValidation = ParamValidator.validate(UpiBoltConfigHolder.config)
        val paramsValidation = ParamValidator.validate(paymentParams)
        if (configValidation.first && paramsValidation.first) {
            UpiBoltConfigHolder.paymentParams = paymentParams
            UpiBoltConfigHolder.callback = callback
            // Because lastAction is set to LINKED_ACCOUNT just before the test, flowType comes
            // from the registration check. It is "repeat" when the core reports a non-empty
            // registeredMobile, and "registration" otherwise, including when there is no core.
            upiBoltUiHandler.upiFixedBottomSheetViewModel.lastAction = ScreenType.LINKED_ACCOUNT

            // Generate flowType based on registration status
            val flowType = if (upiBoltUiHandler.upiFixedBottomSheetViewModel.lastAction == ScreenType.LINKED_ACCOUNT) {
                val isRegistered = getCoreInstance()?.registeredMobile.isNullOrEmpty().not()
                if (isRegistered) "repeat" else "registration"
            } else {
                "management"
            }
            UpiBoltConfigHolder.flowType = flowType
            UpiBoltConfigHolder.ctFlowType = flowType

            UpiBoltUtils.logAnalyticsEvent(
                upiBoltUiHandler.activity, "boltRegisterAndPayMethodCalled", JSONObject().apply {
                    put("type", UpiBoltConfigHolder.flowType)
                }.toString()
            )
            AnalyticsUtils.setCTLogsForUPIWithData(upiBoltUiHandler.activity, "boltRegisterAndPayMethodCalled")
            // The sheet flag is cleared before handleNavigation opens the linked-account screen.
            upiBoltUiHandler.commonViewModel?.isSheetShowing = false
            upiBoltUiHandler.handleNavigation(ScreenType.LINKED_ACCOUNT)
        } else {
            // When both checks fail, only the config message is reported; both failures use
            // errorCode 124 with mobileErrCode 1.
            if (!configValidation.first) {
                callback.onPayUFailure(
                    PayUUPIBoltResponse(
                        errorCode = 124,
                        mobileErrCode = 1,
                        message = "Mandatory param missing ${configValidation.second}"
                    )
                )
            } else {
                callback.onPayUFailure(
                    PayUUPIBoltResponse(
                        errorCode = 124,
                        mobileErrCode = 1,
                        message = paramsValidation.second
                    )
                )
            }
        }
    }

    private fun getApiFailureCallback(context: Context): PayUUPIRetryHandler {
        return PayUUPIRetryHandler(context)
    }

    /**
     * The companion's getCoreInstance and coreInstance both go through this method.
     */
    fun getCore(): PluginInterface? {
        return bolt.core
    }

    fun registerAndPay(
        paymentParams: PayUUPIBoltPaymentParams,
        callback: PayUUPIBoltUICallback,
    ) {
        callRegisterAndPay(paymentParams, callback)
    }

    fun registerAndPay(
        paymentParams: Map<String, Any?>,
        callback: PayUUPIBoltUICallback,
    ) {
        // HybridParamParser yields null when the map cannot be turned into params. That case ends
        // in a 124 failure without touching the holder or validation.
        val paymentParamsPair = Pair<String?, PayUUPIBoltPaymentParams?>(
            null,
            HybridParamParser.getPaymentParams(paymentParams, null)
        )
        if (paymentParamsPair.second != null) {
            callRegisterAndPay(
                paymentParams = paymentParamsPair.second!!,
                callback = callback
            )
        } else {
            callback.onPayUFailure(
                PayUUPIBoltResponse(
                    errorCode = 124,
                    mobileErrCode = 1,
                    message = paymentParamsPair.first
                )
            )
        }
    }

    /**
     * Only the config is validated here, because management screens need no payment params. Its
     * failures use errorCode 125 rather than 124.
     */
    fun openUPIManagement(managementScreenType: ManagementScreenType = ManagementScreenType.ALL, callback: PayUUPIBoltUICallback,) {
        val configValidation = ParamValidator.validate(UpiBoltConfigHolder.config)
        if (configValidation.first) {
            UpiBoltConfigHolder.callback = callback
            // The user counts as registered when the core reports a non-empty registeredMobile;
            // with no core they count as unregistered.
            val isRegistered = upiBoltUiHandler.upiFixedBottomSheetViewModel.run {
                getCoreInstance()?.registeredMobile.isNullOrEmpty().not()
            }
            // Maps each management type to its screen. The route is null when commonViewModel is
            // null, and in that case nothing is shown and the callback is never invoked.
            val route = upiBoltUiHandler.commonViewModel?.run {
                when (managementScreenType) {
                    ManagementScreenType.TRANSACTIONHISTORY -> ScreenType.TRANSACTION_HISTORY
                    ManagementScreenType.MANAGEUPIACCOUNTS -> ScreenType.MANAGE_ACCOUNT
                    ManagementScreenType.DISPUTE -> ScreenType.RAISE_DISPUTE_LIST
                    ManagementScreenType.DEREGISTERUPI -> ScreenType.DE_REGISTER_ALL_ACCOUNTS_CONFIRMATION
                    ManagementScreenType.ALL -> ScreenType.MANAGEMENT_OPTIONS
                    }
                }
            if (route != null) {
                upiBoltUiHandler.commonViewModel?.isSheetShowing = true
                // Only the ALL option changes flowType to "management" and logs the management
                // event before navigating.
                if (ScreenType.MANAGEMENT_OPTIONS == route) {
                    upiBoltUiHandler.upiFixedBottomSheetViewModel.lastAction = ScreenType.MANAGEMENT_OPTIONS
                    UpiBoltConfigHolder.flowType = "management"
                    UpiBoltConfigHolder.ctFlowType = "management"
                    UpiBoltUtils.logAnalyticsEvent(
                        upiBoltUiHandler.activity, "boltManagementMethodCalled", JSONObject().apply {
                            put("type", "management")
                        }.toString()
                    )
                    AnalyticsUtils.setCTLogsForUPIWithData(upiBoltUiHandler.activity, "boltManagementMethodCalled")
                    upiBoltUiHandler.commonViewModel?.isSheetShowing = false
                    upiBoltUiHandler.handleNavigation(ScreenType.MANAGEMENT_OPTIONS)
                } else if (ScreenType.DE_REGISTER_ALL_ACCOUNTS_CONFIRMATION == route && !isRegistered) {
                    val failureResponse =
                        PayUUPIBoltResponse(
                            errorCode = 125,
                            mobileErrCode = 109,
                            message = "User is not registered"
                        )
                    UpiBoltConfigHolder.callback?.onPayUFailure(
                        failureResponse
                    )
                } else {
                    // Other routes store the route as lastAction and navigate, leaving flowType as
                    // the previous flow set it.
                    upiBoltUiHandler.upiFixedBottomSheetViewModel.lastAction = route
                    upiBoltUiHandler.handleNavigation(route)
                }
            }
        } else {
            callback.onPayUFailure(
                PayUUPIBoltResponse(
                    errorCode = 125,
                    mobileErrCode = 1,
                    message = "Mandatory param missing ${configValidation.second}"
                )
            )
        }
    }

    /**
     * After config validation passes, the view model's check runs with permissionRequired false. A
     * config failure reports errorCode 100 instead.
     */
    fun isUpiBoltEnabled(callback: (PayUUPIBoltResponse) -> Unit) {
        val configValidation = ParamValidator.validate(UpiBoltConfigHolder.config)
        if (configValidation.first) {

            AnalyticsUtils.setCTLogsForUPIWithData(upiBoltUiHandler.activity, "boltIsUpiBoltAvailableCalled")
            upiBoltUiHandler.upiFixedBottomSheetViewModel.checkUpiBoltEnabled(permissionRequired = false, callback = callback)
        } else {
            callback.invoke(
                PayUUPIBoltResponse(
                    errorCode = 100,
                    mobileErrCode = 1,
                    message = "Mandatory param missing ${configValidation.second}"
                )
            )
        }
    }

    /**
     * When activity is null, the callback is never invoked.
     */
    fun isRegistered(pg: String, callback: (Boolean) -> Unit) {
        activity?.let {
            bolt.isRegistered(it, pg, callback)
        }
    }

    /**
     * The core's clearData runs even when activity is null and the per-gateway clear was skipped.
     */
    fun clearData(pg: String) {
        activity?.let {
            bolt.clearData(it, pg)
        }
        getCore()?.clearData()
    }
}
