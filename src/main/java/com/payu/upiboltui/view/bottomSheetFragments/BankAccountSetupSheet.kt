/*
 * Presents a bottom sheet that takes a debit card number and expiry for one bank account and
 * starts MPIN setup through the core SDK. The account arrives as a parcelable argument read in
 * onCreate. bindViews then sets the footer logos from UpiBoltConfigHolder, builds a
 * fragment-scoped UpiBoltViewModel and hands a callback to CardSetupHandler. When that callback
 * fires, the sheet logs analytics events, records timing and the last action on the view model,
 * and calls setMPIN with a PinSetupCallback. A separate observer on the base class view model's
 * sheet events restores the proceed button and hides the progress bar.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BoltSession
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.CardSetupHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import com.payu.upiboltui.viewmodel.PinSetupCallback
import com.payu.upiboltui.viewmodel.UpiBoltViewModel
import com.payu.upiboltui.viewmodel.ViewModelFactory
import org.json.JSONObject

/**
 * BankAccountSetupSheet
 *
 * - Collects the debit card number and expiry to set the UPI MPIN for a bank account.
 * - Uses CardSetupHandler to render input fields and to hook into the setup callback.
 * - Observes viewModel.sheetLiveDataView to reset the proceed button.
 */
class BankAccountSetupSheet : UpiBoltBottomSheetFragment() {

    private var formHandler: CardSetupHandler? = null

    /**
     * Read from the DATA argument in onCreate. It stays null when no argument was set, and then
     * the card callback does nothing.
     */
    private var bankAccounts: PayUCustomerBankAccounts? = null

    companion object {
        var instanceCount = 0

        /**
         * Stores the account under PayUUPIBoltUiConstant.DATA, the same key that onCreate reads
         * back.
         */
        fun newInstance(account: PayUCustomerBankAccounts): BankAccountSetupSheet {
            return BankAccountSetupSheet().apply {
                arguments = Bundle().apply { putParcelable(PayUUPIBoltUiConstant.DATA, account) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let{
            bankAccounts = it.getParcelable(PayUUPIBoltUiConstant.DATA)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    /**
     * Binds the view given by the rounded-corner sheet wrapper in the same way that onViewCreated
     * binds its own view.
     */
    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        bindViews(view)
    }

    private fun bindViews(root: View) {
        val context = root.context

        // Footer branding logos
        val footerLogo: ImageView? = root.findViewById(R.id.ivFooterBankLogo)
        val footerLeftsep: TextView? = root.findViewById(R.id.tvFooterBankLogoSeparator)
        val footerBhimLogo: ImageView = root.findViewById(R.id.ivFooterBhimLogo)
        footerLogo?.visibility = View.VISIBLE
        footerLeftsep?.visibility = View.VISIBLE

        // AXIS is checked before HDFC, using either the first plugin type or the first issuing
        // bank name. If neither matches, the logo is still made visible with whatever image the
        // layout gives it.
        if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.AXIS
            || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.AXIS.pluginName) {
            footerLogo?.setImageResource(R.drawable.axis_logo)

        } else if (UpiBoltConfigHolder.config?.pluginTypes?.firstOrNull() == PluginType.HDFC
            || UpiBoltConfigHolder.config?.issuingBanks?.firstOrNull() == PluginType.HDFC.pluginName) {
            footerLogo?.setImageResource(R.drawable.hdfc_logo)

        }

        // The BHIM-branded image is used only when pluginTypes holds exactly one entry and that
        // entry is BHIM. For example, [BHIM, AXIS] or a null config both give payu_bhim_logo.
        footerBhimLogo.setImageResource(
            if (UpiBoltConfigHolder.config?.pluginTypes?.size == 1 &&
                UpiBoltConfigHolder.config?.pluginTypes?.get(0) == PluginType.BHIM
            ) R.drawable.bhim_vega_logo else R.drawable.payu_bhim_logo
        )

        // ViewModel scoped to this sheet
        val upiViewModel =
            ViewModelProvider(this, ViewModelFactory(requireActivity().application,BoltSession())).get(UpiBoltViewModel::class.java)

        // CardSetupHandler calls back with the entered card number and expiry
        formHandler= CardSetupHandler()
            // The lambda runs when the handler reports the entered card number and expiry. All the
            // work inside it happens only if bankAccounts is non-null.
            formHandler?.setup(
                root,
                context,
                this@BankAccountSetupSheet,
                sheetData?.upiBoltListener
            ) { numberInput , expiryInput -> // accept two inputs

                bankAccounts?.let { accounts ->
                    val extMap = hashMapOf<String, String>()

                    // The extra map carries the masked account number only when that number is
                    // non-null; otherwise the event is sent with an empty map.
                    accounts.bankAccounts.maskedAccnumber
                        ?.let { extMap["account"] = it }

                    // Flow type defaults to "registration"
                    val flowId = sheetData?.ctFlowType ?: "registration"
                    // Two analytics events are logged for the same confirm click, and both are
                    // tagged with flowId.
                    AnalyticsUtils.logClevertapCTAClickedEvent(
                        requireContext(), "setMPINConfirm", flowId, extMap, "setMPIN"
                    )

                    UpiBoltUtils.logAnalyticsEvent(
                        requireContext(),
                        "boltCTAClicked",
                        JSONObject().apply {
                            put("name", "setMPINConfirm")
                            put("type", flowId)
                        }.toString(),
                        AnalyticsUtils.EventType.Info,
                        AnalyticsUtils.EventSeverity.Low,
                        "setMPIN",
                        null,
                        null,
                        null,
                        null,
                        null,
                        "setMPINConfirm"
                    )



                    val upiBoltListener = sheetData?.upiBoltListener
                    // The start time and lastAction are set before setMPIN is called, on the same
                    // view model that is passed to PinSetupCallback.
                    upiViewModel.startTimeMillis = System.currentTimeMillis()
                    upiViewModel.logAnalyticsEventDefaults("boltMPINStatus", "initiated", flowType = flowId)
                    upiViewModel.lastAction = ScreenType.M_PIN_SETUP

                    // If coreInstance is null, the call is skipped after the analytics above have
                    // already been logged, and the callback is never handed over.
                    PayUUPIBoltUI.coreInstance?.setMPIN(
                    accounts.bankAccounts, numberInput, expiryInput,
                       PinSetupCallback(upiViewModel,flowId,accounts,upiBoltListener,upiViewModel.getApplication<Application>())
                    )
                }
            }

                observeFormState()

        }

    private fun observeFormState() {
        // Observes the base class viewModel, not the local upiViewModel. The observer is tied to
        // the view lifecycle, so it is dropped along with the view.
        viewModel?.sheetLiveDataView?.observe(viewLifecycleOwner, Observer { formEvent ->


            val isFormReady = formEvent.getContentIfNotHandled() ?: return@Observer
            // The event's Boolean value is never read. Any event not yet handled resets the
            // button, while an event that was already consumed returns early above.
            formHandler?.let {handler ->
                // Reset the proceed button and hide the progress bar
                handler.payButton?.setText(handler.context?.getString(R.string.proceed))
                handler.setupButton?.isClickable = true
                handler.progressBar?.visibility = View.GONE
            }
        })
    }
}
