/*
 * Handles a tap on a linked bank account row, choosing an action from the account's VPA and its
 * mbeba flag. An account without a VPA is selected on the view model for UPI ID setup, and its row
 * holder is stored on the fragment. An account with a VPA and mbeba "N" opens the MPIN setup
 * bottom sheet when the network is available. Whichever event name was chosen is then logged
 * through both analytics calls at the end.
 */
package com.payu.upiboltui.view.fragments

import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.R
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.NetworkUtils
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.view.adapters.BankViewHolder
import org.json.JSONObject

class ManageAccountClickHandler(
    private val fragment: LinkedUpiAccountsFragment
) : (PayUCustomerBankAccounts, BankViewHolder) -> Unit {
    override fun invoke(account: PayUCustomerBankAccounts, holder: BankViewHolder) {
        // Stays null for an account that has a VPA and any mbeba value other than "N", so that tap
        // does nothing and logs nothing.
        var eventName: String? = null
        val vpaIsNullOrEmpty = account.bankAccounts.vpa.isNullOrEmpty()
        if (!vpaIsNullOrEmpty) {
            // An account with a VPA but without a set MPIN is sent to MPIN setup
            if (account.bankAccounts.mbeba == "N") {
                eventName = "setMPIN"
                UpiBoltUtils.logAnalyticsEvent(fragment.requireContext(), "boltCTAClicked", eventName,
                    AnalyticsUtils.EventType.Info)
                with(fragment.manageAccountViewModel) {
                    // When offline, no bottom sheet event is posted and showNetworkError runs
                    // instead, but the setMPIN analytics below still fire because eventName is
                    // already set.
                    if (NetworkUtils.isNetworkAvailable(getApplication<android.app.Application>()))
                        screenEvents.value =
                            Event(
                                PayUBottomSheetInfo(
                                    data = account, layout = R.layout.fragment_mpin_setup_btsheet,
                                    pluginAction = ScreenType.M_PIN_SETUP, tag = "M_PIN_SETUP",
                                    ctFlowType = "management"
                                )
                            )
                    else {
                        showNetworkError()
                    }
                }
            }
        } else {
            eventName = "setupUPIID"
            fragment.bankViewHolder = holder
            fragment.manageAccountViewModel.apply {
                selectAccount(account)
            }
        }
        if (eventName != null) {
            // Both logs below carry only the masked account number under the "account" key, along
            // with the event name and the "management" flow type.
            val info = HashMap<String, String>()
            info["account"] = account.bankAccounts.maskedAccnumber
            AnalyticsUtils.logClevertapCTAClickedEvent(
                fragment.requireContext(), eventName,
                "management", info, fragment.screenName
            )
            // The same fields are sent as a JSON string with the boltCTAClicked event.
            val jsonObject = JSONObject()
            jsonObject.put("name", eventName)
            jsonObject.put("account", account.bankAccounts.maskedAccnumber)
            jsonObject.put("type", "management")
            UpiBoltUtils.logAnalyticsEventWithDefaults(
                fragment.requireContext(), "boltCTAClicked", jsonObject.toString(),
                screenName = fragment.screenName, name = eventName
            )
        }
    }
}
