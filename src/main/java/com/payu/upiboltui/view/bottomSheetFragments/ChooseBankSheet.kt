/*
 * Shows a bottom sheet that lists the linked bank accounts taken from the fragment arguments,
 * along with the number of options, a merchant header and an entry for adding another account.
 * bindViews finds the views, sets the footer logos from UpiBoltConfigHolder, wires up
 * ButtonHandler and the click handlers, and attaches a ChooseBankAccountAdapter when accounts
 * exist. Three observers on the base class viewModel drive the UI. Account events toggle the
 * selected row's loader or move to the linked-account screen. Bank-list loading blocks the list
 * and the add entry. Screen events toggle the selected row's loader.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.commonmodelssdk.enums.NetworkResponse
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.LinkedAccountsUIModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BoltSession
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.adapters.ChooseBankAccountAdapter
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import com.payu.upiboltui.viewmodel.UpiBoltViewModel
import com.payu.upiboltui.viewmodel.ViewModelFactory

/**
 * ChooseBankSheet
 *
 * - Shows a list of existing linked bank accounts and an "Add other account" entry.
 * - Shows a loading state while the view model performs account actions.
 */
class ChooseBankSheet : UpiBoltBottomSheetFragment() {

    lateinit var accountViewModel: UpiBoltViewModel

    // UI holders
    var accountsRecycler: RecyclerView? = null
    var otherBanksText: TextView? = null
    var progressBar: ProgressBar? = null
    var rightArrow: ImageView? = null
    var otherBankLayout: ConstraintLayout? = null

    var bankAdapter: ChooseBankAccountAdapter? = null
    /**
     * This field is public and is not assigned within this class. While it is null,
     * updateSelectedAccount does nothing.
     */
    var selectedAccount: LinkedAccountsUIModel? = null

    /**
     * Read from the DATA argument list in onCreate. newInstance passes no arguments, so this stays
     * null unless arguments are set on the sheet some other way.
     */
    var parcelableAccounts: List<LinkedAccountsUIModel>? = null

    companion object {
        var sheetCount = 0

        fun newInstance(): ChooseBankSheet = ChooseBankSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            parcelableAccounts = it.getParcelableArrayList(PayUUPIBoltUiConstant.DATA)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it lives as long as the sheet does;
        // reading accountViewModel before this line throws UninitializedPropertyAccessException.
        val application = requireActivity().application
        // A fresh BoltSession is passed to the factory. ViewModelProvider calls the factory only
        // when no view model exists yet for this fragment.
        val boltSession = BoltSession()
        accountViewModel = ViewModelProvider(this, ViewModelFactory(application, boltSession))
            .get(UpiBoltViewModel::class.java)
        bindViews(view)
    }

    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        bindViews(view)
    }

    private fun bindViews(root: View) {
        accountsRecycler = root.findViewById(R.id.recyclerView)
        otherBanksText = root.findViewById(R.id.tvOtherBanks)
        otherBankLayout = root.findViewById(R.id.otherBankHolder)
        progressBar = root.findViewById(R.id.progress_bar)
        rightArrow = root.findViewById(R.id.rightImage)

        val context = root.context

        // Footer logos (context-specific)
        val footerLogo: ImageView? = root.findViewById(R.id.ivFooterBankLogo)
        val footerLeftsep: TextView? = root.findViewById(R.id.tvFooterBankLogoSeparator)
        val footerBhimLogo: ImageView = root.findViewById(R.id.ivFooterBhimLogo)

        footerLogo?.visibility = View.VISIBLE
        footerLeftsep?.visibility = View.VISIBLE

        // Choose correct logo based on configured plugin / issuing bank
        if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS
            || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName) {
            footerLogo?.setImageResource(R.drawable.axis_logo)
        } else if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC
            || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName) {
            footerLogo?.setImageResource(R.drawable.hdfc_logo)
        }

        footerBhimLogo.setImageResource(
            if (UpiBoltConfigHolder.config?.pluginTypes?.size == 1 &&
                UpiBoltConfigHolder.config?.pluginTypes?.get(0) == PluginType.BHIM
            ) R.drawable.bhim_vega_logo else R.drawable.payu_bhim_logo
        )

        // Number of payment options; the account list may be null
        root.findViewById<TextView>(R.id.tvPaymentOption).text =
            context.getString(R.string.payu_account_info, parcelableAccounts?.size)

        // If the config or the merchant name is null, the string template prints the word null.
        val headerTitle = "Paying to ${UpiBoltConfigHolder.config?.merchantName}"
        // ButtonHandler is constructed for its work on root, and the instance itself is not kept.
        ButtonHandler(
            root,
            headerTitle,
            this@ChooseBankSheet,
            this.sheetData?.upiBoltListener
        )

        // Add other account click
        otherBankLayout?.let { layout ->
            ViewClickUtils.setClickListener(
                AddOtherAccountClick(context, this@ChooseBankSheet), layout
            )
        }

        // Recycler setup
        accountsRecycler?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter receives the payment amount, a select handler that also gets otherBanksText,
        // and a delete handler. Both handlers receive this sheet.
        bankAdapter = parcelableAccounts?.let {
            ChooseBankAccountAdapter(
                it,
                UpiBoltConfigHolder.paymentParams?.amount,
                BankAccountSelectClick(this@ChooseBankSheet, otherBanksText),
                // onItemExpand
                BankAccountDeleteClick(this@ChooseBankSheet)
            )
        }

        // Adapter is null when no accounts were passed
        accountsRecycler?.adapter = bankAdapter

        observeViewModel()
    }

    private fun observeViewModel() {
        // This observes the base class viewModel, not accountViewModel; a null result from
        // getContentIfNotHandled skips the event.
        // A response left by an earlier screen is not this list's: handled here, it would fetch and
        // show the list again.
        viewModel?.eventLiveDataView?.value?.getContentIfNotHandled()
        viewModel?.eventLiveDataView?.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let {
                // Loading and Failure only toggle the selected row's loader. Success hands
                // navigation to the listener with LINKED_ACCOUNT, and any other response is
                // ignored.
                when (it) {
                    is NetworkResponse.Loading -> updateSelectedAccount(true)
                    is NetworkResponse.Success -> {
                        sheetData?.upiBoltListener?.onClick(ScreenType.LINKED_ACCOUNT)
                    }
                    is NetworkResponse.Failure -> updateSelectedAccount(false)
                    else -> {}
                }
            }
        })

        // A true loading event applies at once. A false one is applied one second later through
        // the main looper, so the list stays blocked for one more second after the false event
        // arrives.
        viewModel?.bankListLoadingView?.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { isLoading ->
                if (isLoading) {
                    setLoadingState(true)
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        setLoadingState(false)
                    }, 1000)
                }
            }
        })

        // Here the Boolean drives only the selected row's loader, not the list-wide loading state.
        viewModel?.screenLiveDataView?.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let { isLoading ->
                updateSelectedAccount(isLoading)
            }
        })
    }

    /**
     * Sets the flag on the model object and refreshes only that row. The row is found with
     * indexOf, so the adapter must hold the same instance or an equal one.
     */
    private fun updateSelectedAccount(showProgressLoader: Boolean) {
        selectedAccount?.let {
            it.showProgressLoader = showProgressLoader
            bankAdapter?.let { adapter ->
                val index = adapter.data.indexOf(it)
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * While loading, blocks both the add-account entry and every row. The entry's arrow is swapped
     * for the progress bar, and the adapter's clickable flag is flipped with a full rebind so
     * every visible row picks it up.
     */
    private fun setLoadingState(isLoading: Boolean) {
        otherBankLayout?.isClickable = !isLoading
        progressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE
        rightArrow?.visibility = if (isLoading) View.GONE else View.VISIBLE

        // The adapter is read from the recycler rather than from bankAdapter. When no accounts
        // were given it is null, and only the add-entry views change.
        val adapter = accountsRecycler?.adapter as? ChooseBankAccountAdapter
        adapter?.let {
            it.clickable = !isLoading
            it.notifyDataSetChanged()
        }
    }
}
