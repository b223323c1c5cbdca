/*
 * Shows a transaction-history screen that searches by a date range and lets the user start
 * disputes on listed transactions. onViewCreated builds a fragment-scoped view model, shows
 * progress, picks footer logos from the shared config, fills the two date fields from the view
 * model and attaches click handlers. It then calls observeViewModel, which subscribes to the view
 * model's live data: fetch results switch between the list and a shared empty/error card, while
 * other streams drive progress, bottom sheets, sheet dismissal, self-removal and analytics
 * logging. onClick sends search and dispute actions back to the view model, which answers through
 * those same streams.
 */
package com.payu.upiboltui.view.fragments

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.R
import com.payu.upiboltui.UpiBoltClickListener
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.RaiseDisputeModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.adapters.TransactionHistoryAdapter
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import com.payu.upiboltui.viewmodel.TransactionHistoryViewModel
import com.payu.upiboltui.viewmodel.ViewModelFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * UI screen for Transaction History.
 */
class TransactionHistoryFragment: BankBaseFragment() {

    /**
     * Assigned in onViewCreated; as a lateinit field, any use before that throws.
     */
    lateinit var transactionHistoryViewModel: TransactionHistoryViewModel
    /**
     * One card serves both an empty result and a failed fetch; only its title and message texts
     * differ.
     */
    lateinit var cvNoTransactionFound: CardView
    lateinit var errorTitle: TextView
    lateinit var errorMessage: TextView
    lateinit var rvTransactions: RecyclerView
    lateinit var ivBackIcon: ImageView
    lateinit var tvFromDate: TextView
    lateinit var tvToDate: TextView
    lateinit var btnSearchTransactions: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // screenName is inherited from BankBaseFragment and is set before the layout is inflated.
        screenName = "txnHistory"
        return inflater.inflate(R.layout.fragment_transaction_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model instance survives re-creation of the
        // fragment's view while the fragment lives.
        transactionHistoryViewModel = ViewModelProvider(
            this,
            ViewModelFactory(requireActivity().application, null)
        )[TransactionHistoryViewModel::class.java]
        // Progress stays visible until a Success or Failure result arrives, or
        // dialogVisibleReadOnly emits true.
        showProgress()
        val ivFooterBankLogo = view.findViewById<ImageView>(R.id.ivFooterBankLogo)
        val tvFooterBankLogoSeparator = view.findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val ivFooterBhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        // The footer views are accessed with safe calls here, but ivFooterBhimLogo is used without
        // one below, so the layout must contain that view.
        ivFooterBankLogo?.visibility = View.VISIBLE
        tvFooterBankLogoSeparator?.visibility = View.VISIBLE
        // Bank logo follows the first configured plugin or issuing bank
        if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS ||
            UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName
        ) {
            // AXIS is tested first, so a config whose first plugin is AXIS and first issuing bank
            // is HDFC still gets the AXIS logo; if neither bank matches, the layout's own image
            // stays.
            ivFooterBankLogo?.setImageResource(R.drawable.axis_logo)
        } else if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC ||
            UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName
        ) {
            ivFooterBankLogo?.setImageResource(R.drawable.hdfc_logo)
        }
        val pluginTypes = UpiBoltConfigHolder.config?.pluginTypes
        // The BHIM-only logo is used only when exactly one plugin type is configured and it is
        // BHIM; a null config, an empty list or a list like [BHIM, AXIS] falls back to the other
        // logo.
        ivFooterBhimLogo.setImageResource(
            if (pluginTypes != null && pluginTypes.size == 1 && pluginTypes[0] == PluginType.BHIM) {
                R.drawable.bhim_vega_logo
            } else {
                R.drawable.payu_bhim_logo
            }
        )
        cvNoTransactionFound = view.findViewById(R.id.cvNoTransactionFound)
        errorTitle = view.findViewById(R.id.error_title)
        errorMessage = view.findViewById(R.id.error_sub_title)
        rvTransactions = view.findViewById(R.id.rvTransactions)
        ivBackIcon = view.findViewById(R.id.ivBackIcon)
        tvFromDate = view.findViewById(R.id.tvFromDate)
        tvToDate = view.findViewById(R.id.tvToDate)
        btnSearchTransactions = view.findViewById(R.id.btnSearchTransactions)
        // fromDate is used without a null check, while toDate below may be null; a formatting
        // error leaves the field blank.
        val fromDate = transactionHistoryViewModel.fromDate.let { date ->
            try {
                SimpleDateFormat(PayUUPIBoltUiConstant.PAYU_DD_MM_YYYY, Locale.getDefault()).format(date)
            } catch (e: Exception) {
                ""
            }
        }

        tvFromDate.text = fromDate
        // A null toDate or a formatting error gives an empty field through orEmpty.
        tvToDate.text = transactionHistoryViewModel.toDate?.let { date ->
            try {
                SimpleDateFormat(PayUUPIBoltUiConstant.PAYU_DD_MM_YYYY, Locale.getDefault()).format(date)
            } catch (e: Exception) {
                ""
            }
        }.orEmpty()
        ViewClickUtils.setClickListener(OnBackPressedAction(this), ivBackIcon)
        ViewClickUtils.setClickListener(FromDateClickHandler(this), tvFromDate)
        ViewClickUtils.setClickListener(ToDateClickHandler(this), tvToDate)
        ViewClickUtils.setClickListener(TxnSearchClickHandler(this), btnSearchTransactions)
        // Observers are attached last because their callbacks write to the view fields assigned
        // above.
        observeViewModel()
    }


    /**
     * Each dispute branch casts data without a check, so the caller must pass the type that branch
     * expects.
     */
    override fun onClick(action: ScreenType?, data: Any?) {
        when (action) {
            ScreenType.SEARCH_TRANSACTIONS -> {
                transactionHistoryViewModel.fetchTransactionHistory()
            }

            // Either action opens the raise-dispute sheet for the tapped transaction.
            ScreenType.RAISE_DISPUTE_TYPE_LIST,
            ScreenType.OPEN_DISPUTE_OPTIONS -> {
                transactionHistoryViewModel.showRaiseDisputeSheet(
                    data as PayUTransactionHistory
                )
            }

            // Either action asks the view model for the list of dispute types for the tapped
            // transaction.
            ScreenType.RAISE_DISPUTE,
            ScreenType.OPEN_RAISE_DISPUTE -> {
                transactionHistoryViewModel.showDisputeTypesOptions(
                    data as PayUTransactionHistory
                )
            }

            ScreenType.RAISE_DISPUTE_CONFIRM,
            ScreenType.DISPUTE_TYPE -> {
                // If the model has no txnHistory, the action is dropped and nothing is raised.
                val model = data as RaiseDisputeModel
                model.txnHistory?.let { txn ->
                    transactionHistoryViewModel.raiseDispute(
                        model.query,
                        txn
                    )
                }
            }

            else -> super.onClick(action, data)
        }
    }

    fun observeViewModel() {
            // Every observer is bound to viewLifecycleOwner, so it stops when the view is
            // destroyed and is added again on each onViewCreated.
            transactionHistoryViewModel.resultLiveData.observe(viewLifecycleOwner) { response ->
                response?.let { networkResponse ->
                    when (networkResponse) {
                        is NetworkResponse.Loading -> showProgress()

                        is NetworkResponse.Success -> {
                            hideProgress()
                            BottomSheetStack.dismissByTag(null, true)
                            // The success payload must be a list of PayUTransactionHistory.
                            val transactions = networkResponse.data as MutableList<PayUTransactionHistory>
                            if (transactions.isEmpty()) {
                                cvNoTransactionFound.visibility = View.VISIBLE
                                rvTransactions.visibility = View.GONE
                                errorTitle.text = getString(R.string.payu_no_txn_found)
                                errorMessage.text = getString(R.string.payu_no_txn_found_description)
                            } else {
                                cvNoTransactionFound.visibility = View.GONE
                                rvTransactions.visibility = View.VISIBLE
                                // The first non-empty result creates the layout manager and
                                // adapter. Later searches reuse that adapter, swap its list and
                                // redraw every row with notifyDataSetChanged.
                                if (rvTransactions.adapter != null) {
                                   val adapter =  rvTransactions.adapter as TransactionHistoryAdapter
                                    adapter.txnHistoryData = transactions
                                    adapter.notifyDataSetChanged()
                                } else {
                                    rvTransactions.layoutManager = LinearLayoutManager(
                                        activity,
                                        LinearLayoutManager.VERTICAL,
                                        false,
                                    )
                                    val adapter: TransactionHistoryAdapter =
                                        TransactionHistoryAdapter(
                                            transactions,
                                            TransactionClickHandler(this@TransactionHistoryFragment),
                                        )
                                    rvTransactions.adapter = adapter
                                }
                            }
                        }

                        is NetworkResponse.Failure -> {
                            // A failed fetch reuses the empty card with error texts and hides the
                            // list.
                            hideProgress()
                                cvNoTransactionFound.visibility = View.VISIBLE
                                rvTransactions.visibility = View.GONE
                                errorTitle.text = getString(R.string.payu_txn_history_error_title)
                                errorMessage.text =
                                    getString(R.string.payu_txn_history_error_message)
                        }
                        is NetworkResponse.FailureWithAlert -> {
                            // FailureWithAlert only shows a toast; it does not hide progress and
                            // leaves the list and card unchanged.
                            Toast.makeText(context, networkResponse.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
                // Only true values act: each one posts Event(true) to the sheet view model's
                // dataLiveDataView, if that view model exists. False values are ignored.
                transactionHistoryViewModel.loadingLiveData.observe(viewLifecycleOwner) {
                    if (it) {
                        viewModel?.let { sheetViewModel ->
                            sheetViewModel.dataLiveDataView.value = Event(true)
                        }
                    }
                }
        // A sheet is shown only when contentIfNotHandled returns content; a null result shows
        // nothing.
        transactionHistoryViewModel.screenEventsReadOnly.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { dialogInfo ->
                showBottomSheet(dialogInfo)
            }
        }
        // Any emission removes this fragment, whatever value is emitted.
        transactionHistoryViewModel.loaderVisibleReadOnly.observe(viewLifecycleOwner) {
            requireActivity()
                .supportFragmentManager
                .beginTransaction()
                .remove(this)
                .commit()
        }
        // true hides the progress indicator and false shows it, the reverse of what the parameter
        // name suggests.
        transactionHistoryViewModel.dialogVisibleReadOnly.observe(viewLifecycleOwner) { hide ->
            if (hide) {
                hideProgress()
            } else {
                showProgress()
            }
        }
       // The emitted flow type is passed straight to BottomSheetStack as the tag of the sheets to
       // dismiss.
       transactionHistoryViewModel.dismissSheetTag.observe(viewLifecycleOwner) { flowType ->
               BottomSheetStack.dismissByTag(flowType, true)
        }
        // Every analytics event is logged as Info; severity and status come from the event itself.
        transactionHistoryViewModel.kibanaEventsReadOnly.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { data ->
              UpiBoltUtils.logAnalyticsEventWithDefaults(
                  requireContext(),
                  data.eventKey,
                  data.eventData,
                  AnalyticsUtils.EventType.Info,
                  data.eventSeverity,
                  status = data.status
              )
            }
        }
    }


    /**
     * Cancelling here only calls cancelFlow and starts no new fetch.
     */
    override fun onCancelled() {
        transactionHistoryViewModel.cancelFlow()
    }


    override fun finishWithResponse(
        response: PayUUPIBoltResponse,
        fromBackPress: Boolean
    ) {
        // The second argument is always false; only fromBackPress is passed through from the
        // caller.
        transactionHistoryViewModel.finishWithResponse(response, false, fromBackPress)
    }

    override fun onBottomSheetShown(bottomSheet: UpiBottomSheetFragment?) {
        // Showing any bottom sheet removes this fragment from the activity before the check below
        // runs.
        requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .remove(this)
            .commit()
        // Because of ?.not() == true, a null viewModel or null isSheetShowing skips the management
        // options; they open only when isSheetShowing is false.
        if (viewModel?.isSheetShowing?.not() == true) {
            activity?.let { hostActivity ->
                UpiBoltClickListener(hostActivity).upiFixedBottomSheetViewModel.showManagementOptions()
            }
        }
    }

    /**
     * Opens a date picker starting at selectedDate, or at the current date when it is null.
     * maxDate is always applied, and minDate only when it is not null.
     */
    fun showDatePickerDialog(
        context: Context,
        selectedDate: Date?,
        minDate: Long?,
        maxDate: Long,
        onDateSelected: (year: Int, month: Int, day: Int) -> Unit
    ) {
        val calendar = Calendar.getInstance()
        selectedDate?.let {
            calendar.time = it
        }
        // Calendar months are zero-based, so a selected date in March starts the picker at month
        // 2.
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // The picked values go to onDateSelected unchanged, so the month stays zero-based:
        // choosing the fifth of March calls onDateSelected(year, 2, 5).
        val datePickerDialog = DatePickerDialog(
            context,
            { _, selectedYear, selectedMonth, selectedDay ->
                onDateSelected(selectedYear, selectedMonth, selectedDay)
            },
            year,
            month,
            day
        )
        val datePicker = datePickerDialog.datePicker
        // Both limits are epoch milliseconds and are set on the dialog's DatePicker before it is
        // shown.
        datePicker.maxDate = maxDate
        minDate?.let {
            datePicker.minDate = it
        }
        datePickerDialog.show()
    }

}
