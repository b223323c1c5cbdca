package com.payu.upiboltui.view.bottomSheetFragments

import android.content.Context
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.UpiBoltUtils
import org.json.JSONObject

/**
 * The same CTA is logged to both analytics sinks before bank selection opens, so both events are
 * sent even with no listener. requireContext throws if the fragment is detached.
 */
class AddOtherAccountClick(
    private val context: Context,
    private val fragment: ChooseBankSheet,
) : () -> Unit {
    /**
     * Handles the "add another account" click event and triggers sheet data click event.
     */
    override fun invoke() {
        // Create a JSON object with the name of the event
        val name = JSONObject().apply {
            put("type", "repeat")
            put("name", "addOtherBankAccount")
        }
        // The name field is the JSON text itself, with type "repeat" and name
        // "addOtherBankAccount".
        val showName = name.toString()

        UpiBoltUtils.logAnalyticsEventWithDefaults(
            context,
            "boltCTAClicked",
            eventType = AnalyticsUtils.EventType.Info,
            screenName = "linkedAccounts",
            name = showName,
            section = "addOtherBankAccount"
        )
        // Log an event with the name of the clicked cta, its type and screen name where it was clicked in Clevertap
        AnalyticsUtils.logClevertapCTAClickedEvent(
            fragment.requireContext(),
            "addOtherBankAccount",
            "repeat",
            screenName = "linkedAccounts"
        )
        // Call the sheetData click event
        fragment.sheetData?.upiBoltListener?.onClick(ScreenType.BANK_SELECTION)
    }
}
