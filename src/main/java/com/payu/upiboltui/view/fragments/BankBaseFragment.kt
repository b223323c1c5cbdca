/*
 * Base fragment for the UPI bank screens: it ties each screen to an activity-scoped view model,
 * adjusts the host window while the screen exists, and routes actions from its bottom sheets back
 * through onClick. onCreate locks portrait, resizes for the keyboard and hides the action bar, and
 * onDestroy sets fixed defaults back. onViewCreated themes the header, registers the back
 * callback, logs the sheet-open event and builds the progress dialog, so showProgress and
 * hideProgress work only after it. Subclasses fill in the empty hooks that onClick and
 * handleBackPress call.
 */
package com.payu.upiboltui.view.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.utils.AnalyticsUtils
import com.payu.upiboltui.R
import com.payu.upiboltui.listeners.PayUUPIBoltOnClickListener
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.utils.UpiBoltUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiFixedBottomSheetData
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import com.payu.upiboltui.viewmodel.UpiBoltCommonViewModel
import com.payu.upiboltui.viewmodel.ViewModelFactory
import org.json.JSONObject

/**
 * Acts as its own PayUUPIBoltOnClickListener, so sheets opened through showBottomSheet report
 * their actions to this fragment's onClick.
 */
open class BankBaseFragment : Fragment(), PayUUPIBoltOnClickListener {
    internal var screenName: String? = null
    internal var viewModel: UpiBoltCommonViewModel? = null
    /**
     * Assigned at the end of onViewCreated; calling showProgress or hideProgress earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var progressDialog: AlertDialog

    companion object {
        @JvmField
        var sheetCounter = 0

        /**
         * The argument is not read: it makes the same dismissByTag(null, true) call that onClick
         * uses for the dismiss-only actions.
         */
        @JvmStatic
        fun clearBottomSheets(baseFragment: BankBaseFragment) = BottomSheetStack.dismissByTag(null, true)

    }

    /**
     * Final, so every subclass gets the shared view model; a new ViewModelFactory is passed on
     * each attach, but the provider uses it only when the activity holds no instance yet.
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to the activity, so this fragment and its sheets share one UpiBoltCommonViewModel.
        // It is null until onAttach runs.
        viewModel =
            ViewModelProvider(
                requireActivity(), ViewModelFactory(requireActivity().application, null)
            )[UpiBoltCommonViewModel::class.java]
    }

    /**
     * Final and paired with onDestroy: the portrait lock, keyboard resize and hidden action bar
     * set here are undone there; with no activity, nothing is changed.
     */
    @CallSuper
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            (this as? AppCompatActivity)?.supportActionBar?.hide()
        }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A lookup may find nothing in a given layout; the safe calls below then leave that view
        // untouched.
        val rootLayout = view.findViewById<ConstraintLayout?>(R.id.root_layout)
        val backBtn = view.findViewById<ImageView>(R.id.ivBackIcon)
        val header = view.findViewById<TextView>(R.id.tvHeader)
        // A BHIM-only setup uses the BHIM theme
        rootLayout?.background =
            AppCompatResources.getDrawable(
                view.context,
                if (UpiBoltConfigHolder.config?.pluginTypes?.let { it.size == 1 && it[0] == PluginType.BHIM } == true)
                    R.drawable.payu_fs_bg_bhim_gradient
                else R.drawable.payu_background_black_white,
            )
        // Same check as the background: pluginTypes of exactly [BHIM] gives black icons on the
        // BHIM gradient, while [BHIM, another type], an empty list or no config gives white icons.
        val iconColor =
            if (UpiBoltConfigHolder.config?.pluginTypes?.let { it.size == 1 && it[0] == PluginType.BHIM } == true)
                R.color.payu_color_000000
            else R.color.payu_color_FFFFFF
        backBtn?.setColorFilter(
            ContextCompat.getColor(view.context, iconColor), PorterDuff.Mode.MULTIPLY
        )
        header?.setTextColor(ContextCompat.getColor(view.context, iconColor))

        // Bound to viewLifecycleOwner, so the callback is removed when this view is destroyed and
        // added again on the next onViewCreated.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, FragmentBackPressCallback(this)
        )
        // Copied to a local so the null check smart-casts; the mutable property itself could not
        // be.
        val screenName = this.screenName
        if (screenName != null) {
            val customProperties: HashMap<String, String> = hashMapOf("screenName" to screenName)
            // The manage-accounts screen always reports the management flow; every other screen
            // uses the flow type from the shared config holder.
            val flowType =
                if (screenName == "manageAccounts") "management"
                else UpiBoltConfigHolder.flowType
            AnalyticsUtils.setCTLogsForUPIWithData(
                requireContext(),
                "boltSheetOpened",
                customProperties,
                flowType,
            )

            // Log event to common analytics
            val payload =
                JSONObject().apply {
                    // This payload carries only the flow type; the screen name goes in as a
                    // separate argument.
                    put(
                        "type",
                        if (screenName == "manageAccounts") "management"
                        else UpiBoltConfigHolder.flowType,
                    )
                }

            UpiBoltUtils.logAnalyticsEventWithDefaults(
                context = requireContext(),
                event = "boltSheetOpened",
                payload = payload.toString(),
                AnalyticsUtils.EventType.Info,
                screenName = screenName,
            )
        }
        // The transparent window background leaves only the progress layout visible.
        progressDialog = AlertDialog.Builder(context).setView(R.layout.layout_progress_dialog).create()
        progressDialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    fun showProgress() = progressDialog.show()

    fun hideProgress() = progressDialog.cancel()

    /**
     * A null actionId and any type not matched below fall through to the empty else branch.
     */
    override fun onClick(actionId: ScreenType?, data: Any?) {

        when (actionId) {
            ScreenType.SHOW_ERROR -> {
                // Sends a fixed response with isBackPress false, unlike the cancel path below,
                // which passes true.
                finishWithResponse(
                    PayUUPIBoltResponse(
                        124,
                        108,
                        "Device binding not exists",
                    ),
                    false,
                )
            }

            // data must be a non-null UpiBottomSheetFragment; anything else throws
            // ClassCastException.
            ScreenType.SHOW_SHEET -> onBottomSheetShown(data as UpiBottomSheetFragment)

            ScreenType.DISMISS_SHEETS -> {
                // Order: the subclass's cancel hook runs first, then the close event is logged,
                // then the response is sent with isBackPress true.
                onCancelled()
                val code = if (this is UpiSetupFragment) 124 else 125
                val screenName = this.screenName
                // Without a screen name no close event is logged, but the response is still sent.
                if (screenName != null) {
                    val customProperties: HashMap<String, String> = hashMapOf("screenName" to screenName)
                    AnalyticsUtils.logClevertapCTAClickedEvent(
                        requireContext(),
                        "closed",
                        if (screenName == "manageAccounts") "management"
                        else UpiBoltConfigHolder.flowType,
                        customProperties,
                        screenName,
                    )

                    // Log event to common analytics
                    val payload =
                        JSONObject().apply {
                            put("screenName", screenName)
                            put(
                                "type",
                                if (screenName == "manageAccounts") "management"
                                else UpiBoltConfigHolder.flowType,
                            )
                            put("name", "closed")
                        }

                    UpiBoltUtils.logAnalyticsEventWithDefaults(
                        context = requireContext(),
                        event = "boltCTAClicked",
                        payload = payload.toString(),
                        screenName = screenName,
                        name = "closed",
                    )
                }
                finishWithResponse(
                    PayUUPIBoltResponse(
                        code,
                        2,
                        "User has cancelled transaction",
                    ),
                    true,
                )
            }

            ScreenType.GENERIC_INFO, ScreenType.NETWORK_ERROR,
            ScreenType.DISMISS_ERROR,
            ScreenType.DISMISS_SDK_AUTH -> {
                // Each of these only closes the top sheet; no response is sent.
                BottomSheetStack.dismissByTag(null, true)
            }

            else -> {}
        }
    }

    /**
     * Empty by default, so a subclass that does not override it sends no response from SHOW_ERROR
     * or DISMISS_SHEETS.
     */
    internal open fun finishWithResponse(response: PayUUPIBoltResponse, isBackPress: Boolean) {}


    /**
     * Empty by default; runs before the close analytics and the response in DISMISS_SHEETS.
     */
    internal open fun onCancelled() {}

    /**
     * A screen that does not override this treats a back press as a cancel, reported the way
     * DISMISS_SHEETS reports it.
     */
    internal open fun onBottomSheetShown(bottomSheetFragment: UpiBottomSheetFragment?) {
        // No loop: the DISMISS_SHEETS branch never calls onBottomSheetShown, and the
        // bottomSheetFragment argument is not read here.
        onClick(ScreenType.DISMISS_SHEETS, null)
    }

    /**
     * Called for every back press on the screen (FragmentBackPressCallback passes null). A screen
     * the host opened directly (isSheetShowing) has no menu to go back to, so the press ends the
     * flow as DISMISS_SHEETS does; the screens' back hooks only remove them in that case.
     */
    fun handleBackPress(bottomSheet: UpiBottomSheetFragment?) =
        if (viewModel?.isSheetShowing == true) onClick(ScreenType.DISMISS_SHEETS, null) else onBottomSheetShown(bottomSheet)

    /**
     * Clears the setup state before the bank list is loaded again; only the setup screen has any.
     */
    internal open fun resetUpiSetup() {}

    /**
     * Wraps the sheet info with this fragment as listener, so the sheet's actions come back
     * through onClick.
     */
    internal fun showBottomSheet(bottomSheetInfo: PayUBottomSheetInfo) {
        val data =
            UpiFixedBottomSheetData(
                pluginAction = bottomSheetInfo.pluginAction,
                upiBoltListener = this,
                data = bottomSheetInfo.data,
                onClose = bottomSheetInfo.onUserCancel,
                showExitConfirmation = bottomSheetInfo.showExitConfirmation,
                layoutId = bottomSheetInfo.layout,
                tag = bottomSheetInfo.tag,
                isNewInstance = bottomSheetInfo.isNewInstance,
                ctFlowType = bottomSheetInfo.ctFlowType,
            )
        // Returns without showing anything before onAttach has set viewModel, or when the fragment
        // has no activity.
        val bottomSheet = viewModel?.createBottomSheet(data) ?: return
        val activity = activity ?: return
        // A missing tag becomes an empty string for both show paths.
        val tag = bottomSheetInfo.tag ?: ""
        if (bottomSheetInfo.isNewInstance) {
            // A new instance is shown directly and tracked on the sheet stack
            bottomSheet.show(activity.supportFragmentManager, tag)
            BottomSheetStack.sheetStack.push(bottomSheet)
        } else {
            // Otherwise showing and stacking are left to BottomSheetStack.show.
            BottomSheetStack.show(activity, bottomSheet, tag)
        }
    }

    @CallSuper
    final override fun onDestroy() {
        super.onDestroy()
        activity?.apply {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
            (this as? AppCompatActivity)?.supportActionBar?.show()
        }
    }

    // Utility function to log CT
    internal fun logCtaClick(
        name: String,
        screenName: String,
        customProperties: Map<String, Any?>,
        flow: String,
    ) {
        // Log event to common analytics
        val payload =
            JSONObject().apply {
                // Custom properties go in first, so a "type" or "name" key in them is overwritten:
                // {"type":"x","account":"XX12"} with flow "management" yields type "management". A
                // null value removes its key, as JSONObject.put does for null.
                customProperties.forEach { put(it.key, it.value) }
                put("type", flow)
                put("name", name)
            }

        // The same click goes to two sinks: the common analytics event with the JSON payload, then
        // the CT event with the raw map.
        UpiBoltUtils.logAnalyticsEventWithDefaults(
            context = requireContext(),
            event = "boltCTAClicked",
            payload = payload.toString(),
            screenName = screenName,
            name = name,
        )

        // Log CT event
        AnalyticsUtils.logClevertapCTAClickedEvent(
            requireContext(),
            name,
            flow,
            customProperties,
            screenName,
        )
    }
}
