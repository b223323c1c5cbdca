/*
 * Shows a yes/no bottom sheet that asks the user to confirm cancelling a transaction. The title,
 * message, button labels and cancelable flag come from the GenericInfoModel passed to newInstance.
 * setupViews binds these and is called from both onViewCreated and getInflatedView. "Yes" logs the
 * click, closes this sheet and every sheet in BottomSheetStack, then reports
 * CANCEL_CONFIRMATION_DONE to the listener; "No" logs the click and closes only this sheet.
 */
package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.R
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.setClickListener
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import org.json.JSONObject

/**
 * Fragment displayed when user clicks cancel button
 * Asks confirmation from the user to cancel the transaction
 */

internal class CancelConfirmationFragment: UpiBoltBottomSheetFragment(){

    /**
     * Set by newInstance before the view is built. If it is null, the labels and message are set
     * to null text and the sheet is made non-cancelable, because null == true is false.
     */
    var content: GenericInfoModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        setupViews(view)
    }

    private fun setupViews(view: View) {
        val btnYes = view.findViewById<TextView>(R.id.btnOk)
        val btnNo = view.findViewById<TextView>(R.id.btnCancel)
        val tvMessage = view.findViewById<TextView>(R.id.textView2)
        // The ButtonHandler is not stored; it only receives the title and listener, and its
        // cancelable flag is set from the model.
        ButtonHandler(view, content?.title, this@CancelConfirmationFragment, sheetData?.upiBoltListener).also {
            it.setCancelable(content?.isCancelable == true)
        }
        btnYes.text = content?.buttonText
        btnNo.text = content?.negativeBtnText
        tvMessage.text = content?.message

        setClickListener({
                         // Clicks are tracked only when ctFlowType is non-null. txnInitiated is
                         // "yes" only when the sheet that opened this one is a
                         // VerifyingPaymentSheetFragment.
                         sheetData?.ctFlowType?.let {
                             trackCancelClick(
                                 it,
                                 "yes",
                                 content?.parentBs is VerifyingPaymentSheetFragment
                             )
                         }

            // This sheet closes first, then each stacked sheet, and only then is the listener told
            // that cancelling is done.
            dialog?.cancel()
            BottomSheetStack.sheetStack.forEach { sheet ->
                sheet.dialog?.cancel()
            }
            sheetData?.upiBoltListener?.onClick(ScreenType.CANCEL_CONFIRMATION_DONE)
        }, btnYes)
        setClickListener({
                        sheetData?.ctFlowType?.let {
                             trackCancelClick(
                                 it,
                                 "no",
                                 content?.parentBs is VerifyingPaymentSheetFragment
                             )
                         }
            // "No" does not notify the listener; it only dismisses this confirmation.
            dialog?.cancel()
        }, btnNo)
    }

    companion object {
        var instanceCount = 0

        fun newInstance(content: GenericInfoModel): CancelConfirmationFragment {
            return CancelConfirmationFragment().apply { this.content = content }
        }
        /**
         * Sends the same click to two analytics sinks. requireContext throws if the fragment is
         * detached. For example, type "upi", name "yes" and isTxnInitiated true log
         * {"type":"upi","name":"yes","screenName":"cancelConfirmation","txnInitiated":"yes"}.
         */
        private fun CancelConfirmationFragment.trackCancelClick(type: String, name: String, isTxnInitiated: Boolean) {
            val screenName = "cancelConfirmation"
            val txnInitiated = if(isTxnInitiated) "yes" else "no"
            AnalyticsUtils.logClevertapCTAClickedEvent(context = requireContext(), ctaName = name, flowType = type, data = hashMapOf(
                "screenName" to screenName,
                "txnInitiated" to txnInitiated)
            )
            UpiBoltUtils.logAnalyticsEvent(requireContext(), eventKey = "boltCTAClicked", eventData = JSONObject().apply {
                put("type", type)
                put("name", name)
                put("screenName", screenName)
                put("txnInitiated", txnInitiated)
            }.toString())
        }
    }
}
