/*
 * Shows a Material bottom sheet whose layout comes from layoutId and whose views are bound by a
 * BottomSheetListener: the sheet itself, one set on the field, or the host activity. While it
 * exists the activity is held in portrait with resize input mode. launchPermissionRequest stores a
 * callback and a dismiss action and marks an action pending. A permission result clears the mark,
 * and onResume runs the dismiss action only if the mark is still set.
 */
package com.payu.upiboltui.view.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.upiboltui.PermissionAwareAction
import com.payu.upiboltui.R
import com.payu.upiboltui.listeners.BottomSheetListener
import com.payu.upiboltui.utils.BottomSheetStack
import com.payu.upiboltui.utils.ViewAnimations

open class UpiBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set before showing or read from the "layoutId" argument in onCreate; null means onCreateView
     * returns no view.
     */
    @JvmField
    var layoutId: Int? = null
    @JvmField
    var listener: BottomSheetListener? = null
    @JvmField
    var tag: String? = null
    val sheetTag: String?
        get() = tag

    final override fun getTheme(): Int = R.style.PayU_BottomSheetDialogTheme

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener already set on the field wins; otherwise a host activity that implements
        // BottomSheetListener is used.
        if (listener == null && context is BottomSheetListener) {
            listener = context
        }
        // registerForActivityResult must run before the fragment reaches STARTED, and onAttach
        // comes before that.
        registerPermissionLauncher()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments exist they replace any layoutId set on the field; getInt returns 0 if the
        // key is absent.
        arguments?.let { args ->
            layoutId = args.getInt("layoutId")
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), R.style.PayU_BottomSheetDialogTheme)
        // Together with isHideable false below, neither outside taps nor a swipe down can close
        // the sheet.
        dialog.setCanceledOnTouchOutside(false)
        ViewAnimations.expandSheet(dialog)
        dialog.behavior.isHideable = false
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no layout there is no view, so onViewCreated does not run and no listener binding
        // happens.
        val id = layoutId ?: return null
        return inflater.inflate(id, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet that is its own listener binds its views in its own onViewCreated, so here it
        // only fades in; binding it through getInflatedView as well would bind it twice.
        if (listener === this) view.findViewById<ViewGroup>(R.id.btTpView)?.let { ViewAnimations.fadeIn(it) }
        else listener?.getInflatedView(view, this)
        (dialog as? ComponentDialog)?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            BottomSheetBackPressCallback(this)
        )
        // The back callback is tied to viewLifecycleOwner and goes away with the view;
        // isCancelable false stops the dialog cancelling itself.
        isCancelable = false
    }

    final override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // The listener hears the close first, then the sheet stack is told with a null tag and
        // dismissFragment false.
        listener?.handleBottomSheetClose()
        BottomSheetStack.dismissByTag(null, dismissFragment = false)
    }

    final override fun onDestroy() {
        super.onDestroy()
        // Undoes the portrait lock and resize mode set in onCreate.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
    }

    final override fun show(manager: FragmentManager, tag: String?) {
        // Records the tag before super.show so sheetTag is set by the time the fragment's
        // callbacks run.
        this.tag = tag
        super.show(manager, tag)
    }

    final override fun onStart() {
        super.onStart()
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        dialog?.window?.setDimAmount(0.9f)
    }

    final override fun onResume() {
        super.onResume()
        // Runs the pending action once and clears the flag
        if (actionPending) {
            // A permission result arrives once the fragment is started, before onResume, so it
            // clears actionPending first.
            dismissAction?.invoke()
            actionPending = false
        }
    }

    @JvmField
    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    @JvmField
    var resultCallback: ActivityResultCallback<Map<String, Boolean>>? = null
    @JvmField
    var dismissAction: (() -> Unit)? = null
    @JvmField
    var actionPending: Boolean = false

    final fun registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            ActivityResultCallback { result ->
                // A permission result cancels the pending action before forwarding the result
                actionPending = false
                resultCallback?.onActivityResult(result)
            }
        )
    }

    /**
     * Launches the runtime permission request; the result goes to callback, and
     * onPermissionDialogDismiss runs on the next resume if no result arrived before it.
     */
    fun launchPermissionRequest(
        permissions: Array<String>,
        callback: ActivityResultCallback<Map<String, Boolean>>,
        onPermissionDialogDismiss: () -> Unit
    ) {
        resultCallback = callback
        dismissAction = onPermissionDialogDismiss
        actionPending = true
        // If the launcher is null nothing launches, but actionPending stays true, so the next
        // onResume runs the dismiss action.
        permissionLauncher?.launch(permissions)
    }

}
