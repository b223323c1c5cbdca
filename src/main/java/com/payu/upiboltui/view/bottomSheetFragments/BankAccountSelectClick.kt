package com.payu.upiboltui.view.bottomSheetFragments

import android.widget.TextView
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.model.LinkedAccountsUIModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.UpiBoltUtils
import org.json.JSONObject

/**
 * The checks run in order: a missing VPA comes first, then mbeba "N", then pay. An account with no
 * VPA always goes to UPDATE_VPA, whatever its mbeba. Only the pay path makes the view unclickable.
 */
class BankAccountSelectClick(
    private val fragment: ChooseBankSheet,
    private val view: TextView?
) : (LinkedAccountsUIModel) -> Unit {
    /**
     * Handles the click event on a bank account and triggers the appropriate action based on the account details.
     *
     * @param bankAccount The [com.payu.upiboltui.model.LinkedAccountsUIModel] object containing the bank account information.
     */
    override fun invoke(bankAccount: LinkedAccountsUIModel) {
        // Set the selected account in the fragment
        fragment.selectedAccount = bankAccount

        // Determine the action based on the account's VPA and MBEBA status
        val action: String = when {
            // Check if the account has no VPA
            bankAccount.account.bankAccounts.vpa.isNullOrEmpty() -> {
                // If no VPA, trigger an update VPA action
                fragment.sheetData?.upiBoltListener?.onClick(ScreenType.UPDATE_VPA, bankAccount.account)
                "setupUPIID"
            }
            // Check if the account's MBEBA status is "N"
            bankAccount.account.bankAccounts.mbeba.equals("N") -> {
                // If MBEBA is "N", trigger an M-PIN setup action
                fragment.sheetData?.upiBoltListener?.onClick(
                    ScreenType.M_PIN_SETUP,
                    bankAccount.account
                )
                "setMPIN"
            }
            else -> {
                // If the VPA is set and MBEBA is not "N", trigger a payment action
                view?.isClickable = false
                // A null mbeba is not equal to "N", so such an account reaches this branch.
                fragment.sheetData?.upiBoltListener?.onClick(ScreenType.PAY, bankAccount.account)
                "pay"
            }
        }

        // The map stays empty when there is no masked account number, so the Clevertap event then
        // carries no account.
        val accountMap: MutableMap<String, String> = HashMap()
        bankAccount.account.bankAccounts.maskedAccnumber?.let { accountMap["account"] = it }

        // Log the CTA click event to Clevertap
        AnalyticsUtils.logClevertapCTAClickedEvent(
            fragment.requireContext(),
            action,
            "repeat",
            accountMap,
            "linkedAccounts"
        )

        // Construct a JSON object with the action details
        val name = JSONObject().apply {
            put("name", action)
            // JSONObject.put with a null value removes the key, so "account" is left out when
            // maskedAccnumber is null.
            put("account", bankAccount.account.bankAccounts.maskedAccnumber)
            put("type", "repeat")
        }

        // Convert the JSONObject to a string
        val showName = name.toString()

        // Log the CTA click event to the analytics system
        UpiBoltUtils.logAnalyticsEventWithDefaults(
            fragment.requireContext(),
            "boltCTAClicked",
            name = showName,
            screenName = "linkedAccounts",
            section = action
        )
    }
}
