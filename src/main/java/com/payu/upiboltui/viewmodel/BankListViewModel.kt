/*
 * Drives the bank-selection step of UPI setup. loadBankList checks connectivity, marks a load as
 * running and asks the core instance to fetch banks through a listener bound to this view model.
 * handleResponse sorts each incoming response by its response type: to the verifying screen, to
 * the bank-list error screen, or to ending the flow with the response. The chosen bank and its
 * accounts sit in mutable fields that onRetry and cancelFlow read, and resetUpiSetup clears them
 * before a reload.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.model.response.PayUBankData
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.ScreenNavigator
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BoltSession
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.NetworkUtils

class BankListViewModel(application: Application,
                        val session: BoltSession?) : UpiBoltAccountsViewModel(application) {
    /**
     * Written here and read by the screen through bankListResultView; this file puts
     * NetworkResponse Loading or Failure values into it, each wrapped in an Event.
     */
    val bankListResult = MutableLiveData<Event<Any>>()
    val bankListResultView: LiveData<Event<Any>> = bankListResult
    val payButtonLoading = MutableLiveData<Event<Any>>()
    val payButtonLoadingView: LiveData<Event<Any>> = payButtonLoading
    /**
     * Holds Loading while a fetch runs; loadBankList checks it to refuse a second fetch on top of
     * the first.
     */
    val loadingState = MutableLiveData<Any>()
    var selectedBank: PayUBankData? = null
    var customerAccounts: PayUCustomerBankAccounts? = null
    var registered: Boolean = false
    /**
     * Set once the pay button is offered on the setup screen.
     */
    var isSheetShowing = false
    companion object {
        @JvmField
        var retryCount = 0
    }

    fun loadBankList(showLoading: Boolean) {
        startTimeMillis = System.currentTimeMillis()
        val application = getApplication<Application>()
        if (NetworkUtils.isNetworkAvailable(application)) {
            // The network check comes before this guard, so an offline call shows the network
            // error even while a load is running.
            if (loadingState.value is NetworkResponse.Loading) return
            loadingState.value = NetworkResponse.Loading()
            // loadingState is set in either case; showLoading only decides whether the screen also
            // gets a Loading event.
            if (showLoading) {
                bankListResult.value = Event(NetworkResponse.Loading())
            }
            logFetchBankEvent("initiated")
            PayUUPIBoltUI.coreInstance?.fetchBankList(BankListResponseListener(this))
        } else {
            showNetworkError()
        }
    }

    /**
     * Forgets the chosen bank and its accounts before the bank list is loaded again.
     */
    fun resetUpiSetup() {
        selectedBank = null
        customerAccounts = null
        accountList = null
    }

    override fun onRetry() {
        // Copied to a local so the null check holds for the mutable property. Only a REFRESH with
        // a chosen bank fetches again; every other action does nothing.
        val bank = selectedBank
        when (lastAction) {
            ScreenType.REFRESH -> {
                if (bank != null) {
                    fetchAccounts(bank, UpiBoltConfigHolder.BANK_LIST, "R")
                }
            }
            else -> {}
        }
    }

    override fun handleResponse(response: PayUUPIBoltResponse) {
        // A true result means the base class already dealt with a binding error, so no routing
        // follows.
        if (handleBindingError(response)) return
        when (response.responseType) {
            103 -> {
                // Type 103 with code 2 opens the verifying screen. Any other code is relabelled as
                // type 124 and the flow ends, the same as type 120.
                if (response.code == 2) { showVerifyingScreen(response, UpiBoltConfigHolder.BANK_LIST)
                } else {
                    response.responseType = 124
                    finishWithResponse(response, false, screenName = "VERIFY_PAYMENT")
                }
            }
            105 -> {
                bankListResult.value = Event(NetworkResponse.Failure(data = Any()))
                ScreenNavigator.navigate(PayUBottomSheetInfo(R.layout.upi_verifying_no_screen, ScreenType.BANK_LIST_ERROR_SCREEN, "BANK_LIST_ERROR_SCREEN"),
                        screenEvents)
            }
            120 -> {
                response.responseType = 124
                finishWithResponse(response, false, screenName = "VERIFY_PAYMENT")
            }
            else -> {
                handleResponseError(response, null)
            }
        }
    }

    fun logFetchBankEvent(status: String, latency: Long = 0L, errorCode: Int = 0,
                          errorMessage: String? = null, errorReason: String? = null) {
        // An errorCode of 0 is sent as null, so 0 gives no code and 17 gives "17".
        logAnalyticsEventDefaults("boltFetchBank", status, latency, UpiBoltConfigHolder.BANK_LIST, 0, errorMessage, errorCode.takeIf { it != 0 }?.toString(), errorReason)
    }


    override fun cancelFlow() {
        session?.timer?.cancel()
        val status = if (registered) "registered" else "registrationFailed"
        var statusMap: HashMap<String, Any?>? = null
        if (status == "registrationFailed") {
            statusMap = HashMap()
            // With no accounts loaded, vpa is null, so the status is vpaNotSet.
            statusMap["boltUPIIDStatus"] = if (customerAccounts?.bankAccounts?.vpa?.isNotEmpty() == true)
                "vpaAlreadySet" else "vpaNotSet"
            statusMap["boltMPINStatus"] = if (customerAccounts?.bankAccounts?.mbeba == PayUUPIBoltUiConstant.MBEBA_Y)
                "mpinAlreadySet" else "mpinNotSet"
        }
        // The handshake status goes out before the base class ends the flow.
        sendHandshakeStatus(status, statusMap)
        super.cancelFlow()
    }
}
