/*
 * Shows the user's raised queries in a list, with a bank and BHIM footer, and shows an empty-state
 * card when there are none. onViewCreated binds the views and then calls setupViewModel, which
 * creates a fragment-scoped DisputesViewModel and observes its LiveData streams. Results for the
 * whole list go through handleQueriesResponse, which switches between the list and the empty card.
 * Status results for a single row go through handleDisputeStatusEvent and refresh only the row at
 * selectedPosition. The views are lateinit, so every handler relies on onViewCreated having bound
 * them before any observer fires.
 */
package com.payu.upiboltui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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
import com.payu.upiboltui.model.KibanaDataInfo
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.adapters.QueryHistoryAdapter
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import com.payu.upiboltui.viewmodel.DisputesViewModel
import com.payu.upiboltui.viewmodel.ViewModelFactory

class HelpFragment : BankBaseFragment() {

    lateinit var queries: RecyclerView
    lateinit var noQueryIcon: ImageView
    lateinit var noQueryCard: CardView
    lateinit var noQueryTitle: TextView
    lateinit var noQueryMessage: TextView
    /**
     * While it holds RecyclerView.NO_POSITION, dispute-status updates skip row refreshes.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION
    lateinit var queryListViewModel: DisputesViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        screenName = "viewDisputes"
        return inflater.inflate(R.layout.fragment_query_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner stays up until a disputesResult Success or Failure, or any
        // dialogVisibleReadOnly emission, hides it.
        showProgress()
        val bankLogo = view.findViewById<ImageView>(R.id.ivFooterBankLogo)
        val lineSeparator = view.findViewById<TextView>(R.id.tvFooterBankLogoSeparator)
        val ivBhimLogo = view.findViewById<ImageView>(R.id.ivFooterBhimLogo)
        
        // The bank logo and separator are always made visible; only the image chosen below depends
        // on the config.
        bankLogo?.visibility = View.VISIBLE
        lineSeparator?.visibility = View.VISIBLE

        // An empty list matches no bank. AXIS is checked before HDFC. If
        // neither matches, the layout's default image stays visible.
        if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName)
            bankLogo?.setImageResource(R.drawable.axis_logo)
        else if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName)
            bankLogo?.setImageResource(R.drawable.hdfc_logo)

        val pluginTypes = UpiBoltConfigHolder.config?.pluginTypes
        // The BHIM-only logo needs exactly one plugin type, equal to BHIM: [BHIM] gives
        // bhim_vega_logo, while [BHIM, AXIS], an empty list or a null config gives payu_bhim_logo.
        val logoResource: Int = if (pluginTypes != null && pluginTypes.size == 1 &&
            pluginTypes[0] == PluginType.BHIM
        ) {
            R.drawable.bhim_vega_logo
        } else {
            R.drawable.payu_bhim_logo
        }
        ivBhimLogo.setImageResource(logoResource)

        noQueryCard = view.findViewById(R.id.cvNoTransactionFound)
        noQueryTitle = view.findViewById(R.id.error_title)
        noQueryIcon = view.findViewById(R.id.imageview1)
        noQueryMessage = view.findViewById(R.id.error_sub_title)
        queries = view.findViewById(R.id.rvQueries)
        val ivBackIcon = view.findViewById<ImageView>(R.id.ivBackIcon)
        // The back icon goes through the activity's OnBackPressedDispatcher, so registered back
        // callbacks run as they do for a system back press.
        ViewClickUtils.setClickListener({
            activity?.onBackPressedDispatcher?.onBackPressed()
        }, ivBackIcon)
        // setupViewModel runs last because an observer may fire at once with a cached value and
        // touch the views bound above.
        setupViewModel()
    }

    override fun onClick(screenType: ScreenType?, data: Any?) {
        when (screenType) {
            ScreenType.BACK_CLICK_ACTION -> {
                // A BACK_CLICK_ACTION reloads the dispute list; every other screen type, including
                // null, goes to the base handler.
                queryListViewModel.fetchData()
            }
            else -> {
                super.onClick(screenType, data)
            }
        }
    }

    override fun finishWithResponse(response: PayUUPIBoltResponse, isBackPress: Boolean) {
        // The response is forwarded with isRegistered fixed to false.
        queryListViewModel.finishWithResponse(response, isRegistered = false, isBackPress)
    }

    override fun onBottomSheetShown(sheet: UpiBottomSheetFragment?) {
        // The fragment removes itself first. Management options are shown only when viewModel
        // reports isSheetShowing as false, not when it is true or viewModel is null.
        requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
        if (viewModel?.isSheetShowing == false) {
            activity?.let { hostActivity ->
                UpiBoltClickListener(hostActivity).upiFixedBottomSheetViewModel.showManagementOptions()
            }
        }
    }

    override fun onCancelled() {
        queryListViewModel.cancelFlow()
    }


    private fun handleQueriesResponse(response: Any?) {
        when (response) {
            is NetworkResponse.Loading -> {
                showProgress()
            }

            is NetworkResponse.Success -> {
                hideProgress()
                // Before any data is bound, BottomSheetStack.dismissByTag is called with a null
                // tag.
                BottomSheetStack.dismissByTag(null, true)
                // The element type is not checked by this cast. A non-PayUTransactionHistory element
                // fails only when it is read.
                val responseData = response.data as List<PayUTransactionHistory>
                if (responseData.isEmpty()) {
                    showNoQueries()
                } else {
                    noQueryCard.visibility = View.GONE
                    queries.visibility = View.VISIBLE
                    // Later results reuse the adapter, replacing its data and redrawing every row.
                    // The first non-empty result creates the vertical layout manager and an
                    // adapter whose DisputeStatusHandler wraps this fragment.
                    if (queries.adapter != null) {
                        (queries.adapter as QueryHistoryAdapter).apply {
                            queryHistoryData = responseData
                            notifyDataSetChanged()
                        }
                    } else {
                        queries.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                        queries.adapter = QueryHistoryAdapter(responseData, DisputeStatusHandler(this))
                    }
                }
            }

            is NetworkResponse.Failure -> {
                // A failed load shows the same empty-state card as an empty list.
                hideProgress()
                showNoQueries()
            }

            else -> {}
        }
    }

    /**
     * Any loaderVisibleReadOnly emission removes this fragment; the emitted value is ignored.
     */
    private fun closeFragment(value: Any?) {
        requireActivity().supportFragmentManager.beginTransaction().remove(this).commit()
    }

    /**
     * Any dialogVisibleReadOnly emission hides the progress indicator, whatever its value.
     */
    private fun hideLoading(value: Any?) {
        hideProgress()
    }

    private fun handleMessageEvent(event: Event<PayUBottomSheetInfo>) {
        // A null from contentIfNotHandled ends the handler without showing a sheet.
        val bottomSheetInfo = event.contentIfNotHandled ?: return
        showBottomSheet(bottomSheetInfo)
    }

    private fun handleAnalyticsEvent(event: Event<KibanaDataInfo>) {
        val data = event.contentIfNotHandled ?: return
        // Analytics are always logged with EventType.Info; the key, data, severity and status come
        // from the event.
        UpiBoltUtils.logAnalyticsEventWithDefaults(
            requireContext(),
            data.eventKey,
            data.eventData,
            AnalyticsUtils.EventType.Info,
            data.eventSeverity,
            status = data.status,
        )
    }

    /**
     * The tag is passed to BottomSheetStack.dismissByTag.
     */
    private fun dismissSheetByTag(tag: String?) {
        BottomSheetStack.dismissByTag(tag, true)
    }

    private fun handleDisputeStatusEvent(event: Event<*>?){

        // A null event, or a null contentIfNotHandled result, leaves every row unchanged.
        val response = event?.contentIfNotHandled ?: return
        val adapter = queries.adapter

        when(response){

            is NetworkResponse.Loading -> {
                // A row is updated only when an adapter is attached and a row is selected. Each
                // change is sent as a payload map, so RecyclerView rebinds just that row.
                if (adapter != null && selectedPosition != RecyclerView.NO_POSITION) {
                    val queryAdapter = adapter as QueryHistoryAdapter
                    queryAdapter.notifyItemChanged(selectedPosition, hashMapOf("isLoading" to true))
                }
            }
            is NetworkResponse.Success -> {
                if (adapter != null && selectedPosition != RecyclerView.NO_POSITION) {
                    val queryAdapter = adapter as QueryHistoryAdapter
                    // Success sends two payloads in order: isLoading false, then the dispute
                    // status string taken from response.data.
                    queryAdapter.notifyItemChanged(selectedPosition, hashMapOf("isLoading" to false))
                    val status = response.data as String
                    queryAdapter.notifyItemChanged(selectedPosition, hashMapOf("disputeStatus" to status))
                }
            }
            else ->{
                // Failure or any other response only clears the row's loading flag and leaves its
                // earlier status in place.
                if (adapter != null && selectedPosition != RecyclerView.NO_POSITION) {
                    val queryAdapter = adapter as QueryHistoryAdapter
                    queryAdapter.notifyItemChanged(selectedPosition, hashMapOf("isLoading" to false))
                }
            }
        }
    }

    /**
     * Used for both an empty list and a failed load; it sets the title, message and icon again on
     * each call.
     */
    private fun showNoQueries() {
        noQueryCard.visibility = View.VISIBLE
        queries.visibility = View.GONE
        noQueryTitle.text = getString(R.string.payu_no_concerns_raised)
        noQueryMessage.text = getString(R.string.payu_no_query_found_description)
        noQueryIcon.setImageResource(R.drawable.payu_empty_query_list)
    }

    private fun setupViewModel(){
        // The view model is scoped to this fragment, so it survives configuration changes but not
        // the fragment's removal.
        queryListViewModel = ViewModelProvider(this, ViewModelFactory(requireActivity().application, null)).get(DisputesViewModel::class.java)
        // Every observer uses viewLifecycleOwner, so it stops when the view is destroyed and does
        // not run after the view's lifecycle has ended.
        queryListViewModel.disputesResult.observe(viewLifecycleOwner) {this@HelpFragment.handleQueriesResponse(it)}
        queryListViewModel.loaderVisibleReadOnly.observe(viewLifecycleOwner) {this@HelpFragment.closeFragment(it)}
        queryListViewModel.dialogVisibleReadOnly.observe(viewLifecycleOwner) {this@HelpFragment.hideLoading(it)}
        queryListViewModel.screenEventsReadOnly.observe(viewLifecycleOwner) { this@HelpFragment.handleMessageEvent(it) }
        queryListViewModel.dismissSheetTag.observe(viewLifecycleOwner) { this@HelpFragment.dismissSheetByTag(it) }
        queryListViewModel.kibanaEventsReadOnly.observe(viewLifecycleOwner) { this@HelpFragment.handleAnalyticsEvent(it) }
        // queryStatusResult values are cast to Event<*>? before handling; the handler accepts
        // null.
        queryListViewModel.queryStatusResult.observe(viewLifecycleOwner){this@HelpFragment.handleDisputeStatusEvent(it as Event<*>?)}
    }
}
