/*
 * Shows the user's linked UPI bank accounts, or an empty-state card when there are none, and turns
 * clicks from list rows and bottom sheets into LinkedAccountsViewModel calls or core SDK calls
 * such as checkBalance, removeAccount, changeMPIN and addAccount. onViewCreated sets the footer
 * logos, shows progress, binds the views and then calls observeViewModel, which assigns the
 * lateinit manageAccountViewModel that onClick and every handler read. Results come back through
 * LiveData as NetworkResponse states or Event wrappers. The handlers toggle the progress
 * indicator, close sheets through BottomSheetStack, and often call fetchLinkedAccounts so the list
 * is rebuilt. bankViewHolder is never assigned in this class, so it has to be set from outside
 * before any linked-account event arrives.
 */
package com.payu.upiboltui.view.fragments

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.model.response.PayUAccountDetail
import com.payu.commonmodelssdk.model.response.PayUBankData
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.SetMpinModel
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.model.KibanaDataInfo
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.utils.NetworkUtils
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.view.adapters.BankViewHolder
import com.payu.upiboltui.view.adapters.LinkedAccountsAdapter
import com.payu.upiboltui.viewmodel.LinkedAccountsViewModel
import com.payu.upiboltui.viewmodel.ViewModelFactory
import com.payu.upiboltui.viewmodel.AddAccountCallback
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import com.payu.upiboltui.UpiBoltClickListener
import com.payu.upiboltui.showInfoSheet
import org.json.JSONObject

class LinkedUpiAccountsFragment : BankBaseFragment() {
    private lateinit var backIcon: ImageView
    private lateinit var addAccountButton: TextView
    private lateinit var noBankAccountCard: CardView
    private lateinit var bankAccountGroup: Group
    /**
     * Public so that collaborators outside this class can reach it. It is assigned only in
     * observeViewModel, and reading it before onViewCreated runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var manageAccountViewModel: LinkedAccountsViewModel
    private lateinit var linkedAccountsAdapter: LinkedAccountsAdapter
    /**
     * Public lateinit that this class only reads. handleLinkedAccountEvent passes it to the
     * adapter's showLoader and hideLoader, so it has to be assigned before that handler gets an
     * event.
     */
    lateinit var bankViewHolder: BankViewHolder
    private lateinit var bankList: RecyclerView
    private lateinit var addNewBankText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // screenName is set before the layout is inflated, so the CTA analytics in onClick and
        // trackAddAccountClick can read it later; both fall back to an empty string if it is null.
        screenName = "manageAccounts"
        return inflater.inflate(R.layout.fragment_linked_upi_accounts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val logo = view.findViewById<ImageView>(R.id.ivFooterBankLogo)
        val separator = view.findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val bhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)

        logo?.visibility = View.VISIBLE
        separator?.visibility = View.VISIBLE

        // Only the first entry of pluginTypes or issuingBanks picks the footer logo, and an empty
        // list matches no bank. With no AXIS or HDFC match,
        // the logo keeps its layout image but is still made visible.
        if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS ||
            UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName
        ) {
            logo?.setImageResource(R.drawable.axis_logo)
        } else if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC ||
            UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName
        ) {
            logo?.setImageResource(R.drawable.hdfc_logo)
        }

        // The BHIM logo variant is used only when the list has exactly one entry and that entry is
        // BHIM. For example, [BHIM] gives bhim_vega_logo, while [BHIM, AXIS] or a null config
        // gives payu_bhim_logo. Unlike logo and separator, bhimLogo is dereferenced without a null
        // check.
        if (UpiBoltConfigHolder.config?.pluginTypes?.size==1 && UpiBoltConfigHolder.config?.pluginTypes?.get(
                0) == PluginType.BHIM) {
            bhimLogo.setImageResource(R.drawable.bhim_vega_logo)
        }else{
            bhimLogo.setImageResource(R.drawable.payu_bhim_logo)
        }

        // Progress is shown before the view model exists. The Success and Failure branches of
        // handleAccountsState hide it once the first account load settles.
        showProgress()

        // These views are bound after the click listener lambdas are written but before
        // observeViewModel. Observers can fire as soon as they are registered, so the views must
        // already be bound when they do.
        noBankAccountCard = view.findViewById(R.id.cv_no_bank_account)
        bankAccountGroup = view.findViewById(R.id.bank_account_list_layout)
        backIcon = view.findViewById(R.id.ivBackIcon)
        addAccountButton = view.findViewById(R.id.btnAddAccount)
        bankList = view.findViewById(R.id.rvBankListItem)
        addNewBankText = view.findViewById(R.id.tvAddNewBank)

        // The lambda reads manageAccountViewModel only when clicked, after observeViewModel below
        // has assigned it.
        // The screen then closes the way a back press closes it.
        ViewClickUtils.setClickListener({ manageAccountViewModel.cancelFlow(); activity?.onBackPressedDispatcher?.onBackPressed() }, backIcon)

        // Observe the ViewModel
        observeViewModel()
    }

    /**
     * Progress is hidden first in every branch, and some branches show it again. When the device
     * is offline, every screen type except NETWORK_ERROR stops here with the network-error screen,
     * so the error screen's own button still works offline.
     */
    override fun onClick(screenType: ScreenType?, data: Any?) {
        hideProgress()
        val context = requireContext()
        val isConnected = NetworkUtils.isConnected(context)
        if (!isConnected && screenType != ScreenType.NETWORK_ERROR) {
            manageAccountViewModel.showNetworkError()
            return
        }
        when(screenType){
            ScreenType.BANK_SELECTION_DONE,
            ScreenType.BANK_SELECTION -> {
                // Open sheets are closed through BottomSheetStack with a null tag before the
                // accounts for the chosen bank are requested.
                BottomSheetStack.dismissByTag(null, true)

                // data must be a PayUBankData. Any other type fails this cast with a
                // ClassCastException, and so does null.
                val bankData = data as PayUBankData
                val metaData = hashMapOf<String, String?>(
                    "bankName" to bankData.name,
                    "bankIIN" to bankData.iin
                )

                logCtaClick(
                    name = "bankSelection",
                    screenName = this.screenName ?: "",
                    customProperties = metaData,
                    flow = "management"
                )

                // The "management" flow name matches the flow logged just above. The result
                // arrives through accountsData and is handled by handleBankErrorState.
                manageAccountViewModel.fetchAccounts(bankData, "management", "A")
            }
            ScreenType.M_PIN_SETUP -> {
                val bankAccData = data as PayUCustomerBankAccounts
                val contextApp = manageAccountViewModel.getApplication<Application>()
                // Connectivity is checked a second time here, against the application context,
                // before the MPIN setup sheet is posted.
                if (NetworkUtils.isConnected(contextApp)) {
                    // Setting screenEvents sends the sheet through screenEventsReadOnly to
                    // handleBottomSheetEvent, which opens it with showBottomSheet.
                    manageAccountViewModel.screenEvents.value = Event(PayUBottomSheetInfo(
                        resLayoutId = R.layout.fragment_mpin_setup_btsheet,
                        type = ScreenType.M_PIN_SETUP,
                        infoType = "M_PIN_SETUP",
                        callback = bankAccData,
                        shouldDraggable = true,
                        pageName = "management"
                    ))
                } else {
                    manageAccountViewModel.showNetworkError()
                }
            }
            ScreenType.DELETE_ACCOUNT_CONFIRMATION -> {
                val account = data as PayUCustomerBankAccounts
                // The account is stored on the view model before the confirmation sheet opens, so
                // the view model still has it when the user confirms or cancels.
                manageAccountViewModel.selectedAccount = account
                showInfoSheet(
                    model = PayUBottomSheetInfo(
                        resLayoutId = R.layout.delete_account_confirmation_screen,
                        type = ScreenType.DELETE_ACCOUNT_CONFIRMATION,
                        infoType = "DELETE_ACCOUNT_CONFIRMATION",
                        callback = account,
                        shouldDraggable = true
                    ),
                    events = manageAccountViewModel.screenEvents
                )
            }
            ScreenType.CHECK_BALANCE,
            ScreenType.MANAGE_ACCOUNT -> {
                // Check balance and change MPIN follow the same steps: show progress, stamp
                // startTimeMillis, log an "initiated" event, set lastAction to MANAGE_ACCOUNT,
                // then call the core with the view model as the callback.
                showProgress()
                val account  = data as PayUCustomerBankAccounts
                manageAccountViewModel.startTimeMillis = System.currentTimeMillis()
                manageAccountViewModel.trackEvent("boltCheckBalanceStatus", "initiated")
                manageAccountViewModel.lastAction = ScreenType.MANAGE_ACCOUNT
                PayUUPIBoltUI.coreInstance?.checkBalance(account.bankAccounts, manageAccountViewModel)
            }
            ScreenType.DELETE_ACCOUNT -> {
                BottomSheetStack.dismissByTag(null, true)
                val account = data as PayUCustomerBankAccounts
                manageAccountViewModel.startTimeMillis = System.currentTimeMillis()
                manageAccountViewModel.trackEvent("boltDeleteAccountStatus", "initiated")
                // Unlike the other core calls, delete records DELETE_ACCOUNT_CONFIRMATION as its
                // lastAction. It also sets removeAccountResult to Loading before the call starts.
                manageAccountViewModel.lastAction = ScreenType.DELETE_ACCOUNT_CONFIRMATION
                manageAccountViewModel.removeAccountResult.value = NetworkResponse.Loading()
                PayUUPIBoltUI.coreInstance?.removeAccount(account.bankAccounts, manageAccountViewModel)
            }
            ScreenType.CHANGE_PIN,
            ScreenType.CHANGE_MPIN -> {
                showProgress()
                val account = data as PayUCustomerBankAccounts
                manageAccountViewModel.startTimeMillis = System.currentTimeMillis()
                manageAccountViewModel.trackEvent("boltChangeMPINStatus", "initiated")
                manageAccountViewModel.lastAction = ScreenType.MANAGE_ACCOUNT
                PayUUPIBoltUI.coreInstance?.changeMPIN(account.bankAccounts, manageAccountViewModel)
            }
            ScreenType.M_PIN_SETUP_STATUS,
            ScreenType.SET_MPIN -> {
                // If the PIN is set, sheets are closed and the account list is refetched. If not,
                // viewModel gets a sheet signal, and an error is shown unless the user cancelled;
                // a null errorMessage is shown as an empty string.
                val setMpinModel = data as SetMpinModel
                if (setMpinModel.isPinSet) {
                    BottomSheetStack.dismissByTag(null, true)
                    manageAccountViewModel.fetchLinkedAccounts()
                } else {
                    viewModel?.sheetLiveDataView?.value = Event(true)
                    if (!setMpinModel.isUserCancelled) {
                        manageAccountViewModel.showError(setMpinModel.errorMessage ?: "")
                    }
                }
            }
            ScreenType.REFRESH_ACCOUNTS -> {
                manageAccountViewModel.fetchLinkedAccounts()
            }
            ScreenType.ADD_BANK_ACCOUNT -> {
                manageAccountViewModel.fetchData()
            }
            ScreenType.ADD_ACCOUNT_SELECTION,
            ScreenType.ACCOUNT_SELECTION -> {
                (data as? PayUCustomerBankAccounts)?.let {
                    manageAccountViewModel.linkAccount(it)
                } ?: BottomSheetStack.dismissByTag(null, false)
            }
            ScreenType.ACCOUNT_ADDED -> {
                BottomSheetStack.dismissByTag(null, true)
                manageAccountViewModel.fetchLinkedAccounts()
            }
            ScreenType.DELETE_ACCOUNT_CANCEL,
            ScreenType.BALANCE_DETAILS, ScreenType.ERROR, ScreenType.INFO -> {
                BottomSheetStack.dismissByTag(null, true)
            }
            ScreenType.UPDATE_VPA_CONFIRM,
            ScreenType.ACCOUNT_DETAIL -> {
                // The selected account detail is passed to updateVpa with true as the flag for
                // both screen types.
                manageAccountViewModel.updateVpa(data as PayUAccountDetail, true)
            }
            ScreenType.ADD_ACCOUNT -> {
                val account = data as PayUCustomerBankAccounts
                // The view model is wrapped in AddAccountCallback here instead of being passed
                // directly, as it is for the other core calls.
                PayUUPIBoltUI.coreInstance?.addAccount(
                    account.bankAccounts,
                    AddAccountCallback(manageAccountViewModel)
                )
            }
            else -> {
                // Screen types not matched above, including NETWORK_ERROR, go to the base
                // fragment's handling.
                super.onClick(screenType,data)
            }
        }
    }

    override fun finishWithResponse(response: PayUUPIBoltResponse, isBackPress: Boolean) {
        // The response is forwarded with false fixed as the second argument, and the caller's
        // isBackPress is passed through unchanged.
        manageAccountViewModel.finishWithResponse(response, false, isBackPress)
    }

    override fun onCancelled() {
        manageAccountViewModel.cancelFlow()
    }


    /**
     * Any dismissed bottom sheet removes this fragment. The fixed bottom sheet is also closed, but
     * only when viewModel reports no sheet showing and the fragment still has an activity.
     */
    override fun onBottomSheetShown(bottomSheet: UpiBottomSheetFragment?) {
        requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()

        if(viewModel!=null && !viewModel!!.isSheetShowing && activity!=null) {
            val clickListener = UpiBoltClickListener(activity!!)
            clickListener.upiFixedBottomSheetViewModel.showManagementOptions()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun observeViewModel() {
        val application = requireActivity().application
        // The factory gets the activity's Application and null for its second argument.
        val factory = ViewModelFactory(application,null)
        // Scoping the provider to this fragment means the same LinkedAccountsViewModel instance
        // comes back if observeViewModel runs again for this fragment.
        val viewModelProvider = ViewModelProvider(this, factory)

        manageAccountViewModel = viewModelProvider[LinkedAccountsViewModel::class.java]

        // Every observer uses viewLifecycleOwner, so the observers stop when the view is
        // destroyed. A new view registers them again through onViewCreated.
        manageAccountViewModel.linkedAccountsResult.observe(viewLifecycleOwner, ::handleAccountsState)
        manageAccountViewModel.bankListResult.observe(viewLifecycleOwner, ::handleBankListState)
        manageAccountViewModel.screenEventsReadOnly.observe(viewLifecycleOwner, ::handleBottomSheetEvent)
        manageAccountViewModel.deleteAccountResult.observe(viewLifecycleOwner, ::handleManageState)

        manageAccountViewModel.eventData.observe(viewLifecycleOwner, ::handleLinkedAccountEvent)
        manageAccountViewModel.accountsData.observe(viewLifecycleOwner, ::handleBankErrorState)


        // removeFragment and hideLoader ignore the Boolean they receive. Any emission, true or
        // false, removes this fragment or hides the progress indicator.
        manageAccountViewModel.loaderVisibleReadOnly.observe(viewLifecycleOwner, ::removeFragment)
        manageAccountViewModel.dialogVisibleReadOnly.observe(viewLifecycleOwner, ::hideLoader)
        manageAccountViewModel.dismissSheetTag.observe(viewLifecycleOwner, ::dismissSheetByTag)
        manageAccountViewModel.kibanaEventsReadOnly.observe(viewLifecycleOwner, ::handleAnalyticsEvent)
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleAccountsState(state: Any?) {
        when (state) {
            // handle loading state
            is NetworkResponse.Loading -> {
                showProgress()

            }

            // handle success state
            is NetworkResponse.Success -> {
                hideProgress()
                BottomSheetStack.dismissByTag(null, true)

                // Unchecked cast: the Success payload is assumed to be a list of
                // PayUCustomerBankAccounts. An empty list shows the no-account card and connects
                // the add-account button.
                val responseList = state.data as List<PayUCustomerBankAccounts>
                if (responseList.isEmpty()) {
                    noBankAccountCard.visibility = View.VISIBLE
                    bankAccountGroup.visibility = View.GONE
                    // User not linked any banks
                    ViewClickUtils.setClickListener(ManageAccountsPrimaryAction(this), addAccountButton)
                } else {
                    noBankAccountCard.visibility = View.GONE
                    bankAccountGroup.visibility = View.VISIBLE

                    // Each non-empty Success replaces the layout manager and creates a new
                    // adapter. linkedAccountsAdapter is assigned only here, so row-loader events
                    // before the first non-empty list would find it uninitialized.
                    bankList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                    addNewBankText.visibility = View.VISIBLE
                    ViewClickUtils.setClickListener(AccountsRefreshAction(this), addNewBankText)

                    linkedAccountsAdapter = LinkedAccountsAdapter(
                        responseList,
                        AccountSelectedHandler(this),
                        ManageAccountClickHandler(this))
                    bankList.adapter = linkedAccountsAdapter
                }
            }

            // handle failure state
            is NetworkResponse.Failure -> {
                hideProgress()
            }
            else -> {}
        }
    }

    private fun handleManageState(state: Any?) {
        when (state) {
            is NetworkResponse.Loading -> {
                showProgress()
            }

            is NetworkResponse.Success -> {
                hideProgress()
                // A successful delete closes only the sheet tagged "MANAGE_ACCOUNT" and then
                // reloads the list, which sends the new accounts back through handleAccountsState.
                BottomSheetStack.dismissByTag("MANAGE_ACCOUNT", true)
                manageAccountViewModel.fetchLinkedAccounts()

            }

            is NetworkResponse.Failure -> {
                hideProgress()
            }

            else -> {

            }
        }
    }

    private fun handleBankListState(state: Any?) {
        when (state) {
            is NetworkResponse.Loading -> {
                showProgress()

            }

            is NetworkResponse.Success -> {
                // The bank selection sheet opens right away, but progress is hidden only after
                // 1000 ms on the main looper.
                Handler(Looper.getMainLooper()).postDelayed({
                    hideProgress()
                }, 1000)

                // Navigate to Bank list screen
                showInfoSheet(
                    model = PayUBottomSheetInfo(
                        resLayoutId = R.layout.bank_selection_bottomsheet,
                        type = ScreenType.BANK_SELECTION,
                        infoType = "BANK_SELECTION",
                        callback = state.data as ArrayList<*>,
                        pageName = "management"
                    ),
                    events = manageAccountViewModel.screenEvents
                )
            }

            is NetworkResponse.Failure -> {
                hideProgress()
            }
            else -> {

            }
        }
    }

    private fun handleBottomSheetEvent(event: Event<*>?) {
        // getContentIfNotHandled is read once and the result is cast to a nullable
        // PayUBottomSheetInfo. A null result shows no sheet, and a non-null value of another type
        // fails the cast.
        val bottomSheetInfo = event?.getContentIfNotHandled() as PayUBottomSheetInfo?
        bottomSheetInfo?.let {
            //show bottom sheet
            showBottomSheet(it)
        }
    }

    private fun handleLinkedAccountEvent(event: Event<*>?) {
        // The unwrapped content has to be a NetworkResponse, otherwise the cast fails. Null
        // content skips the whole block.
        val state = event?.getContentIfNotHandled() as NetworkResponse<*>?
        state?.let {
            // The state is forwarded to viewModel before the row loader is updated.
            viewModel?.eventLiveDataView?.value = Event(it)
            when (it) {
                is NetworkResponse.Loading -> {
                    linkedAccountsAdapter.showLoader(bankViewHolder)
                }

                is NetworkResponse.Success -> {
                    linkedAccountsAdapter.hideLoader(bankViewHolder)
                    // When a linked-account action succeeds, the row loader is hidden and the full
                    // list is reloaded.
                    manageAccountViewModel.fetchLinkedAccounts()
                }

                is NetworkResponse.Failure -> {
                    linkedAccountsAdapter.hideLoader(bankViewHolder)
                }

                else -> {
                }
            }
        }
    }

    private fun handleBankErrorState(state: Any?) {
        when (state) {
            is NetworkResponse.Loading -> {
                showProgress()
            }

            is NetworkResponse.Success -> {
                hideProgress()
                manageAccountViewModel.fetchLinkedAccounts()
            }

            is NetworkResponse.Failure -> {
                // The bank name is taken only from a PayUBankData failure payload. For example, a
                // payload named "X" gives payu_account_fetch_error_message formatted with "X". A
                // null, empty or different payload keeps the generic
                // payu_fetch_accounts_error_message.
                var errorBankName: String? = ""
                if (state.data is PayUBankData) {
                    val bankData = state.data as PayUBankData
                    errorBankName = bankData.name
                }
                hideProgress()
                manageAccountViewModel.getApplication<Application>().let {
                    var errorMessage = it.getString(R.string.payu_fetch_accounts_error_message)
                    if (!errorBankName.isNullOrEmpty()) {
                        errorMessage = it.getString(
                            R.string.payu_account_fetch_error_message,
                            errorBankName
                        )
                    }
                    val title = it.getString(R.string.payu_error_occurred)
                    val button = it.getString(R.string.payu_try_again)

                    // The sheet's nextAction is BANK_SELECTION, so pressing try again leads back
                    // to bank selection.
                    manageAccountViewModel.showInfoSheet(
                        GenericInfoModel(
                            title = title,
                            message = errorMessage,
                            buttonText = button,
                            nextAction = ScreenType.BANK_SELECTION,
                            isErrorImgVisible = true
                        )
                    )
                }
            }
            else -> {

            }
        }
    }

    private fun removeFragment(shouldRemove: Boolean) {
        // shouldRemove is ignored. The fragment is removed from the activity's fragment manager on
        // every emission.
        requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
    }

    private fun hideLoader(shouldCancelFlow: Boolean) {
        hideProgress()
    }

    private fun dismissSheetByTag(tag: String?) {
        // The tag comes straight from dismissSheetTag, and true is always passed as the second
        // argument.
        BottomSheetStack.dismissByTag(tag, true)
    }

    private fun handleAnalyticsEvent(event: Event<*>) {
        event.getContentIfNotHandled()?.let {
            // Non-null content has to be a KibanaDataInfo. Each one is logged with EventType.Info,
            // whatever severity and status it carries.
            val info = it as KibanaDataInfo
            UpiBoltUtils.logAnalyticsEventWithDefaults(requireContext(),
                event = info.eventKey,
                payload = info.eventData,
                eventType = AnalyticsUtils.EventType.Info,
                eventSeverity = info.eventSeverity,
                status = info.status)
        }
    }

    fun trackAddAccountClick() {
        // The JSON payload repeats the type and name that are also passed as separate arguments,
        // and the click is logged twice: once through UpiBoltUtils and once as a CleverTap CTA
        // event.
        val eventData = JSONObject().apply {
            put("type", "management")
            put("name", "addOtherBankAccount")
        }.toString()
        UpiBoltUtils.logAnalyticsEventWithDefaults(
            context = requireContext(),
            event = "boltCTAClicked",
            payload = eventData,
            screenName = this.screenName.orEmpty(),
            name = "addOtherBankAccount"
        )
        AnalyticsUtils.logClevertapCTAClickedEvent(
            context = requireContext(),
            ctaName = "addOtherBankAccount",
            flowType = "management",
            screenName = this.screenName
        )
    }
}
