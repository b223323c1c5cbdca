/*
 * Runs the UPI setup screen: it fetches the customer's accounts for the selected bank, then leads
 * the user through choosing an account, setting a UPI ID, and setting or confirming the UPI PIN
 * before paying. onViewCreated creates the BankListViewModel, binds the widgets and watermark
 * logos, attaches the LiveData observers in observeViewModel, and only then calls
 * showFetchingAccountState to start the first account fetch. Fetch results reach showAccountList.
 * For several accounts it builds a selection list that calls selectAccount; for one account it
 * goes to showSelectedAccount. Results from bottom sheets come back through onClick, keyed by
 * ScreenType, and usually end in a refetch or a redraw. The view model's selectedBank, accountList
 * and customerAccounts are the state shared by all these paths.
 */
package com.payu.upiboltui.view.fragments

import android.app.Application
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.KibanaDataInfo
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.SetMpinModel
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.postEvent
import com.payu.upiboltui.utils.BoltSession
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.ImageFetchTask
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.isConnected
import com.payu.upiboltui.utils.maskLastFour
import com.payu.upiboltui.utils.setClickListener
import com.payu.upiboltui.view.adapters.BankAccountAdapter
import com.payu.upiboltui.viewmodel.BankListViewModel
import com.payu.upiboltui.viewmodel.ViewModelFactory
import org.json.JSONObject

class UpiSetupFragment : BankBaseFragment() {

    /**
     * Assigned in onViewCreated; any handler that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var upiSetupViewModel: BankListViewModel
    /**
     * The widget fields stay null until onViewCreated looks them up, and every use goes through a
     * safe call, so a missing id makes that update do nothing.
     */
    var mobileVerifiedText: TextView? = null
    var bankSelectionText: TextView? = null
    var bankSelectionIcon: ImageView? = null
    var upiPinIcon: ImageView? = null
    var upiPinTitle: TextView? = null
    /**
     * Visible only when the fetch returns more than one account.
     */
    var accountSelectionList: RecyclerView? = null
    var bankLogoImage: ImageView? = null
    var bankNameText: TextView? = null
    var accountStatusIcon: ImageView? = null
    var accountProgressBar: ProgressBar? = null
    var setupProgressBar: ProgressBar? = null
    var accountDetailsLayout: ConstraintLayout? = null
    /**
     * Primary button container, reused for "set UPI ID", "continue" and the retry or change-bank
     * action; showPrimaryButton sets its label and action.
     */
    var upiSetupButton: ConstraintLayout? = null
    var setupButtonText: TextView? = null
    var backIcon: ImageView? = null
    var vpaText: TextView? = null
    /**
     * Second button container, used either to start UPI PIN setup or to continue to pay.
     */
    var upiPinButton: ConstraintLayout? = null
    var upiPinButtonText: TextView? = null
    var upiPinProgressBar: ProgressBar? = null
    var upiPinNoteText: TextView? = null
    var upiPinBodyText: TextView? = null
    var changeBankText: TextView? = null
    /**
     * Index of the chosen account, kept across list refreshes; showAccountList falls back to 0
     * when it is out of range, e.g. index 3 with 2 accounts selects index 0.
     */
    var selectedAccountIndex: Int = 0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set before inflating, so every analytics call made from this fragment reports it as the
        // screen name.
        screenName = "setupUPIScreen"
        return inflater.inflate(R.layout.fragment_upi_setup_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is scoped to this fragment, so the factory and its new BoltSession are only
        // used when no BankListViewModel exists yet for this fragment.
        upiSetupViewModel = ViewModelProvider(
            this,
            ViewModelFactory(requireActivity().application, BoltSession())
        )[BankListViewModel::class.java]

        // A bank passed in the arguments replaces the view model's selectedBank; without one the
        // value is left as it was, and showFetchingAccountState then fetches nothing.
        arguments?.getParcelable<PayUBankData>(PayUUPIBoltUiConstant.BANK_DATA)?.let { bankData ->
            upiSetupViewModel.selectedBank = bankData
        }

        accountDetailsLayout = view.findViewById(R.id.account_details)
        mobileVerifiedText = view.findViewById(R.id.tvMobileNumberVerification)
        bankSelectionIcon = view.findViewById(R.id.ivBankAccountSelection)
        bankSelectionText = view.findViewById(R.id.tvBankAccountSelection)
        upiPinIcon = view.findViewById(R.id.ivUpiPinSetup)
        upiPinTitle = view.findViewById(R.id.tvUpiPinSetup)
        accountSelectionList =
            view.findViewById<RecyclerView?>(R.id.rvAccountSelection)
        upiSetupButton = view.findViewById<ConstraintLayout?>(R.id.btnUpiSetup)
        upiPinButton = view.findViewById<ConstraintLayout?>(R.id.payuUpiPinButton)
        upiPinNoteText = view.findViewById<TextView?>(R.id.tvUpiPinNote)
        upiPinBodyText = view.findViewById<TextView?>(R.id.tvUpiPinText)
        accountProgressBar = view.findViewById(R.id.accountProgressBar)
        // Subviews are looked up inside their container because both button containers reuse the
        // ids payuButton and cpbProgressBarBtn; searching the container picks the matching label
        // and spinner.
        accountStatusIcon = accountDetailsLayout?.findViewById(R.id.ivStatus)
        bankNameText = accountDetailsLayout?.findViewById(R.id.tvBankNumber)
        vpaText = accountDetailsLayout?.findViewById(R.id.tvVpa)
        setupButtonText = upiSetupButton?.findViewById(R.id.payuButton)
        upiPinButtonText = upiPinButton?.findViewById(R.id.payuButton)
        upiPinProgressBar = upiPinButton?.findViewById(R.id.cpbProgressBarBtn)
        setupProgressBar = upiSetupButton?.findViewById(R.id.cpbProgressBarBtn)
        bankLogoImage = accountDetailsLayout?.findViewById(R.id.ivBankLogo)
        backIcon = view.findViewById(R.id.ivBackIcon)
        changeBankText = view.findViewById(R.id.change_bank)
        val bankLogoWaterMark = view.findViewById<ImageView?>(R.id.ivFooterBankLogo)
        val bankLogoWaterMarkSeparator = view.findViewById<TextView?>(R.id.tvFooterBankLogoSeparator)
        val bhimLogoWatermark = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        bankLogoWaterMark?.visibility = View.VISIBLE
        bankLogoWaterMarkSeparator?.visibility = View.VISIBLE

        // Only the first plugin type and the first issuing bank decide the bank watermark.
        val firstPluginType = UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull()

        // AXIS is checked before HDFC, so a config matching both shows the AXIS logo; if neither
        // matches, the watermark stays visible with the layout's own image.
        if (firstPluginType == PluginType.AXIS || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName) {
            bankLogoWaterMark?.setImageResource(R.drawable.axis_logo)

        } else if (firstPluginType == PluginType.HDFC || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName) {
            bankLogoWaterMark?.setImageResource(R.drawable.hdfc_logo)

        }
        // The BHIM variant is used only when there is exactly one plugin type and it is BHIM;
        // [BHIM, AXIS] or a null config (size null is not 1) gives payu_bhim_logo.
        bhimLogoWatermark.setImageResource(
            if (UpiBoltConfigHolder.config?.pluginTypes?.size == 1 && UpiBoltConfigHolder.config?.pluginTypes?.get(
                    0
                ) == PluginType.BHIM
            ) R.drawable.bhim_vega_logo else R.drawable.payu_bhim_logo
        )

        changeBankText?.apply {
            // OR-ing the flag keeps the existing paint flags and adds the underline.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setClickListener(ChangeBankClickListener(this@UpiSetupFragment), this)
        }
        backIcon?.let { setClickListener(BackClickListener(this), it) }

        // The observers are attached first; showFetchingAccountState then resets the screen to its
        // loading state, posts an analytics event and starts the fetch.
        observeViewModel()
        showFetchingAccountState()
    }

    /**
     * Handles every result or CTA that comes back from bottom sheets and listeners, dispatched by
     * ScreenType, with unmatched screens passed to the superclass.
     */
    override fun onClick(screen: ScreenType?, data: Any?) {
        // check for internet
        if (!isConnected(requireContext()) && screen != ScreenType.NETWORK_ERROR && screen != ScreenType.CANCEL_CONFIRMATION && screen != ScreenType.CANCEL_CONFIRMATION_DONE) {
            screen?.let { upiSetupViewModel.showNetworkError() }
        } else {
            // A null screen is logged as the text "null", because screen?.name is null and
            // null.toString() gives "null".
            UpiBoltUtils.logAnalyticsEvent(
                requireContext(),
                "clickAction",
                screen?.name.toString(),
                eventType = AnalyticsUtils.EventType.Info
            )
            when (screen) {
                ScreenType.UPDATE_VPA_CONFIRM,
                ScreenType.UPDATE_VPA -> {
                    // data must be a PayUAccountDetail; any other type throws ClassCastException
                    // here.
                    upiSetupViewModel.updateVpa(data as PayUAccountDetail, true)
                }

                ScreenType.BANK_SELECTION_DONE,
                ScreenType.BANK_SELECTION -> {
                    // Close the bottom sheet
                    BottomSheetStack.dismissByTag(null, true)
                    (data as? PayUBankData)?.let { bankData ->
                        val params = hashMapOf<String, String?>(
                            "bankName" to bankData.name,
                            "bankIIN" to bankData.iin
                        )
                        logCtaClick(
                            "bankSelection",
                            screenName.orEmpty(),
                            params,
                            UpiBoltConfigHolder.ctFlowType
                        )
                        upiSetupViewModel.selectedBank = bankData
                    }
                    showFetchingAccountState()
                }

                ScreenType.M_PIN_SETUP_STATUS,
                ScreenType.SET_MPIN -> {
                    // data must be a SetMpinModel; this cast is not guarded.
                    val mPinModel = data as SetMpinModel
                    // On success, the matching account in accountList (matched by accRefNumber)
                    // takes the new mbeba, and takes formatType only if its own is empty and the
                    // incoming one is not. The list is then redrawn so the PIN section reflects
                    // the new state, and return skips the failure handling.
                    if (mPinModel.isPinSet) {
                        BottomSheetStack.dismissByTag(null, true)
                        val account =
                            upiSetupViewModel.accountList?.firstOrNull { it.bankAccounts.accRefNumber == mPinModel.account.bankAccounts.accRefNumber }
                        account?.bankAccounts?.let { bankAccount ->
                            bankAccount.mbeba = mPinModel.account.bankAccounts.mbeba
                            if (bankAccount.formatType.isEmpty() && mPinModel.account.bankAccounts.formatType.isNotEmpty()) {
                                bankAccount.formatType =
                                    mPinModel.account.bankAccounts.formatType
                            }
                        }
                        upiSetupViewModel.accountList?.let { showAccountList(it) }
                        return
                    }

                    // On failure, the base view model's sheet flag is set, and an error is shown
                    // unless the user cancelled; a null message is shown as an empty string.
                    viewModel?.sheetLiveDataView?.value = Event(true)
                    if (!mPinModel.isUserCancelled) {
                        upiSetupViewModel.showError(mPinModel.errorMessage ?: "")
                    }
                }

                ScreenType.M_PIN_SETUP -> {
                    if (isConnected(upiSetupViewModel.getApplication<Application>())) {
                        // Opens the PIN setup sheet for the account stored in customerAccounts as
                        // a new sheet instance; if no account has been chosen yet, the click does
                        // nothing.
                        upiSetupViewModel.customerAccounts?.let {
                            upiSetupViewModel.screenEvents.value = Event(
                                PayUBottomSheetInfo(
                                    R.layout.fragment_mpin_setup_btsheet,
                                    ScreenType.M_PIN_SETUP,
                                    "M_PIN_SETUP",
                                    data = it,
                                    isNewInstance = true,
                                    ctFlowType = UpiBoltConfigHolder.ctFlowType
                                )
                            )
                        }
                    } else {
                        upiSetupViewModel.showNetworkError()
                    }
                }

                ScreenType.PIN_SETUP -> {
                    // Returning from PIN setup redraws the screen from a fresh fetch, not from the
                    // cached list.
                    showFetchingAccountState()
                }

                ScreenType.UPDATE_VPA_DONE -> {
                    // Logs the completion, closes the top sheet and refetches so the new UPI ID is
                    // shown.
                    upiSetupViewModel.kibanaEvents.value = Event(
                        KibanaDataInfo(
                            "setAccountDetails",
                            "update vpa done"
                        )
                    )
                    BottomSheetStack.dismissByTag(null, true)
                    showFetchingAccountState()
                }

                else -> {
                    super.onClick(screen, data)
                }
            }
        }

    }

    //section shown in case of error and CTA is change bank
    fun resetAccountFetchError() {
        // Leaves the primary button alone; each caller then shows its own retry action. A null
        // bank name is passed straight into the format string.
        bankSelectionIcon?.setImageResource(R.drawable.payu_deregister_error_icon)
        accountProgressBar?.visibility = View.GONE
        bankSelectionText?.text = getString(
            R.string.payu_account_fetch_error_message,
            upiSetupViewModel.selectedBank?.name
        )
        accountSelectionList?.visibility = View.GONE
        accountDetailsLayout?.visibility = View.GONE
        setUpiPinHeader(getString(R.string.payu_set_your_upi_pin), R.drawable.upi_setup_logo)
        upiPinButton?.visibility = View.GONE
        setUpiPinViewsVisible(false)
    }

    /**
     * The two PIN texts are always shown or hidden together.
     */
    fun setUpiPinViewsVisible(visible: Boolean) {
        upiPinBodyText?.visibility = if (visible) View.VISIBLE else View.GONE
        upiPinNoteText?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Brings the primary button out of its loading look (spinner hidden, clickable again) and
     * binds action to the label view, not the container.
     */
    fun showPrimaryButton(label: String, action: () -> Unit) {
        upiSetupButton?.visibility = View.VISIBLE
        setupButtonText?.text = label
        setupProgressBar?.visibility = View.GONE
        upiSetupButton?.isClickable = true
        setupButtonText?.isClickable = true
        setupButtonText?.let { setClickListener(ActionClickListener(action), it) }
    }

    fun setUpiPinHeader(label: String, iconRes: Int) {
        upiPinTitle?.text = label
        upiPinIcon?.setImageResource(iconRes)
    }

    /**
     * Used by the multi-account list: it stores the index and the account as customerAccounts,
     * which M_PIN_SETUP later opens. It then offers "set UPI ID" when the account has no VPA and
     * "continue" otherwise, and keeps the PIN button hidden until the account is confirmed.
     */
    fun selectAccount(selectedAccount: PayUCustomerBankAccounts, index: Int) {
        selectedAccountIndex = index
        upiSetupViewModel.customerAccounts = selectedAccount
        // Selected Account analytics
        val params = hashMapOf<String, String?>(
            "bankIIN" to selectedAccount.bankAccounts.iin,
            "accountNum" to selectedAccount.bankAccounts.maskedAccnumber
        )
        logCtaClick(
            "accountSelected",
            screenName.orEmpty(),
            params,
            UpiBoltConfigHolder.ctFlowType
        )

        if (selectedAccount.bankAccounts.vpa.isNullOrEmpty()) {
            showPrimaryButton(
                getString(R.string.set_upi_id),
                SetUpiIdListener(this@UpiSetupFragment, selectedAccount)
            )
        } else {
            showPrimaryButton(
                getString(R.string.payu_continue),
                ContinueAccountListener(this@UpiSetupFragment, selectedAccount)
            )
        }

        upiPinButton?.visibility = View.GONE
        setUpiPinHeader(getString(R.string.payu_set_your_upi_pin), R.drawable.upi_setup_logo)
    }

    fun handleBankSelectionEvent(event: Event<*>) {
        // A null result, or a response already taken from the event, ends the method here.
        val networkResponse = (event.getContentIfNotHandled() as NetworkResponse<*>?) ?: return
        when (networkResponse) {
            is NetworkResponse.Failure -> {
                // On failure the loader is hidden and the top sheet dismissed, with false as the
                // second argument instead of true.
                hideProgress()
                BottomSheetStack.dismissByTag(null, false)
            }

            is NetworkResponse.Loading -> showProgress()
            is NetworkResponse.Success -> {
                // Posting the bank list sheet happens right away. One second later the loader is
                // hidden. If the screen is still there and the change-bank link is not visible at
                // that point, a retry or change-bank button is added so the screen still offers a
                // way back once the sheet is closed. The link is only shown after a non-empty
                // account list.
                Handler(Looper.getMainLooper()).postDelayed({
                    hideProgress()
                    val changeBank = changeBankText
                    if (isAdded && changeBank != null && changeBank.visibility != View.VISIBLE) {
                        showPrimaryButton(
                            getString(R.string.payu_retry_change_bank),
                            RetryChangeBankListener(this@UpiSetupFragment)
                        )
                    }
                }, 1000)
                // The payload is cast without a check to ArrayList<PayUBankData>; this sheet sends
                // its result back to onClick as BANK_SELECTION.
                postEvent(
                    PayUBottomSheetInfo(
                        R.layout.bank_selection_bottomsheet,
                        ScreenType.BANK_SELECTION,
                        "BANK_SELECTION",
                        networkResponse.data as ArrayList<PayUBankData>,
                        ctFlowType = UpiBoltConfigHolder.ctFlowType
                    ),
                    upiSetupViewModel.screenEvents
                )
            }
            else -> {}
        }
    }

    /**
     * Receives the account fetch result directly, not wrapped in an Event; Loading changes nothing
     * because showFetchingAccountState has already drawn the loading state.
     */
    fun handleAccountsResponse(response: NetworkResponse<*>?) {
        val bankResponse = response ?: return
        when (bankResponse) {
            is NetworkResponse.Loading -> {
            }

            is NetworkResponse.Success -> {
                hideProgress()
                // The success payload is cast without a check to a list of
                // PayUCustomerBankAccounts.
                showAccountList(bankResponse.data as List<PayUCustomerBankAccounts>)
            }

            is NetworkResponse.Failure -> {
                hideProgress()
                // A failed fetch gets the error section plus the retry or change-bank button, and
                // the change-bank link is hidden so that button is the only way out.
                resetAccountFetchError()
                showPrimaryButton(
                    getString(R.string.payu_retry_change_bank),
                    RetryChangeBankListener(this@UpiSetupFragment)
                )
                changeBankText?.visibility = View.GONE
            }
            else -> {}
        }
    }

    fun handleVpaUpdateEvent(event: Event<*>) {
        val response = (event.getContentIfNotHandled() as NetworkResponse<*>?) ?: return
        // The response is also passed on to the base view model's eventLiveDataView before this
        // screen handles it.
        viewModel?.eventLiveDataView?.value = Event(response)
        when (response) {
            is NetworkResponse.Failure -> {
                // Failure brings the primary button back to its "set UPI ID" look without binding
                // a new click action.
                setupButtonText?.text = getString(R.string.set_upi_id)
                setupProgressBar?.visibility = View.GONE
                upiSetupButton?.isClickable = true
                setupButtonText?.isClickable = true
            }

            is NetworkResponse.Loading -> {
                // While loading, the label is blanked and the spinner shown, and both the
                // container and the label stop taking clicks, so the request cannot be sent twice.
                setupButtonText?.text = ""
                setupProgressBar?.visibility = View.VISIBLE
                upiSetupButton?.isClickable = false
                setupButtonText?.isClickable = false
            }

            is NetworkResponse.Success -> {
                // Only the first returned account is applied: its accRefNumber finds the cached
                // account, which takes the new VPA, and the cached list is then redrawn.
                val accountList =
                    response.data as? List<PayUCustomerBankAccounts> ?: return
                val vpaAccount = upiSetupViewModel.accountList?.firstOrNull {
                    it.bankAccounts.accRefNumber == accountList[0].bankAccounts.accRefNumber
                }
                vpaAccount?.bankAccounts?.vpa = accountList[0].bankAccounts.vpa
                upiSetupViewModel.accountList?.let {
                    showAccountList(it)
                }
            }
            else -> {}
        }
    }

    fun handleAnalyticsEvent(event: Event<*>) {
        // Every KibanaDataInfo posted to kibanaEvents in this fragment ends up here and is sent
        // with the default analytics fields.
        val data = (event.getContentIfNotHandled() as KibanaDataInfo?) ?: return
        UpiBoltUtils.logAnalyticsEventWithDefaults(
            requireContext(),
            data.eventKey,
            data.eventData,
            eventType = AnalyticsUtils.EventType.Info,
            eventSeverity = data.eventSeverity,
            screenName = data.screenName,
            status = data.status,
            name = data.name
        )
    }

    fun dismissSheetByTag(tag: String?) {
        BottomSheetStack.dismissByTag(tag, true)
    }

    fun handlePayButtonState(state: Event<*>?) {
        // true shows the spinner and blocks clicks on the PIN button; false restores the "continue
        // to pay" label with the formatted amount.
        val isLoading = (state?.getContentIfNotHandled() as Boolean?) ?: return
        if (isLoading) {
            upiPinButtonText?.text = ""
            upiPinProgressBar?.visibility = View.VISIBLE
            upiPinButton?.isClickable = false
        } else {
            val amount = UpiBoltUtils.formatAmount(UpiBoltConfigHolder.paymentParams?.amount)
            upiPinButtonText?.text = getString(R.string.payu_continue_to_pay) + " " +
                    getString(R.string.payu_rupees_symbol, amount)
            upiPinProgressBar?.visibility = View.GONE
            upiPinButton?.isClickable = true
        }
    }

    fun removeFragment() {
        // Uses the activity's fragment manager; commit() is asynchronous, so the fragment is
        // removed a little later, not right away.
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.remove(this)
        transaction.commit()
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and are
     * attached again when it is recreated.
     */
    fun observeViewModel() {
        upiSetupViewModel.accountsLiveData.observe(viewLifecycleOwner) { response ->
            handleAccountsResponse(response)
        }

        upiSetupViewModel.screenEventsReadOnly.observe(viewLifecycleOwner) { event ->
            showBottomSheetEvent(event)
        }
        // Any emission from loaderVisible removes this fragment, whatever its value.
        upiSetupViewModel.loaderVisible.observe(viewLifecycleOwner) {
            removeFragment()
        }

        upiSetupViewModel.bankListResultView.observe(viewLifecycleOwner) { event ->
            handleBankSelectionEvent(event)
        }

        upiSetupViewModel.eventLiveData.observe(viewLifecycleOwner) { event ->
            handleVpaUpdateEvent(event)
        }

        upiSetupViewModel.kibanaEvents.observe(viewLifecycleOwner) { event ->
            handleAnalyticsEvent(event)
        }

        upiSetupViewModel.dismissSheetTag.observe(viewLifecycleOwner) { tag ->
            dismissSheetByTag(tag)
        }

        upiSetupViewModel.payButtonLoading.observe(viewLifecycleOwner) { state ->
            handlePayButtonState(state)
        }
    }

    fun showFetchingAccountState() {
        // The phone number is converted with toE164Mobile; with no config or no phone, null is
        // formatted into both the screen text and the analytics event.
        val phone =
            UpiBoltConfigHolder.config?.getPhone()?.let { UpiBoltUtils.toE164Mobile(it) }
        //Update mobile verification text
        mobileVerifiedText?.text = getString(R.string.payu_has_been_verified, phone)
        upiSetupViewModel.kibanaEvents.value = Event(
            KibanaDataInfo(
                "showBankAccountSelectionScreen",
                getString(R.string.payu_has_been_verified, phone)
            )
        )
        val accountText = getString(R.string.fetching_your_bank_account)

        bankSelectionIcon?.setImageResource(R.drawable.payu_bank_default_round)
        accountProgressBar?.visibility = View.VISIBLE
        bankSelectionText?.text = accountText
        accountDetailsLayout?.visibility = View.GONE
        accountSelectionList?.visibility = View.GONE
        upiSetupButton?.visibility = View.GONE
        upiPinButton?.visibility = View.GONE
        setUpiPinHeader(getString(R.string.payu_set_your_upi_pin), R.drawable.upi_setup_logo)
        setUpiPinViewsVisible(false)
        changeBankText?.visibility = View.GONE
        // Every section is reset to the fetching state before the fetch starts, so stale account
        // or PIN buttons are hidden during the reload. Offline, showNetworkError runs instead. With
        // no selected bank, the loader stays up and nothing is fetched.
        if (isConnected(upiSetupViewModel.getApplication<Application>())) {
            upiSetupViewModel.selectedBank?.let {
                // The selected bank, the flow type and the flag "R" are passed as they are; the
                // result arrives through accountsLiveData in handleAccountsResponse.
                upiSetupViewModel.fetchAccounts(
                    it, UpiBoltConfigHolder.ctFlowType, "R"
                )
            }
        } else {
            upiSetupViewModel.showNetworkError()
        }
    }

    // Account Selection List
    fun showAccountList(accountList: List<PayUCustomerBankAccounts>) {
        if (accountList.isNotEmpty()) {
            val selectedAccount = accountList[0]
            if (accountList.size > 1) {
                setUpiPinViewsVisible(false)
                accountSelectionList?.visibility = View.VISIBLE
                val existingAdapter =
                    accountSelectionList?.adapter as BankAccountAdapter?
                val bankLogo = upiSetupViewModel.selectedBank?.logo.orEmpty()
                val bankName = upiSetupViewModel.selectedBank?.name.orEmpty()
                // An existing adapter is reused by replacing its bank name, logo and list and
                // calling notifyDataSetChanged; only the first list gets a layout manager and a
                // new adapter built with selectedAccountIndex.
                if (existingAdapter != null) {
                    existingAdapter.bankName = bankName
                    existingAdapter.logoUrl = bankLogo
                    existingAdapter.accountList = accountList
                    existingAdapter.notifyDataSetChanged()
                } else {
                    accountSelectionList?.layoutManager =
                        LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    accountSelectionList?.adapter =
                        BankAccountAdapter(
                            accountList,
                            this@UpiSetupFragment,
                            selectedAccountIndex,
                            bankLogo,
                            bankName
                        )
                }


                // Show account selection list
                val title = getString(R.string.select_bank_account_and_upi_id)
                bankSelectionIcon?.setImageResource(R.drawable.payu_bank_default_round)
                accountProgressBar?.visibility = View.GONE
                bankSelectionText?.text = title

                // Select account
                val selectedIndex = if (selectedAccountIndex < accountList.size) {
                    selectedAccountIndex
                } else {
                    0
                }
                selectAccount(accountList[selectedIndex], selectedIndex)
            } else {
                val bankName = selectedAccount.bankName
                // The title holds the bank name and the masked account number trimmed by
                // maskLastFour; showEdit is false, so the edit icon stays hidden.
                val acc = selectedAccount.bankAccounts.maskedAccnumber.maskLastFour()

                val title = getString(R.string.bank_account_has_been_linked, bankName, acc)
                showSelectedAccount(selectedAccount, title, false)
            }
            changeBankText?.visibility = View.VISIBLE
        } else {
            resetAccountFetchError()
            // An empty list uses RetryBankListener, while a failed fetch in handleAccountsResponse
            // uses RetryChangeBankListener.
            showPrimaryButton(
                getString(R.string.payu_retry_change_bank),
                RetryBankListener(this@UpiSetupFragment)
            )
            changeBankText?.visibility = View.GONE
        }

    }

    /**
     * The same click is logged twice: once as a CleverTap CTA event and once as a kibana event,
     * which handleAnalyticsEvent sends through the observer.
     */
    fun trackSetupUpiIdClick(selectedAccount: PayUCustomerBankAccounts) {
        val params: HashMap<String, String?> =
            hashMapOf("account" to selectedAccount.bankAccounts.maskedAccnumber)

        AnalyticsUtils.logClevertapCTAClickedEvent(
            requireContext(), "setupUPIID",
            UpiBoltConfigHolder.ctFlowType, params, screenName
        )
        upiSetupViewModel.kibanaEvents.value = Event(
            KibanaDataInfo(
                "boltCTAClicked",
                JSONObject().apply {
                    put("name", "setupUPIID")
                    put("account", selectedAccount.bankAccounts.maskedAccnumber)
                    put("type", UpiBoltConfigHolder.ctFlowType)
                }.toString(),
                screenName = screenName,
                name = "setupUPIID"
            )
        )
    }

    /**
     * Like trackSetupUpiIdClick, but the JSON payload has no account field.
     */
    fun trackChangeBankClick() {
        upiSetupViewModel.kibanaEvents.value = Event(
            KibanaDataInfo(
                "boltCTAClicked",
                JSONObject().apply {
                    put("name", "changeBank")
                    put("type", UpiBoltConfigHolder.ctFlowType)
                }.toString(),
                screenName = screenName,
                name = "changeBank"
            )
        )
        AnalyticsUtils.logClevertapCTAClickedEvent(
            requireContext(), "changeBank",
            UpiBoltConfigHolder.ctFlowType, screenName = screenName
        )
    }

    /**
     * Draws the confirmed account. With no VPA it offers "set UPI ID" and leaves the PIN section
     * hidden. With a VPA it shows the account card and then either the PIN setup button or the pay
     * button, depending on mbeba. It also stores the account as customerAccounts and logs its UPI
     * ID and, when a VPA exists, PIN status.
     */
    fun showSelectedAccount(
        selectedAccount: PayUCustomerBankAccounts,
        title: String,
        showEdit: Boolean
    ) {
        accountSelectionList?.visibility = View.GONE
        upiSetupViewModel.customerAccounts = selectedAccount
        bankSelectionIcon?.setImageResource(R.drawable.payu_checked)
        accountProgressBar?.visibility = View.GONE
        bankSelectionText?.text = title
        if (selectedAccount.bankAccounts.vpa.isNullOrEmpty()) {
            showPrimaryButton(
                getString(R.string.set_upi_id),
                SetUpiIdRetryListener(this@UpiSetupFragment, selectedAccount)
            )
        } else {
            // The details card replaces the title passed in with the "UPI ID set" text.
            val accountDetail: PayUAccountDetail? = selectedAccount.bankAccounts
            bankSelectionText?.text = getString(R.string.bank_account_upi_id_set)
            accountDetailsLayout?.visibility = View.VISIBLE
            // Bank name and masked number are joined by "%s %s"; a missing bank name is printed as
            // "null".
            bankNameText?.text = String.format(
                "%s %s",
                upiSetupViewModel.selectedBank?.name,
                accountDetail?.maskedAccnumber?.maskLastFour()
            )
            vpaText?.text = getString(R.string.payu_upi_id, accountDetail?.vpa)

            // The edit icon is shown only when showEdit is true, but EditAccountListener is
            // attached in both cases.
            accountStatusIcon?.visibility = View.GONE

            if (showEdit) {
                accountStatusIcon?.visibility =
                    View.VISIBLE
                accountStatusIcon?.setImageResource(R.drawable.payu_edit_icon)
            }
            accountStatusIcon?.let {
                setClickListener(EditAccountListener(this@UpiSetupFragment), it)
            }

            bankLogoImage?.let { logoView ->
                val logo = upiSetupViewModel.selectedBank?.logo
                // The default netbanking image is set first, so a missing or empty logo URL, or a
                // slow download, still leaves an image in place.
                logoView.setImageResource(R.drawable.payu_netbanking)
                if (!logo.isNullOrEmpty()) {
                    ImageFetchTask { image -> logoView.setImageBitmap(image) }.execute(logo)
                }
            }
            // Once a UPI ID exists, the primary button is hidden and the PIN button below takes
            // over.
            upiSetupButton?.visibility = View.GONE
        }
        upiSetupViewModel.trackUpiIdStatus(selectedAccount)
        // Selected Account analytics
        val params = hashMapOf<String, String?>(
            "bankIIN" to selectedAccount.bankAccounts.iin,
            "accountNum" to selectedAccount.bankAccounts.maskedAccnumber
        )
        logCtaClick(
            "accountSelected",
            screenName.orEmpty(),
            params,
            UpiBoltConfigHolder.ctFlowType
        )

        if (!selectedAccount.bankAccounts.vpa.isNullOrEmpty()) {
            // Check for UPI PIN setup
            val isUpiPinSetupRequired = selectedAccount.bankAccounts.mbeba != "Y"
            if (isUpiPinSetupRequired) {
                // show set pin header and hide the pin detail texts
                setUpiPinHeader(
                    getString(R.string.payu_set_your_upi_pin), R.drawable.upi_setup_logo
                )
                setUpiPinViewsVisible(false)

                // show continue button
                val continueText = getString(R.string.payu_continue)
                // Continue opens PIN setup through PinSetupClickListener; the result comes back to
                // onClick as SET_MPIN or M_PIN_SETUP_STATUS.
                val pinSetupListener = PinSetupClickListener(this@UpiSetupFragment)
                upiPinButton?.visibility = View.VISIBLE
                upiPinButtonText?.visibility = View.VISIBLE
                upiPinButtonText?.let {
                    setClickListener(ContinueClickListener(pinSetupListener), it)
                }
                upiPinButtonText?.text = continueText
                upiPinProgressBar?.visibility = View.GONE
                upiPinButton?.isClickable = true
            } else {
                showUpiPinAlreadySet()
            }
            upiSetupViewModel.trackMpinStatus(selectedAccount)
            return
        }
        // No VPA yet: the PIN button stays hidden and the header is reset to "set your UPI PIN".
        upiPinButton?.visibility = View.GONE
        setUpiPinHeader(getString(R.string.payu_set_your_upi_pin), R.drawable.upi_setup_logo)
    }

    /**
     * Shows the "PIN already set" header, the PIN texts and a pay button labelled with the
     * formatted amount, and sets the view model's isSheetShowing flag.
     */
    fun showUpiPinAlreadySet() {
        setUpiPinViewsVisible(true)
        setUpiPinHeader(getString(R.string.upi_pin_already_set), R.drawable.payu_checked)
        val amount = UpiBoltUtils.formatAmount(UpiBoltConfigHolder.paymentParams?.amount)

        val title =
            getString(R.string.payu_continue_to_pay) + " " + getString(
                R.string.payu_rupees_symbol,
                amount
            )

        // Pay goes through PayClickListener; handlePayButtonState later switches this same button
        // between loading and ready.
        val payListener = PayClickListener(this@UpiSetupFragment)
        upiPinButton?.visibility = View.VISIBLE
        upiPinButtonText?.visibility = View.VISIBLE
        upiPinButtonText?.let {
            setClickListener(ContinueClickListener(payListener), it)
        }
        upiPinButtonText?.text = title
        upiPinProgressBar?.visibility = View.GONE
        upiPinButton?.isClickable = true
        upiSetupViewModel.isSheetShowing = true
    }

    /**
     * The result always reports isRegistered as false; isBackPress is passed on as skipLoader.
     */
    override fun finishWithResponse(
        response: PayUUPIBoltResponse,
        isBackPress: Boolean
    ) {
        // The Boolean argument is passed on as skipLoader.
        upiSetupViewModel.finishWithResponse(response, isRegistered = false, skipLoader = isBackPress)
    }

    override fun resetUpiSetup() {
        upiSetupViewModel.resetUpiSetup()
    }

    /**
     * A response already taken from the event, or a null one, opens no sheet.
     */
    fun showBottomSheetEvent(event: Event<*>) {
        (event.getContentIfNotHandled() as PayUBottomSheetInfo?)
            ?.let { showBottomSheet(it) }
    }


    companion object {
        @JvmField
        var sInstanceCount = 0
    }
}
