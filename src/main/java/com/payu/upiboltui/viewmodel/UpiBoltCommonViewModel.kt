/*
 * Builds the bottom sheet fragment for a screen request. createBottomSheet switches on
 * pluginAction, safe-casts data.data to the payload that sheet needs, and gives every fragment it
 * builds the same data object as sheetData. For actions tied to a flow, it writes the resolved
 * flow type back into data. When the screen also has a name in payUEventScreenMap, it logs
 * "boltSheetOpened" to both AnalyticsUtils and UpiBoltUtils. The rest of the class is pairs of
 * LiveData fields, a backing one and a "View" alias that is the same object, plus an
 * isSheetShowing flag that the method never touches.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.model.response.PayUAccountDetail
import com.payu.commonmodelssdk.model.response.PayUBankData
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.constants.payUEventScreenMap
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.LinkedAccountsUIModel
import com.payu.upiboltui.model.ManageAccountModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.WelcomeScreenModel
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.view.bottomSheetFragments.AccountOptionsBottomSheet
import com.payu.upiboltui.view.bottomSheetFragments.BankAccountSetupSheet
import com.payu.upiboltui.view.bottomSheetFragments.BankListErrorSheet
import com.payu.upiboltui.view.bottomSheetFragments.BankSelectionSheet
import com.payu.upiboltui.view.bottomSheetFragments.CancelConfirmationFragment
import com.payu.upiboltui.view.bottomSheetFragments.ChooseBankSheet
import com.payu.upiboltui.view.bottomSheetFragments.DeleteAccountSheet
import com.payu.upiboltui.view.bottomSheetFragments.DeregisterAllAccountsFragment
import com.payu.upiboltui.view.bottomSheetFragments.DisputeTypeSheet
import com.payu.upiboltui.view.bottomSheetFragments.FetchingDetailsFragment
import com.payu.upiboltui.view.bottomSheetFragments.ManageUpiBottomSheetFragment
import com.payu.upiboltui.view.bottomSheetFragments.MobileVerifiedSheet
import com.payu.upiboltui.view.bottomSheetFragments.OtpVerificationBottomSheetFragment
import com.payu.upiboltui.view.bottomSheetFragments.SelectAccountSheetFragment
import com.payu.upiboltui.view.bottomSheetFragments.VpaSetupFragment
import com.payu.upiboltui.view.bottomSheetFragments.SimSelectionFragment
import com.payu.upiboltui.view.bottomSheetFragments.TransactionDetailSheet
import com.payu.upiboltui.view.bottomSheetFragments.TransactionDetailsFragment
import com.payu.upiboltui.view.bottomSheetFragments.UpiFixedBottomSheet
import com.payu.upiboltui.view.bottomSheetFragments.UpiWelcomeSheet
import com.payu.upiboltui.view.bottomSheetFragments.VerifyingPaymentSheetFragment
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiFixedBottomSheetData
import org.json.JSONObject

/**
 * Maps each ScreenType to the bottom sheet fragment that shows it, and keeps the LiveData streams
 * the sheets and host observe.
 */
class UpiBoltCommonViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * This field is public, as are _dataLiveData, _errorLiveData and _progressLiveData, so callers
     * can reach each of these under either name. The later backing fields are private, and only
     * their aliases are public.
     */
    val _sheetLiveData = MutableLiveData<Event<Boolean>>()
    /**
     * Each ...View property is the same MutableLiveData object as its underscored field, so
     * observers can also set values through it.
     */
    val sheetLiveDataView=_sheetLiveData

    val _dataLiveData = MutableLiveData<Event<Boolean>>()

    val dataLiveDataView=_dataLiveData

    val _errorLiveData = MutableLiveData<ErrorData>()

    val errorLiveDataView=_errorLiveData

    val _progressLiveData = MutableLiveData<ProgressBarData>()

    val progressLiveDataView=_progressLiveData

    /**
     * Private, but resultLiveDataView below is the same MutableLiveData, so outside code can still
     * post to it.
     */
    private val _resultLiveData = MutableLiveData<Event<Boolean>>()

    val resultLiveDataView=_resultLiveData

    private val _bankListLoading = MutableLiveData<Event<Boolean>>()

    val bankListLoadingView=_bankListLoading


    private val _screenLiveData = MutableLiveData<Event<Boolean>>()

    val screenLiveDataView=_screenLiveData


    private val _eventLiveData = MutableLiveData<NetworkResultEvent>()

    val eventLiveDataView=_eventLiveData

    /**
     * It has no View alias and is private, so only code in this class can reach it.
     */
    private val _boltResultLiveData = MutableLiveData<BoltResponseData>()


    private val _statusLiveData = MutableLiveData<Event<String>>()

    val statusLiveDataView=_statusLiveData

    private val _messageLiveData = MutableLiveData<Event<Boolean>>()

    val messageLiveDataView=_messageLiveData


    /**
     * A plain var with no synchronization. createBottomSheet neither reads nor sets it.
     */
    var isSheetShowing = false




    /**
     * Returns null when the action has no case here or when the payload in data.data is not the
     * type that case expects. When a flow type is resolved, it is written back into data and the
     * opening may be logged.
     */
    fun createBottomSheet(data: UpiFixedBottomSheetData): UpiBoltBottomSheetFragment? {
        // Stays null for an action without a case and for a payload whose cast fails.
        var fragment: UpiBoltBottomSheetFragment? = null

        // Only sheets with a flow type get their opening logged
        var ctFlowType: String? = null


        // Null for screens missing from payUEventScreenMap. Such screens still get a fragment but
        // are never logged.
        val screenName = payUEventScreenMap[data.pluginAction]

        // Each case pairs two ScreenType values that share one fragment class.
        when (data.pluginAction) {
            // "repeat" is forced here, replacing any flow type already on data.
            ScreenType.LINKED_ACCOUNT,
            ScreenType.SELECT_BANK -> {
                // Generic element types are erased at runtime, so this checks only that the
                // payload is a List, not what it holds.
                val accounts = data.data as? List<LinkedAccountsUIModel>
                if (accounts != null) {
                    fragment = ChooseBankSheet.newInstance().apply {
                        this.parcelableAccounts = accounts
                        this.sheetData = data
                    }
                }
                // The flow type is set even when the cast failed and no fragment was built.
                // Logging depends only on the flow type and screen name, never on the returned
                // fragment.
                ctFlowType = "repeat"


            }

            // Management actions always force "management", replacing data.ctFlowType rather than
            // falling back to it.
            ScreenType.MANAGE_ACCOUNT,
            ScreenType.ACCOUNT_OPTIONS -> {
                val manageAccountModel = data.data as? ManageAccountModel
                if (manageAccountModel != null) {
                    fragment = AccountOptionsBottomSheet.newInstance(data = manageAccountModel).apply {
                        this.sheetData = data
                    }
                }
                ctFlowType = "management"
            }

            ScreenType.DELETE_ACCOUNT_CONFIRMATION,
            ScreenType.DELETE_ACCOUNT -> {
                val account = data.data as? PayUCustomerBankAccounts
                if (account != null) {
                    fragment = DeleteAccountSheet.newInstance(account).apply {
                        this.sheetData = data
                    }
                }
                ctFlowType = "management"
            }

            // No payload is cast here, so a fragment is always built for these actions.
            ScreenType.MANAGEMENT_OPTIONS,
            ScreenType.MANAGE_UPI -> {
                fragment = ManageUpiBottomSheetFragment.newInstance().apply {
                    this.sheetData = data
                }
                ctFlowType = "management"
            }

            // TRANSACTION_DETAILS and TRANSACTION_DETAIL take the same payload type but open
            // different fragment classes.
            ScreenType.TRANSACTION_DETAILS -> {
                val transaction = data.data as? PayUTransactionHistory

                if (transaction != null) {
                    fragment = TransactionDetailsFragment.newInstance(transaction).apply {
                        this.sheetData = data
                    }
                }
                ctFlowType = "management"


            }

            ScreenType.RAISE_DISPUTE,
            ScreenType.TRANSACTION_DETAIL -> {
                val transaction = data.data as? PayUTransactionHistory
                if (transaction != null) {
                    fragment = TransactionDetailSheet.newInstance(transaction).apply {
                        this.sheetData = data
                    }
                }
                ctFlowType = "management"
            }

            ScreenType.WELCOME_SCREEN,
            ScreenType.UPI_REGISTER -> {
                // WelcomeScreenModel is the model type that showWelcomeScreen builds for its
                // screen data.
                val welcomeModel = data.data as? WelcomeScreenModel

                if (welcomeModel != null) {
                    fragment =  UpiWelcomeSheet.newInstance(model = welcomeModel).apply {
                        this.sheetData = data
                    }
                }
                // A flow type already on data takes precedence, and "registration" is used only
                // when it is null. The same rule applies to every "?: registration" case below.
                ctFlowType = data.ctFlowType ?: "registration"



            }

            // No flow type is set here, so data.ctFlowType stays as passed and no open event is
            // logged. The same holds for OTP, mobile verified, support/change UPI, pending,
            // dispute and select account.
            ScreenType.BANK_LIST_ERROR_SCREEN,
            ScreenType.BANK_LIST_ERROR -> {
                fragment = BankListErrorSheet.newInstance().apply {
                    this.sheetData = data
                }
            }

            // The payload is not cast here. It reaches the OTP sheet only through sheetData,
            // whatever its type.
            ScreenType.MOBILE_VERIFICATION,
            ScreenType.OTP_VERIFICATION -> {
                fragment = OtpVerificationBottomSheetFragment.newInstance().apply {
                    this.sheetData = data
                }
            }

            ScreenType.MOBILE_VERIFIED -> {
                // The payload is a ScreenType, not a model object.
                val actionType = data.data as? ScreenType

                if (actionType != null) {
                    fragment =  MobileVerifiedSheet.newInstance(actionType = actionType).apply {
                        this.sheetData = data
                    }
                }


            }

            ScreenType.BANK_SELECTION,
            ScreenType.CHOOSE_BANK -> {
                // Erasure again: any ArrayList passes this cast, whatever its elements.
                val banks = data.data as? ArrayList<Bank>
                if (banks != null) {
                    fragment =  BankSelectionSheet.newInstance(banks).apply {
                        this.sheetData = data
                    }
                }
                ctFlowType = data.ctFlowType ?: "registration"



            }

            ScreenType.UPDATE_VPA,
            ScreenType.ENTER_UPI_ID -> {
                val payUAccountDetail = data.data as? PayUAccountDetail
                if (payUAccountDetail != null) {
                    fragment = VpaSetupFragment.newInstance(payUAccountDetail).apply {
                        this.sheetData = data
                    }
                }
                ctFlowType = data.ctFlowType ?: "registration"
            }

            // Both actions expect a PayUCustomerBankAccounts payload, the same type the delete
            // cases use.
            ScreenType.M_PIN_SETUP,
            ScreenType.BANK_ACCOUNT_SETUP -> {
                val account = data.data as? PayUCustomerBankAccounts
                if (account != null) {
                    fragment = BankAccountSetupSheet.newInstance(account).apply {
                        this.sheetData = data
                    }
                }
                ctFlowType = data.ctFlowType ?: "registration"
            }

            // No payload is needed, and "management" is always forced.
            ScreenType.DE_REGISTER_ALL_ACCOUNTS,
            ScreenType.CONFIRM_DEREGISTRATION -> {
                fragment =  DeregisterAllAccountsFragment.newInstance().apply {
                    this.sheetData = data
                }
                ctFlowType = "management"
            }


            // Both actions share one generic sheet and differ only by the GenericInfoModel
            // content.
            ScreenType.GENERIC_INFO, ScreenType.NETWORK_ERROR,
            ScreenType.SUPPORT_PARTNER,ScreenType.CHANGE_UPI->{
                val infoModel = data.data as? GenericInfoModel
                if (infoModel != null) {
                    fragment =  UpiFixedBottomSheet.newInstance(model = infoModel).apply {
                        this.sheetData = data
                    }
                }



            }

            // The payload is ignored here, and no flow type is set, so the loader sheet is never
            // logged.
            ScreenType.COMMON_LOADER,
            ScreenType.PENDING_SCREEN -> {
                fragment = FetchingDetailsFragment.newInstance().apply {
                    this.sheetData = data
                }
            }

            ScreenType.VERIFY_PAYMENT,
            ScreenType.PROCESS_PAYMENT -> {
                // A missing payload counts as false, which shows the verifying text.
                // A non-Boolean payload leaves fragment null, but the flow type below
                // is still set.
                val isCancelling = (data.data ?: false) as? Boolean
                if (isCancelling != null) {
                    fragment =   VerifyingPaymentSheetFragment.newInstance(isCancelling).apply {
                        this.sheetData = data
                    }
                }
                ctFlowType = data.ctFlowType ?: "registration"

            }

            // A "management" flow type already on data is kept, because data's value wins over the
            // "registration" fallback.
            ScreenType.CANCEL_CONFIRMATION,
            ScreenType.TXN_CANCEL_CONFIRMATION -> {
                val content = data.data as? GenericInfoModel
                if (content != null) {
                    fragment = CancelConfirmationFragment.newInstance(content).apply {
                        this.sheetData = data
                    }
                }
                ctFlowType = data.ctFlowType ?: "registration"
            }

            // No payload is needed, so a fragment is always built, and the flow type falls back to
            // "registration".
            ScreenType.SIM_SELECTION,
            ScreenType.SELECT_SIM -> {
                fragment =  SimSelectionFragment.newInstance().apply {
                    this.sheetData = data
                }
                ctFlowType = data.ctFlowType ?: "registration"


            }

            // No payload is cast here and no flow type is set, so this sheet is built but never
            // logged.
            ScreenType.RAISE_DISPUTE_TYPE_LIST,
            ScreenType.DISPUTE_TYPE ->{
                fragment = DisputeTypeSheet.newInstance().apply {
                    this.sheetData = data
                }
            }

            // Built without a payload, the same as the dispute type sheet above.
            ScreenType.ADD_ACCOUNT_SELECTION,
            ScreenType.SELECT_ACCOUNT ->{
                fragment = SelectAccountSheetFragment.newInstance().apply {
                    this.sheetData = data
                }
            }

            else ->{
            }
        }

        if (ctFlowType != null) {
            // The resolved value replaces whatever flow type data carried. For example, a null
            // input on ENTER_UPI_ID becomes "registration".
            data.ctFlowType = ctFlowType

            // Both analytics calls need the screen name, so they run together or not at all.
            if (screenName != null) {
                // Here the screen name goes inside the metadata map. In the call below it is
                // passed as a separate argument.
                AnalyticsUtils.setCTLogsForUPIWithData(getApplication(), "boltSheetOpened",
                    hashMapOf<String,Any>("screenName" to screenName), ctFlowType)
                // The payload is a JSON string of the flow type, for example
                // {"type":"management"}.
                UpiBoltUtils.logAnalyticsEventWithDefaults(getApplication(), "boltSheetOpened",
                    JSONObject().apply { put("type", ctFlowType) }.toString(), AnalyticsUtils.EventType.Info, null, screenName)
            }
        }
        // Callers get null both for unknown actions and for payloads that failed their cast, and
        // cannot tell the two apart.
        return fragment
    }

}

/** One-shot error signal posted to the sheets. */
typealias ErrorData = Event<Boolean>

/** One-shot progress signal posted to the sheets. */
typealias ProgressBarData = Event<Boolean>

/** One-shot network result relayed to the sheets. */
typealias NetworkResultEvent = Event<NetworkResponse<*>>

/**
 * A one-shot core SDK response. In this class only _boltResultLiveData uses it.
 */
typealias BoltResponseData = Event<PayUUPIBoltResponse>

/**
 * A short name used by the CHOOSE_BANK case for its list cast.
 */
typealias Bank = PayUBankData
