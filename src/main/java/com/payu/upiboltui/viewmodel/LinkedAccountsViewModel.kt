package com.payu.upiboltui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.LinkedAccountsUIModel
import com.payu.upiboltui.model.ManageAccountModel
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType

/**
 * ViewModel: linked bank accounts list and account management actions.
 *
 * Handles these response types:
 * - 116: Fetch linked accounts
 * - 118: Delete account
 * - 106: Change PIN
 * - 104: Check balance
 * - 105: Fetch bank list
 *
 * @param application Application context passed through to [UpiBoltAccountsViewModel].
 */
class LinkedAccountsViewModel(application: Application) : UpiBoltAccountsViewModel(application), PayUUPIBoltCallBack {

    // --- LiveData: Linked accounts ---
    private val _linkedAccountsLiveData = MutableLiveData<Any>()
    val linkedAccountsResult: LiveData<Any> = _linkedAccountsLiveData

    // --- LiveData: Bank list ---
    private val _bankListLiveData = MutableLiveData<Any>()
    val bankListResult: LiveData<Any> = _bankListLiveData

    // --- LiveData: Delete account ---
    private val _deleteAccountLiveData = MutableLiveData<Any>()
    val deleteAccountResult: LiveData<Any> = _deleteAccountLiveData
    /** The same delete LiveData, writable: the screen posts Loading to it before a removal. */
    val removeAccountResult: MutableLiveData<Any> get() = _deleteAccountLiveData

    /** Start of the request being tracked; the same field as [startTimeMillis]. */
    private var startTime: Long
        get() = startTimeMillis
        set(value) {
            startTimeMillis = value
        }

    /** Sheets are posted on [screenEvents]. */
    private val navigationEvent get() = screenEvents

    /** Currently selected account in the linked accounts list. */
    var selectedAccount: PayUCustomerBankAccounts? = null

    /** Entry point that immediately fetches linked accounts on startup. */
    init {
        // Runs from the constructor, so the Loading state for linked accounts is posted as soon as
        // the ViewModel exists.
        fetchLinkedAccounts()
    }

    /**
     * Navigates to the [ScreenType.MANAGE_ACCOUNT] bottom sheet for [account].
     *
     * @param account The account whose details are shown and managed.
     * @param balance Optional fetched balance.
     * @param checkBalanceError Screen type marking a balance check error, if any.
     * @param errorMessage Check balance error message (optional).
     */
    fun showManageAccountScreen(
        account: PayUCustomerBankAccounts,
        balance: Double? = null,
        checkBalanceError: ScreenType? = null,
        errorMessage: String? = null
    ) {
        // Stored before navigating because the balance callbacks (104) and retry() read
        // selectedAccount later. Without it, a balance result would be dropped.
        selectedAccount = account
        val info = PayUBottomSheetInfo(
            layout = R.layout.upi_sms_info_screen,
            screenType = ScreenType.MANAGE_ACCOUNT,
            message = "MANAGE_ACCOUNT",
            data = ManageAccountModel(
                account = account,
                balance = balance,
                checkBalanceError = checkBalanceError,
                errorMessage = errorMessage
            )
        )
        ScreenNavigator.navigate(info, navigationEvent)
    }


    /**
     * Convenience wrapper for tracking management-flow events (used by this ViewModel).
     *
     * @param eventName The name of this event.
     * @param status "initiated", "success", "failure" or "cancelled".
     * @param startTime Start timestamp of the tracked operation.
     * @param dataCount Number of items fetched; used for fetch events.
     * @param errorMessage Error message; used for failure events.
     * @param errorCode Error code string; used for failure events.
     */
    fun trackEvent(
        eventName: String,
        status: String,
        startTime: Long = 0L,
        dataCount: Int = 0,
        errorMessage: String? = null,
        errorCode: String? = null
    ) = logAnalyticsEventDefaults(eventName, status, startTime, "management", dataCount, errorMessage, errorCode)

    // ============ Fetch Linked Accounts ============

    /**
     * Fetches all UPI accounts linked to the user.
     * Callback: [onPayUSuccess] / [onPayUFailure] with responseType 116.
     */
    fun fetchLinkedAccounts() {
        // startTime is one field shared by every flow here. Each success or failure event measures
        // from whichever request set it last.
        startTime = System.currentTimeMillis()
        trackEvent("boltFetchLinkedAccounts", "initiated")
        // Recorded before the request so that retry() repeats this fetch if it fails.
        lastAction = ScreenType.LINKED_ACCOUNT
        // LiveData.value must be set on the main thread. The callbacks below set it the same way,
        // so they are expected on the main thread too.
        _linkedAccountsLiveData.value = NetworkResponse.Loading()
        // When coreInstance is null, no request is made and no callback arrives, so the LiveData
        // stays in Loading.
        PayUUPIBoltUI.coreInstance?.fetchLinkedAccounts(this)
    }

    // ============ Fetch Bank List ============

    /**
     * Fetches the list of banks.
     * Callback: [onPayUSuccess] / [onPayUFailure] with responseType 105.
     */
    override fun fetchData() {
        startTime = System.currentTimeMillis()
        // Lets retry() re-run the bank list fetch.
        lastAction = ScreenType.BANK_SELECTION
        _bankListLiveData.value = NetworkResponse.Loading()
        trackEvent("boltFetchBank", "initiated")
        PayUUPIBoltUI.coreInstance?.fetchBankList(this)
    }

    /**
     * Links [account], picked on the add-account sheet; the result comes back through
     * [AddAccountCallback] (a Success reloads the list, a failure goes to [handleResponseError]).
     */
    fun linkAccount(account: PayUCustomerBankAccounts) {
        PayUUPIBoltUI.coreInstance?.addAccount(account.bankAccounts, AddAccountCallback(this))
    }

    // ============ Unified Success Callback ============

    /**
     * Unified success callback for all flows handled by this ViewModel.
     *
     * Branches on [response][PayUUPIBoltResponse.responseType]:
     * - 116: Stores the accounts, updates the VPA suffix and posts the linked accounts list
     * - 118: Posts deletion success and shows a generic success dialog
     * - 106: Shows a generic success dialog for the PIN change
     * - 104: Shows the manage account screen with the fetched balance
     * - 105: Posts the bank list
     */
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        // Response types not listed here are ignored on success.
        when (response.responseType) {
            116 -> {
                // Only the ArrayList type is checked, not the element type. A null or differently
                // typed result becomes an empty list, giving dataCount 0 and an empty Success.
                val accounts = response.result as? ArrayList<PayUCustomerBankAccounts>
                    ?: arrayListOf()

                // Analytics: track list size
                trackEvent("boltFetchLinkedAccounts", "success", startTime, dataCount = accounts.size)

                // The same list feeds linkedAccountList, the VPA suffix update and the UI models, in
                // that order, before observers get the Success.
                linkedAccountList = accounts
                updateVpaSuffix(accounts)

                val uiList = accounts.map { LinkedAccountsUIModel(it) }
                _linkedAccountsLiveData.value = NetworkResponse.Success(uiList)
            }

            118 -> {
                // Analytics: track successful account deletion
                trackEvent("boltDeleteAccountStatus", "success", startTime)

                // The payload carries no data; observers only act on the Success state.
                _deleteAccountLiveData.value = NetworkResponse.Success(Any())

                val message = getApplication<Application>().getString(R.string.payu_delete_account_success_message)
                ScreenNavigator.navigate(
                    PayUBottomSheetInfo(
                        layout = R.layout.generic_info_bottomsheet,
                        screenType = ScreenType.GENERIC_INFO,
                        message = "",
                        data = GenericInfoModel(
                            title = getApplication<Application>().getString(R.string.payu_success),
                            message = message,
                            primaryButton = getApplication<Application>().getString(R.string.payu_okay),
                            isError = false
                        ),
                        cancelable = true
                    ),
                    navigationEvent
                )
            }

            106 -> {
                dialogVisible.value = true

                // Analytics: track successful PIN change
                trackEvent("boltChangeMPINStatus", "success", startTime)

                ScreenNavigator.navigate(
                    PayUBottomSheetInfo(
                        layout = R.layout.generic_info_bottomsheet,
                        screenType = ScreenType.GENERIC_INFO,
                        message = "",
                        data = GenericInfoModel(
                            title = getApplication<Application>().getString(R.string.payu_success),
                            message = getApplication<Application>().getString(R.string.payu_change_pin_success_message),
                            primaryButton = getApplication<Application>().getString(R.string.payu_okay),
                            isError = false
                        ),
                        cancelable = true
                    ),
                    navigationEvent
                )
            }

            104 -> {
                // Analytics: track successful balance check
                trackEvent("boltCheckBalanceStatus", "success", startTime)
                dialogVisible.value = true

                // With no selected account, the fetched balance is not shown anywhere.
                selectedAccount?.let { account ->
                    val balance = response.result as Double
                    showManageAccountScreen(account, balance, null, null)
                }
            }

            105 -> {
                // ArrayList<*> leaves the element type unchecked; a null result posts an empty
                // list.
                val bankList = response.result as? ArrayList<*> ?: arrayListOf<Any>()

                // Analytics: track bank list fetch
                trackEvent("boltFetchBank", "success", startTime, dataCount = bankList.size)

                _bankListLiveData.value = NetworkResponse.Success(bankList)
            }
        }
    }

    // ============ Unified Failure Callback ============

    /**
     * Unified failure callback for all flows handled by this ViewModel.
     *
     * Tries [handleBindingError] first, then branches on response type to post
     * the correct failure state to the relevant LiveData.
     *
     * @param response The error response including message, code, and type.
     */
    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        // A handled binding error ends here for every response type, with no analytics event and
        // no LiveData update.
        if (handleBindingError(response)) return

        when (response.responseType) {
            116 -> {
                // Analytics: track fetch failure with error details
                trackEvent("boltFetchLinkedAccounts", "failure", startTime,
                    errorMessage = response.message, errorCode = response.code.toString())

                _linkedAccountsLiveData.value = NetworkResponse.Failure(response.message)
            }

            118 -> {
                // Analytics: track delete failure with error details
                trackEvent("boltDeleteAccountStatus", "failure", startTime,
                    errorMessage = response.message, errorCode = response.code.toString())

                _deleteAccountLiveData.value = NetworkResponse.Failure(response.message)

                // The fallback string replaces only a null message; an empty message is shown as
                // it is.
                val errorMsg = response.message ?: getApplication<Application>()
                    .getString(R.string.payu_delete_account_error_message)
                ScreenNavigator.navigate(
                    PayUBottomSheetInfo(
                        layout = R.layout.generic_info_bottomsheet,
                        screenType = ScreenType.GENERIC_INFO,
                        message = "",
                        data = GenericInfoModel(
                            title = getApplication<Application>().getString(R.string.payu_error_occurred),
                            message = errorMsg,
                            primaryButton = getApplication<Application>().getString(R.string.payu_try_again),
                            isError = true
                        ),
                        cancelable = true
                    ),
                    navigationEvent
                )
            }

            104 -> {
                // Analytics: track balance check failure/cancellation
                val eventStatus = if (response.code == 2) "cancelled" else "failure"
                trackEvent("boltCheckBalanceStatus", eventStatus, startTime,
                    errorMessage = response.message, errorCode = response.code.toString())
                dialogVisible.value = true

                // Without a selected account, no error sheet is shown, even for a failure that was
                // not cancelled.
                selectedAccount?.let { account ->
                    if (response.code != 2) { // Only show error sheet if not cancelled
                        val message = response.message
                        // Messages of four characters or fewer fall back to the generic balance
                        // error. For example, a five-character message is shown and a
                        // four-character one is not.
                        val errorMsg = if (!message.isNullOrEmpty() && message.length > 4)
                            message
                        else
                            getApplication<Application>().getString(R.string.payu_check_balance_error)

                        showManageAccountScreen(
                            account = account,
                            checkBalanceError = ScreenType.CHECK_BALANCE_ERROR,
                            errorMessage = errorMsg
                        )
                    }

                }
            }

            105 -> {
                // Analytics: track bank list fetch failure
                trackEvent("boltFetchBank", "failure", startTime,
                    errorMessage = response.message, errorCode = response.code.toString())

                _bankListLiveData.value = NetworkResponse.Failure(response.message)
            }

            106 -> {
                // Analytics: track PIN change failure/cancellation
                val eventStatus = if (response.code == 2) "cancelled" else "failure"
                trackEvent("boltChangeMPINStatus", eventStatus, startTime,
                    errorMessage = response.message, errorCode = response.code.toString())
                dialogVisible.value = true

                // Only show error screen if not cancelled
                if (response.code != 2) {
                    val message = response.message
                    // Same rule as the balance error: a message of up to four characters falls
                    // back to the generic PIN change message.
                    val errorMsg = if (!message.isNullOrEmpty() && message.length > 4)
                        message
                    else
                        getApplication<Application>().getString(R.string.payu_change_pin_error_message)

                    ScreenNavigator.navigate(
                        PayUBottomSheetInfo(
                            layout = R.layout.generic_info_bottomsheet,
                            screenType = ScreenType.GENERIC_INFO,
                            message = "",
                            data = GenericInfoModel(
                                title = getApplication<Application>().getString(R.string.payu_error_occurred),
                                message = errorMsg,
                                primaryButton = getApplication<Application>().getString(R.string.payu_try_again),
                                isError = true
                            ),
                            cancelable = true
                        ),
                        navigationEvent
                    )
                }
            }

            else -> handleResponseError(response, null)
        }
    }

    /**
     * Repeats the step recorded in lastAction; any other value does nothing.
     */
    override fun retry() {
        when (lastAction) {
            ScreenType.LINKED_ACCOUNT -> fetchLinkedAccounts()
            ScreenType.BANK_SELECTION -> fetchData()
            // Reopens the sheet without a balance or an error, since neither is passed.
            ScreenType.MANAGE_ACCOUNT -> selectedAccount?.let { account ->
                showManageAccountScreen(account)
            }
            ScreenType.DELETE_ACCOUNT_CONFIRMATION -> {
                selectedAccount?.let {
                    // Reopens the confirmation for the stored account; nothing happens if no
                    // account is selected.
                    ScreenNavigator.navigate(
                        PayUBottomSheetInfo(
                            layout = R.layout.delete_account_confirmation_screen,
                            screenType = ScreenType.DELETE_ACCOUNT_CONFIRMATION,
                            message = "DELETE_ACCOUNT_CONFIRMATION",
                            data = it,
                            cancelable = true
                        ),
                        navigationEvent
                    )
                }
            }
            else -> Unit
        }
    }
}
