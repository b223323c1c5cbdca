/*
 * Base bottom sheet that inflates the layout given by its UpiFixedBottomSheetData, fades in the
 * btTpView group, and serves as its own listener for close, back-press and update callbacks.
 * sheetData must be set before the view is created, or no view is inflated. Close and back-press
 * check the ROOT_FRAGMENT tag and the BottomSheetStack size to tell whether this is the last
 * sheet. Only the last sheet reports a cancellation through UpiBoltUtils.notifyResult.
 */
package com.payu.upiboltui.view.bottomSheetFragments.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.R
import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.constants.payUEventScreenMap
import com.payu.upiboltui.listeners.BottomSheetListener
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.utils.CountDownTickTimer
import com.payu.upiboltui.utils.Event
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.utils.ViewAnimations
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import com.payu.upiboltui.viewmodel.UpiBoltCommonViewModel
import com.payu.upiboltui.viewmodel.ViewModelFactory
import org.json.JSONObject

open class UpiBoltBottomSheetFragment : UpiBottomSheetFragment(), BottomSheetListener {

    /**
     * When null, onCreateView returns no view, and closing falls back to error code 124 with an
     * empty flow type.
     */
    var sheetData: UpiFixedBottomSheetData? = null
    /**
     * Set by startHeaderTimer; each call replaces the reference with a new timer.
     */
    var timer: CountDownTickTimer? = null
    /**
     * Scoped to requireActivity(), so the activity and its other fragments share the same
     * instance.
     */
    var viewModel: UpiBoltCommonViewModel? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Sends the base sheet's close, back-press and update callbacks back into this class.
        this.listener = this
        viewModel = ViewModelProvider(requireActivity(),
            ViewModelFactory(requireActivity().application, null)
        )[UpiBoltCommonViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val id = sheetData?.layoutId ?: return null
        return inflater.inflate(id, container, false)
    }

    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        view.findViewById<ViewGroup>(R.id.btTpView)?.let {
            ViewAnimations.fadeIn(it)
        }
    }

    override fun handleBottomSheetClose() {
        sheetData?.onClose?.invoke()
        // Only the last sheet on the stack reports the cancellation
        if (activity?.supportFragmentManager?.findFragmentByTag(PayUUPIBoltUiConstant.ROOT_FRAGMENT) != null
            || BottomSheetStack.sheetStack.size > 1 || sheetData?.pluginAction == ScreenType.CANCEL_CONFIRMATION) return
        // For example, closing a MANAGEMENT_OPTIONS sheet reports 125, while any other screen,
        // including a null pluginAction, reports 124.
        val errorCode = if(sheetData?.pluginAction == ScreenType.MANAGEMENT_OPTIONS) 125 else 124
        // The closed CTA is logged only when the flow type, the plugin action and a
        // payUEventScreenMap entry for that action all exist.
        sheetData?.ctFlowType?.let {
            sheetData?.pluginAction?.let { screenName ->
                payUEventScreenMap[screenName]?.let { screenNameString ->
                    trackCtaClick("closed", screenNameString,  hashMapOf("screenName" to screenNameString), it)
                }
            }
        }

        val result = PayUUPIBoltResponse(
            errorCode,
            2,
            "User has cancelled transaction"
        )
        UpiBoltUtils.notifyResult(requireContext(), result, isSuccess = false,isCancelled = true, flowType = sheetData?.ctFlowType?: "")
    }

    override fun handleBottomSheetBackPress() {
        // Nested sheets close directly unless an exit confirmation is requested
        if ((activity?.supportFragmentManager?.findFragmentByTag(PayUUPIBoltUiConstant.ROOT_FRAGMENT) != null
                    || BottomSheetStack.sheetStack.size > 1) && sheetData?.showExitConfirmation != true
        ) {
            dialog?.cancel()
        } else {
            // Root or single sheets, and sheets that ask for confirmation, pass themselves to the
            // listener so it can show the CANCEL_CONFIRMATION screen.
            sheetData?.upiBoltListener?.onClick(ScreenType.CANCEL_CONFIRMATION, this)
        }
    }

    override fun handleBottomSheetUpdate() {
        // Sets a progress Event(true) on the shared view model; this does nothing before onAttach
        // has assigned viewModel.
        viewModel?.progressLiveDataView?.setValue(Event(true))
    }

    fun startHeaderTimer(header: ButtonHandler) {
        // The header stays disabled until the countdown finishes and EnableHeaderOnTimerFinish
        // turns it back on.
        header.setEnabled(false)
        timer = CountDownTickTimer(PayUUPIBoltUiConstant.PAYU_MOBILE_VERIFICATION_CLOSE_BUTTON_TIMEOUT, null, onFinished = EnableHeaderOnTimerFinish(header), 10000L).apply { start() }
    }

    fun trackCtaClick(ctaName: String, screenName: String, additionalProperties:Map<String, Any?>, ctFlowType: String) {
        UpiBoltUtils.logAnalyticsEvent(
            requireContext(), "boltCTAClicked",
            JSONObject().apply {
                // Extra properties are copied first, so the type and name keys below overwrite any
                // entries with the same names.
                additionalProperties.forEach { (key, value) -> put(key, value) }
                put("type", ctFlowType)
                put("name", ctaName)
            }.toString()
        )
        // The same CTA also goes to CleverTap along with the screen name, which the JSON event
        // leaves out.
        AnalyticsUtils.logClevertapCTAClickedEvent(requireContext(), ctaName, ctFlowType, additionalProperties, screenName)    }


    companion object {
        /**
         * Logs a CTA with "management" as both the screen name and the flow type, and no extra
         * properties.
         */
        fun trackManagementEvent(fragment: UpiBoltBottomSheetFragment, ctaName: String) {
            fragment.trackCtaClick(
                ctaName = ctaName, screenName = "management", hashMapOf<String, Any?>(),
                ctFlowType = "management"
            )
        }
    }
}
