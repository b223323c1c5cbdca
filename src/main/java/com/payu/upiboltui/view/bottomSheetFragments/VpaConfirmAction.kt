/*
 * Confirms the UPI id chosen in VpaSetupFragment: invoked with the VPA, it logs the confirm click
 * twice, writes the VPA into the owner's account detail and sends that account to the sheet
 * listener. Nothing happens if the owner has no account detail.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.UpiBoltUtils
import org.json.JSONObject

/**
 * Confirms the UPI id chosen in VpaSetupFragment and passes the updated account on.
 */
class VpaConfirmAction(
    private val owner: VpaSetupFragment
): (String) -> Unit {
    override fun invoke(vpa: String) {
        val accountDetail = owner.accountDetail?: return
        val context = owner.requireContext()
        // Creating JSONObject fields
        val jsonObject = JSONObject().apply {
            put("name", "setupUPIIDConfirm")
            put("vpa", vpa)
            // Falls back to registration when sheetData or ctFlowType is null, the same as in the
            // CleverTap event.
            put("type", owner.sheetData?.ctFlowType ?: "registration")
        }

        // Log analytics event
        UpiBoltUtils.logAnalyticsEvent(
            context = context,
            eventKey = "boltCTAClicked",
            eventData = jsonObject.toString()
        )
        val data = HashMap<String, String>().apply {
            put("vpa", vpa)
        }
            AnalyticsUtils.logClevertapCTAClickedEvent(
                context = owner.requireContext(),
                ctaName = "setupUPIIDConfirm",
                screenName = "setupUPIID",
                flowType = owner.sheetData?.ctFlowType ?: "registration",
                data = data
            )


        // Sets the VPA on the owner's own accountDetail object, so the owner sees the new VPA too.
        accountDetail.vpa = vpa

        owner.sheetData?.upiBoltListener?.onClick(
            ScreenType.UPDATE_VPA_CONFIRM,
            accountDetail
        )
    }
}
