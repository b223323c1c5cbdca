/*
 * Routes user actions and view-model events for the UPI flow to bottom sheets, fragments,
 * permission prompts, analytics and core plugin calls, all on behalf of one FragmentActivity.
 * Construction runs the init block, which builds two activity-scoped view models and then
 * subscribes to their LiveData streams. Each observer callback unwraps its Event and either shows
 * a sheet, logs analytics, calls onClick, or re-posts the value into a LiveData of
 * commonViewModel. onClick dispatches on ScreenType and casts its payload to the type that case
 * expects. BottomSheetStack, UpiBoltConfigHolder and the preference files from BankLogoPreloader
 * are shared with the rest of the program.
 */
package com.payu.upiboltui

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.commonmodelssdk.constants.PayUUpiConstant
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.model.PayUSimInfo
import com.payu.commonmodelssdk.model.response.PayUAccountDetail
import com.payu.commonmodelssdk.model.response.PayUBankData
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.constants.payUEventScreenMap
import com.payu.upiboltui.listeners.PayUUPIBoltOnClickListener
import com.payu.upiboltui.model.KibanaDataInfo
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.SetMpinModel
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BoltSession
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.BankLogoPreloader
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiFixedBottomSheetData
import com.payu.upiboltui.view.fragments.HelpFragment
import com.payu.upiboltui.view.fragments.LinkedUpiAccountsFragment
import com.payu.upiboltui.view.fragments.TransactionHistoryFragment
import com.payu.upiboltui.view.fragments.UpiSetupFragment
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import com.payu.upiboltui.viewmodel.DeRegisterCallback
import com.payu.upiboltui.viewmodel.DeviceBindingCallback
import com.payu.upiboltui.viewmodel.UpiBoltViewModel
import com.payu.upiboltui.viewmodel.UpiBoltCommonViewModel
import com.payu.upiboltui.viewmodel.VerifyPaymentCallback
import com.payu.upiboltui.viewmodel.ViewModelFactory
import java.util.HashMap
import org.json.JSONObject

/**
 * Implements PayUUPIBoltOnClickListener, so sheets created in onBottomSheetEvent get this object
 * as their upiBoltListener and report their clicks back into onClick.
 */
class UpiBoltClickListener(val activity: FragmentActivity) :
    PayUUPIBoltOnClickListener {
    /**
     * Assigned in the init block before observeViewModels runs, so every handler below can use it
     * without a null check.
     */
    lateinit var upiFixedBottomSheetViewModel: UpiBoltViewModel
    /**
     * This null initializer is declared above the init block, so it runs first and the init
     * block's assignment is the value that stays; moving the init block above this line would
     * reset the field to null.
     */
    var commonViewModel: UpiBoltCommonViewModel? = null

    fun onBottomSheetEvent(event: Event<*>) {
        // Returns early when contentIfNotHandled gives null; a non-null value of any type other
        // than PayUBottomSheetInfo makes the cast throw ClassCastException.
        val rawInfo =
            event.contentIfNotHandled as PayUBottomSheetInfo? ?: return
        val data = UpiFixedBottomSheetData(
            pluginAction = rawInfo.pluginAction,
            upiBoltListener = this,
            data = rawInfo.data,
            onClose = rawInfo.onUserCancel,
            showExitConfirmation = rawInfo.showExitConfirmation,
            layoutId = rawInfo.layout,
            tag = rawInfo.tag,
            isNewInstance = rawInfo.isNewInstance,
            ctFlowType = rawInfo.ctFlowType
        )
        // With no commonViewModel no sheet is created and the let block is skipped, so nothing is
        // shown.
        val bottomSheet = commonViewModel?.createBottomSheet(data)
        bottomSheet?.let {
            // A null tag becomes the empty string because both show paths take a non-null tag.
            val tagLocal = rawInfo.tag ?: ""
            // A new instance is shown directly and then pushed so later dismissByTag calls and
            // requestPermissions can find it; otherwise BottomSheetStack.show decides how to
            // display it.
            if (rawInfo.isNewInstance) {
                bottomSheet.show(activity.supportFragmentManager, tagLocal)
                BottomSheetStack.sheetStack.push(bottomSheet)
            } else {
                BottomSheetStack.show(activity, bottomSheet, tagLocal)
            }

        }
    }

    fun onAnalyticsEvent(event: Event<*>) {
        val info =
            event.contentIfNotHandled as KibanaDataInfo? ?: return
        UpiBoltUtils.logAnalyticsEventWithDefaults(
            context = activity,
            event = info.eventKey,
            payload = info.eventData,
            eventType = AnalyticsUtils.EventType.Info,
            eventSeverity = info.eventSeverity,
            status = info.status
        )
    }

    fun onLoadingEvent(event: Event<*>) {
        // Only the presence of a Boolean matters here: true or false both result in Event(true)
        // being posted below.
        event.contentIfNotHandled as Boolean? ?: return
        commonViewModel?.errorLiveDataView?.value = Event(true)
    }

    fun onToggleEvent(event: Event<*>) {
        val isShown = event.contentIfNotHandled as Boolean? ?: return
        // Fed by linkedAccountsLoading in observeViewModels, this re-posts the same Boolean into
        // resultLiveDataView for views watching commonViewModel.
        commonViewModel?.resultLiveDataView?.value = Event(isShown)
    }

    fun onProgressEvent(event: Event<*>) {
        val loading = event.contentIfNotHandled as Boolean? ?: return
        // Fed by bankListState, re-posted unchanged as bankListLoadingView.
        commonViewModel?.bankListLoadingView?.value = Event(loading)
    }

    fun onSuccessFlagEvent(event: Event<*>) {
        val success = event.contentIfNotHandled as Boolean? ?: return
        // Fed by pendingState, which the PAY and SET_MPIN cases of onClick set to true before
        // starting a payment.
        commonViewModel?.screenLiveDataView?.value = Event(success)
    }

    fun onClickActionEvent(event: Event<*>) {
        // Events on the view model's finish stream are handled as clicks, so the view model can
        // drive navigation through the same dispatch as the UI.
        val action = event.contentIfNotHandled as ScreenType? ?: return
        onClick(action)
    }

    fun onNetworkResponseEvent(event: Event<*>) {
        val response = event.contentIfNotHandled as NetworkResponse<*>? ?: return
        // Fed by eventData; the NetworkResponse is passed on without being inspected.
        commonViewModel?.eventLiveDataView?.value = Event(response)
    }

    fun onMessageEvent(event: Event<*>) {
        val message = event.contentIfNotHandled as String? ?: return
        // Fed by statusEventsReadOnly; a null message is dropped.
        commonViewModel?.statusLiveDataView?.value = Event(message)
    }

    fun onEnableEvent(event: Event<*>) {
        val enable = event.contentIfNotHandled as Boolean? ?: return
        // Fed by snackbarEventsReadOnly and re-posted into messageLiveDataView.
        commonViewModel?.messageLiveDataView?.value = Event(enable)
    }

    private fun showNetworkError() {
        upiFixedBottomSheetViewModel.showNetworkError()
    }

    /**
     * Shows the system permission prompt at most while the stored attempt count is below 2; from
     * the third call on, the user is sent to app settings with a toast instead.
     */
    fun requestPermissions() {
        val permissionPrefs = BankLogoPreloader.getPreferences(activity, "_permission")
        val permissionAttempts =
            permissionPrefs.getInt("permission_count", 0)
        // The count is read from the preferences returned for the "_permission" suffix and
        // defaults to 0 when never stored.
        if (permissionAttempts >= 2) {
            openAppSettings()
            Toast.makeText(
                activity,
                activity.getString(R.string.payu_permission_attempts_exceeded),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // The request is launched from the top sheet on the stack; with an empty stack top is
            // null, so no prompt appears although "initiated" is still tracked and the count is
            // still incremented.
            val top =
                if (BottomSheetStack.sheetStack.size > 0) BottomSheetStack.sheetStack.peek() else null
            trackPermissionEvent("initiated", null)
            top?.let { fragment ->
                val perms = PayUUpiConstant.PERMISSIONS.keys.toTypedArray<String>()
                fragment.launchPermissionRequest(
                    permissions = perms,
                    callback = ActivityResultCallback<Map<String, Boolean>> { result ->
                        this.onPermissionsResult(
                            result
                        )
                    },
                    onPermissionDialogDismiss = { onPermissionDenied() }
                )
            }
            // Runs on every pass through this branch, whether or not a prompt was launched.
            BankLogoPreloader.incrementPermissionCount(activity)
        }
    }

    /**
     * Logs one event per permission, then fetches subscriber info when every required permission
     * was granted and ends the flow through onPermissionDenied otherwise.
     */
    fun onPermissionsResult(grants: Map<String, Boolean>) {
        // Starts true so an empty result map counts as all granted and leads to
        // fetchSubscriberInfo.
        var allGranted = true
        for (perm in grants.keys) {
            val isGranted = grants[perm]
            trackPermissionEvent(if (isGranted == true) "granted" else "denied", perm)
            // Only permissions marked as required have to be granted
            if (!allGranted || (PayUUpiConstant.PERMISSIONS[perm] == true && isGranted != true)) {
                allGranted = false
            }
        }
        if (allGranted) {
            upiFixedBottomSheetViewModel.fetchSubscriberInfo()
        } else {
            onPermissionDenied()
        }
    }

    fun onPermissionDenied() {
        // The response type comes from the view model, so the same denial code 106 is reported for
        // whichever flow is running.
        val resolvedType = upiFixedBottomSheetViewModel.resolveResponseType()
        val denied = PayUUPIBoltResponse(
            resolvedType,
            106,
            "SMS and Phone permission not granted"
        )
        // Used both for a refused prompt and for a dismissed permission dialog, so both end the
        // flow the same way.
        upiFixedBottomSheetViewModel.finishWithResponse(denied, false)
    }

    /**
     * Sends a permission status to two sinks: the CleverTap-style log via AnalyticsUtils and the
     * view model's kibanaEvents stream.
     */
    fun trackPermissionEvent(status: String, type: String?) {
        val logMap = HashMap<String, Any?>()
        // Without a permission name the log map stays empty, so status-only events such as
        // "initiated" carry no name or type.
        if (type != null) {
            logMap["name"] = type
            logMap["type"] = UpiBoltConfigHolder.flowType
        }
        AnalyticsUtils.setCTLogsForUPIWithData(
            activity, "boltDevicePermission", logMap, status = status
        )
        // org.json's put with a null value removes the key, so a null type or flowType leaves
        // "name" or "type" out of the JSON rather than writing null.
        val eventData = JSONObject().apply {
            put("name", type)
            put("type", UpiBoltConfigHolder.flowType)
        }.toString()
        // Only "denied" is logged as an Error with High severity; "initiated", "granted" and
        // "permissionSettings" are all Info with Low.
        val eventType =
            if (status == "denied") AnalyticsUtils.EventType.Error else AnalyticsUtils.EventType.Info
        val severity =
            if (status == "denied") AnalyticsUtils.EventSeverity.High else AnalyticsUtils.EventSeverity.Low
        val kibanaDataInfo =
            KibanaDataInfo("boltDevicePermission", eventData, eventType, severity, status)
        // LiveData.value must be set on the main thread, so this method is expected to run there,
        // as it does from the permission callbacks.
        upiFixedBottomSheetViewModel.kibanaEvents.value = Event(kibanaDataInfo)
    }

    /**
     * Logs a CTA click twice, once as a Kibana-style event with a JSON payload and once through
     * the CleverTap helper with the raw map.
     */
    fun trackCtaClicked(
        name: String,
        screenName: String?,
        data: HashMap<String, Any?>,
        flowType: String?
    ) {
        // Entries from data are written first, so "type" and "name" overwrite any same keys in
        // data; with flowType null, a "type" from data is removed instead.
        val eventData = JSONObject().apply {
            for ((key, value) in data) {
                put(key, value)
            }
            put("type", flowType)
            put("name", name)
        }.toString()
        UpiBoltUtils.logAnalyticsEventWithDefaults(
            context = activity,
            event = "boltCTAClicked",
            payload = eventData,
            screenName = screenName,
            name = name
        )
        // This call receives the original map, not the merged JSON, so it does not see the added
        // type and name.
        AnalyticsUtils.logClevertapCTAClickedEvent(activity, name, flowType, data, screenName)
    }

    /**
     * Dismisses the sheets on the stack and opens the system details screen for this app's own
     * package so the user can grant permissions by hand.
     */
    fun openAppSettings() {
        BottomSheetStack.dismissByTag(null, false)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package scheme with this app's package name selects which app's settings page opens.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // Starts the settings screen as a separate task that keeps no history entry and does not
        // appear in recents, so returning leaves the user back in this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        // Logged before startActivity so the event is recorded even if the launch throws.
        trackPermissionEvent("permissionSettings", null)
        activity.startActivity(intent)
    }

    /**
     * An unregistered user asking for linked accounts goes through the welcome screen, with
     * welcomeScreenShown set first. Every other case, including a null action, goes to
     * checkUpiBoltEnabledAsync(true).
     */
    fun handleNavigation(action: ScreenType?) {
        // Read from the preferences for the "_config" suffix; a missing key counts as
        // unregistered.
        val isRegistered =
            BankLogoPreloader.getPreferences(activity, "_config").getBoolean("isRegistered", false)
        if (!isRegistered && action === ScreenType.LINKED_ACCOUNT) {
            // Set before showWelcomeScreen so the view model already sees the flag when it builds
            // the welcome sheet.
            upiFixedBottomSheetViewModel.welcomeScreenShown = true
            upiFixedBottomSheetViewModel.showWelcomeScreen(
                ScreenType.WELCOME_SCREEN_DONE
            )
        } else {
            upiFixedBottomSheetViewModel.checkUpiBoltEnabledAsync(true) {}
        }
    }

    /**
     * Subscribes to every view-model stream with the activity as lifecycle owner, so callbacks
     * arrive only while the activity is at least started and are removed when it is destroyed.
     * Calling it again would add a second observer to each stream, so it runs once, from init.
     */
    fun observeViewModels() {
        upiFixedBottomSheetViewModel.screenEventsReadOnly
            .observe(
                activity,
                Observer { event: Event<*> -> this.onBottomSheetEvent(event) })
        // dismissSheetTag carries a plain String, not an Event, so each value pops sheets without
        // one-time unwrapping.
        upiFixedBottomSheetViewModel.dismissSheetTag
            .observe(
                activity,
                Observer { s: String? -> popBottomSheet(s) })
        // This stream opens app settings, and toastEventsReadOnly below triggers a permission
        // request; the handler names, not the stream names, tell what each does.
        upiFixedBottomSheetViewModel.finishEventsReadOnly
            .observe(
                activity,
                Observer { event: Event<*> -> this.onOpenSettingsEvent(event) })
        upiFixedBottomSheetViewModel.deregisterResult.observe(
            activity,
            Observer { event: Event<*> -> this.onDeregistrationSuccess(event) })
        upiFixedBottomSheetViewModel.toastEventsReadOnly
            .observe(
                activity,
                Observer { event: Event<*> -> this.onRequestPermissionsEvent(event) })
        upiFixedBottomSheetViewModel.kibanaEventsReadOnly
            .observe(
                activity,
                Observer { event: Event<*> -> this.onAnalyticsEvent(event) })
        upiFixedBottomSheetViewModel.error.observe(
            activity,
            Observer { event: Event<*> -> this.onLoadingEvent(event) })
        upiFixedBottomSheetViewModel.linkedAccountsLoading.observe(
            activity,
            Observer { event: Event<*> -> this.onToggleEvent(event) })
        upiFixedBottomSheetViewModel.bankListState.observe(
            activity,
            Observer { event: Event<*> -> this.onProgressEvent(event) })
        upiFixedBottomSheetViewModel.pendingState.observe(
            activity,
            Observer { event: Event<*> -> this.onSuccessFlagEvent(event) })
        upiFixedBottomSheetViewModel.finish.observe(
            activity,
            Observer { event: Event<*> -> this.onClickActionEvent(event) })
        upiFixedBottomSheetViewModel.eventData
            .observe(
                activity,
                Observer { event: Event<*> -> this.onNetworkResponseEvent(event) })
        upiFixedBottomSheetViewModel.statusEventsReadOnly
            .observe(
                activity,
                Observer { event: Event<*> -> this.onMessageEvent(event) })
        upiFixedBottomSheetViewModel.snackbarEventsReadOnly
            .observe(
                activity,
                Observer { event: Event<*> -> this.onEnableEvent(event) })
    }

    /**
     * Any non-null content opens settings; the value itself is not inspected.
     */
    fun onOpenSettingsEvent(event: Event<*>) {
        val openSettings = event.contentIfNotHandled
        if (openSettings != null) {
            openAppSettings()
        }
    }

    fun onDeregistrationSuccess(event: Event<*>) {
        // Only a Success is acted on; an error or other NetworkResponse subtype, or a null, leaves
        // the screen as it is.
        val result = event.contentIfNotHandled as NetworkResponse<*>?
        if (result != null) {
            if (result is NetworkResponse.Success) {
                // A Success whose data is not a PayUUPIBoltResponse makes this cast throw.
                val response = result.data as PayUUPIBoltResponse
                // Builds a new response with type 125, keeps the code returned by deregistration,
                // and uses the localized success message.
                val payUUPIBoltResponse = PayUUPIBoltResponse(
                    125,
                    response.code,
                    activity.getString(R.string.de_registration_success_message)
                )
                upiFixedBottomSheetViewModel.finishWithResponse(
                    payUUPIBoltResponse, true, screenName = "MANAGEMENT_OPTIONS"
                )
                // The cached accounts, default VPA and registration data are cleared after
                // deregistration so later screens do not read the old values.
                UpiBoltConfigHolder.cachedAccountsData = null
                UpiBoltConfigHolder.cachedDefaultVpa = null
                UpiBoltConfigHolder.cachedRegistrationData = null
            }
        }
    }

    fun onRequestPermissionsEvent(event: Event<*>) {
        val request = event.contentIfNotHandled
        // Any non-null content starts requestPermissions, including its attempt limit.
        if (request != null) {
            requestPermissions()
        }
    }

    /**
     * Dispatches one screen action with its payload. Most cases cast data to the type they expect,
     * so a wrong payload throws for hard casts, while cases using as? fall back to a default.
     */
    override fun onClick(action: ScreenType?, data: Any?) {
        // Offline, only NETWORK_ERROR and CANCEL_CONFIRMATION are handled; any other non-null
        // action shows the network error and a null action does nothing. Online, a null action
        // reaches the empty else branch.
        if (UpiBoltUtils.isOnline(activity) || action === ScreenType.NETWORK_ERROR || action === ScreenType.CANCEL_CONFIRMATION) {
            when (action) {
                ScreenType.UPI_BOLT_AVAILABLE,
                ScreenType.RATE_RESTRICTING_ENABLE -> {
                    // A null or non-Boolean payload counts as true.
                    val isChecked =
                        data as? Boolean ?: true
                    upiFixedBottomSheetViewModel.checkUpiBoltEnabledAsync(isChecked) {}
                }

                ScreenType.RATE_RESTRICTING_NOT_NOW -> {
                    val isChecked =
                        data as? Boolean ?: true
                    upiFixedBottomSheetViewModel.checkUpiBoltEnabledAsync(isChecked) {}
                }

                ScreenType.REQUEST_PERMISSION,
                ScreenType.PHONE_PERMISSION -> {
                    requestPermissions()
                }

                ScreenType.SIM_SELECTION -> {
                    // checkDeviceBinding is skipped when coreInstance is null;
                    // DeviceBindingCallback takes the view model and SIM so the result reaches the
                    // view model.
                    val simInfo = data as PayUSimInfo
                    val plugin = PayUUPIBoltUI.coreInstance
                    plugin?.checkDeviceBinding(
                        simInfo.mobileNumber, simInfo.subscriberId,
                        DeviceBindingCallback(
                            upiFixedBottomSheetViewModel,
                            simInfo
                        )
                    )
                }

                ScreenType.MANAGEMENT_OPTIONS, ScreenType.DE_REGISTER_ALL_ACCOUNTS_CANCEL,
                ScreenType.HOME -> {
                    upiFixedBottomSheetViewModel.showManagementOptions()
                }

                ScreenType.LINKED_ACCOUNT -> {
                    upiFixedBottomSheetViewModel.fetchLinkedAccounts()
                }

                ScreenType.LINKED_ACCOUNT_WITHOUT_PIN -> {
                    // Unlike LINKED_ACCOUNT, this first dismisses the open sheets, then reloads
                    // linked accounts.
                    BottomSheetStack.dismissByTag(null, false)
                    upiFixedBottomSheetViewModel.fetchLinkedAccounts()
                }

                ScreenType.BANK_SELECTION,
                ScreenType.LINK_NEW_ACCOUNT, ScreenType.LINK_ANOTHER_ACCOUNT -> {
                    // A missing or non-Boolean payload means true, so a list fetch shows progress
                    // unless the caller passes false.
                    val isProgress =
                        data as? Boolean ?: true
                    upiFixedBottomSheetViewModel.fetchBankList(isProgress)
                }

                ScreenType.BANK_SELECTION_DONE,
                ScreenType.BANK_NAME -> {
                    // A null or non-bank payload skips the analytics below but still opens the
                    // setup fragment, with a null BANK_DATA argument.
                    val bankData = data as? PayUBankData
                    bankData?.let {
                        val logMap = HashMap<String, Any?>()
                        logMap["bankName"] = it.name
                        logMap["bankIIN"] = it.iin
                        trackCtaClicked(
                            "bankSelection",
                            "linkedAccounts",
                            logMap,
                            UpiBoltConfigHolder.flowType
                        )
                    }
                    // The LINKED_ACCOUNT sheet is dismissed before the setup fragment opens over
                    // the activity.
                    BottomSheetStack.dismissByTag("LINKED_ACCOUNT", true)
                    val upiSetupFragment = UpiSetupFragment()
                    val bundle = Bundle()
                    bundle.putParcelable(PayUUPIBoltUiConstant.BANK_DATA, bankData)
                    upiSetupFragment.arguments = bundle
                    UpiBoltUtils.showFragment(activity, upiSetupFragment)
                }

                ScreenType.PAY,
                ScreenType.SET_MPIN -> {
                    val selectedAccount = data as PayUCustomerBankAccounts
                    // lastAction is set before the payment starts so the view model knows which
                    // screen the flow came from.
                    upiFixedBottomSheetViewModel.lastAction =
                        ScreenType.LINKED_ACCOUNT
                    // Posting pendingState first lets onSuccessFlagEvent update commonViewModel
                    // before the payment call; if session is null the state is still posted but no
                    // payment starts.
                    upiFixedBottomSheetViewModel.pendingState.value = Event(true)
                    upiFixedBottomSheetViewModel.session?.coreStartPayment(
                        upiFixedBottomSheetViewModel.getApplication<Application>(),
                        selectedAccount.bankAccounts,
                        VerifyPaymentCallback(
                            upiFixedBottomSheetViewModel
                        ), "repeat"
                    )
                }

                ScreenType.DE_REGISTER_ALL_ACCOUNTS,
                ScreenType.DE_REGISTER_ALL_ACCOUNTS_IN_PROGRESS -> {
                    // The start time is stored just before the "initiated" log and the deregister
                    // call, so the view model has it when the result arrives.
                    upiFixedBottomSheetViewModel.startTimeMillis =
                        System.currentTimeMillis()
                    upiFixedBottomSheetViewModel.logAnalyticsEventDefaults(
                        "boltDeRegisterUPIStatus", "initiated", 0L, "management", 0,
                        null, null, null
                    )
                    upiFixedBottomSheetViewModel.lastAction =
                        ScreenType.DE_REGISTER_ALL_ACCOUNTS
                    val coreInstance = PayUUPIBoltUI.coreInstance
                    // With no coreInstance no deregistration is sent, although the start time, log
                    // and lastAction are already set.
                    coreInstance?.deregister(
                        DeRegisterCallback(
                            upiFixedBottomSheetViewModel
                        )
                    )
                }

                ScreenType.DE_REGISTER_ALL_ACCOUNTS_CONFIRMATION -> {
                    // The confirmation sheet carries DE_REGISTER_ALL_ACCOUNTS as its action, so
                    // confirming it comes back here and runs the deregister case above.
                    ScreenNavigator.postEvent(
                        PayUBottomSheetInfo(
                            R.layout.deregister_all_accounts_confirmation,
                            ScreenType.DE_REGISTER_ALL_ACCOUNTS,
                            "DE_REGISTER_ALL_ACCOUNTS",
                            showExitConfirmation = true
                        ), upiFixedBottomSheetViewModel.screenEvents
                    )
                }

                ScreenType.RAISE_DISPUTE_LIST,
                ScreenType.HELP_AND_SUPPORT -> {
                    // Open sheets are dismissed before the full-screen fragment opens; the two
                    // cases below follow the same order.
                    BottomSheetStack.dismissByTag(null, false)
                    UpiBoltUtils.showFragment(activity, HelpFragment())
                }

                ScreenType.TRANSACTION_HISTORY -> {
                    BottomSheetStack.dismissByTag(null, false)
                    UpiBoltUtils.showFragment(activity, TransactionHistoryFragment())
                }

                ScreenType.MANAGE_ACCOUNT,
                ScreenType.LINKED_UPI_ACCOUNTS -> {
                    BottomSheetStack.dismissByTag(null, false)
                    UpiBoltUtils.showFragment(activity, LinkedUpiAccountsFragment())
                }

                ScreenType.DEVICE_BINDING_FAILED,
                ScreenType.DEVICE_BINDING_NOT_EXISTS -> {
                    // The caller's response is passed through when present; otherwise a fixed
                    // response with type 124 and code 108 ends the flow.
                    val noBindResponse = (data as? PayUUPIBoltResponse)
                        ?: PayUUPIBoltResponse(124, 108, "Device binding not exists")
                    upiFixedBottomSheetViewModel.finishWithResponse(noBindResponse, false)
                }

                ScreenType.MOBILE_VERIFICATION, ScreenType.DEVICE_BINDING_PROCEED,
                ScreenType.DEVICE_BINDING -> {

                    val plugin = PayUUPIBoltUI.coreInstance
                    // Core data is cleared before device verification starts, so verification does
                    // not run on data held by the plugin from an earlier attempt.
                    plugin?.clearData()
                    val bindingInfo = data as PayUSimInfo

                    upiFixedBottomSheetViewModel.startDeviceVerification(
                        bindingInfo, false
                    )
                }

                ScreenType.M_PIN_SETUP,
                ScreenType.CHECK_TRANSATION_STATUS -> {
                    val bankAccounts = data as PayUCustomerBankAccounts
                    // Set directly on screenEvents rather than through ScreenNavigator; the sheet
                    // always uses M_PIN_SETUP as its action and tag, even for
                    // CHECK_TRANSATION_STATUS.
                    upiFixedBottomSheetViewModel.screenEvents.value =
                        Event(
                            PayUBottomSheetInfo(
                                R.layout.fragment_mpin_setup_btsheet,
                                ScreenType.M_PIN_SETUP,
                                "M_PIN_SETUP",
                                data = bankAccounts,
                                showExitConfirmation = true,
                                ctFlowType = "repeat"
                            )
                        )
                }

                ScreenType.M_PIN_SETUP_STATUS,
                ScreenType.MPIN_SETUP_DONE -> {
                    val setMpinPayload = data as SetMpinModel
                    // true and null both count as set: sheets close and linked accounts reload.
                    // Only an explicit false takes the failure branch.
                    if (setMpinPayload.isPinSet != false) {
                        BottomSheetStack.dismissByTag(null, false)
                        upiFixedBottomSheetViewModel.fetchLinkedAccounts()
                    } else {
                        commonViewModel?.sheetLiveDataView?.value = Event(true)
                        // A user-cancelled PIN entry shows no error; a null error message is shown
                        // as the empty string.
                        if (!setMpinPayload.isUserCancelled) {
                            upiFixedBottomSheetViewModel.showError(setMpinPayload.errorMessage ?: "")
                        }
                    }
                }

                ScreenType.UPDATE_VPA,
                ScreenType.DEFAULT_ACCOUNT -> {
                    // Handle default account CTA click
                    upiFixedBottomSheetViewModel.selectAccount(data as PayUCustomerBankAccounts)
                }

                ScreenType.CANCEL_CONFIRMATION -> {
                    // The source sheet is optional; a payload that is not a UpiBottomSheetFragment
                    // gives null.
                    val sourceFragment = data as? UpiBottomSheetFragment
                    upiFixedBottomSheetViewModel.showCancelConfirmation(
                        UpiBoltConfigHolder.flowType, sourceFragment
                    )
                }

                ScreenType.CANCEL_CONFIRMATION_DONE,
                ScreenType.CANCEL -> {
                    upiFixedBottomSheetViewModel.cancelFlow()
                }

                ScreenType.WELCOME_SCREEN_DONE, ScreenType.WELCOME_SCREEN_ALREADY_DONE, ScreenType.NETWORK_ERROR -> {
                    // When commonViewModel reports a sheet showing, every sheet dialog on the
                    // stack is cancelled and management options are shown; otherwise sheets are
                    // dismissed and only WELCOME_SCREEN_DONE continues.
                    if (commonViewModel?.isSheetShowing == true) {
                        for (f in BottomSheetStack.sheetStack) {
                            val dialog = f.dialog
                            dialog?.cancel()
                        }
                        upiFixedBottomSheetViewModel.showManagementOptions()
                    } else {
                        BottomSheetStack.dismissByTag(null, false)
                        // The welcome screen's "Set up" goes on to the device-verification gate.
                        if (action === ScreenType.WELCOME_SCREEN_DONE) upiFixedBottomSheetViewModel.checkUpiBoltEnabledAsync(true) {}
                    }
                }

                ScreenType.SIM_SELECTION_BACK -> {
                    val simBackData = data as PayUSimInfo
                    val simMap = HashMap<String, Any?>()
                    val simNumber = simBackData.mobileNumber
                    // Mask all but the last four digits
                    simMap["selectedSim"] = simNumber.replace(".*\\d(?=\\d{4})".toRegex(), "*")
                    trackCtaClicked(
                        "simSelection",
                        payUEventScreenMap.get(action),
                        simMap,
                        UpiBoltConfigHolder.flowType
                    )
                    val plugin = PayUUPIBoltUI.coreInstance
                    // After tracking, this does the same binding check as SIM_SELECTION with the
                    // chosen SIM.
                    plugin?.checkDeviceBinding(
                        simBackData.mobileNumber, simBackData.subscriberId,
                        DeviceBindingCallback(
                            upiFixedBottomSheetViewModel,
                            simBackData
                        )
                    )
                }

                ScreenType.UPDATE_VPA_CONFIRM,
                ScreenType.SET_AS_DEFAULT -> {
                    // The payload must be a PayUAccountDetail, unlike DEFAULT_ACCOUNT above, which
                    // takes PayUCustomerBankAccounts.
                    upiFixedBottomSheetViewModel.updateVpa(
                        data as PayUAccountDetail,
                        true
                    )
                }

                else -> {}
            }
        } else if (action != null) {
            // Reached only when offline with an action outside the two exempt ones.
            showNetworkError()
        }
    }

    /**
     * The BoltSession is given only to the UpiBoltViewModel factory, and the UpiBoltCommonViewModel
     * factory gets null. Both are activity-scoped, so they survive configuration changes while the
     * activity lives.
     */
    init {
        // A new BoltSession is created for each instance, but ViewModelProvider returns the
        // existing view model if the activity already has one, in which case the factory and this
        // session are not used.
        val boltSession = BoltSession()
        val app = activity.application
        val factory = ViewModelFactory(app, boltSession)
        val owner = activity
        val viewModel =
            ViewModelProvider(owner, factory).get(
                UpiBoltViewModel::class.java
            )

        this.upiFixedBottomSheetViewModel = viewModel
        this.commonViewModel =
            ViewModelProvider(
                activity, ViewModelFactory(activity.application, null)
            ).get(
                UpiBoltCommonViewModel::class.java
            )
        // Runs last, after both view models are assigned, because the observers call into both.
        observeViewModels()
    }

    companion object {
        /**
         * This uses no instance state, which is why it can live here. It is wired to dismissSheetTag,
         * and a null tag passes straight through to dismissByTag().
         */
        fun popBottomSheet(tag: String?) {
            BottomSheetStack.dismissByTag(tag, true)
        }
    }
}
