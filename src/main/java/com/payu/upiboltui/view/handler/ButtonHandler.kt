/*
 * Sets up the shared header of a bottom sheet. It picks the header background, sets the title,
 * wires the close icon to a CancelConfirmationHandler and offers calls to show, hide or disable
 * that icon. All setup runs in init, reading views by id from the given view; when a view is
 * missing, that step is skipped. The companion invoke builds one with the default flags.
 */
package com.payu.upiboltui.view.handler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.R
import com.payu.upiboltui.listeners.PayUUPIBoltOnClickListener
import com.payu.upiboltui.model.UpiBoltConfigHolder
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

class ButtonHandler(
    view: View,
    headerString: String?,
    val bottomSheet: UpiBottomSheetFragment,
    listener: PayUUPIBoltOnClickListener?,
    forceCancel: Boolean = false,
    shouldScrollToTop: Boolean = false,
    showEndDrawable: Boolean = true
) {

    /**
     * Looked up once at construction; the visibility and enable calls below act on it and do
     * nothing when the layout has no ivClose.
     */
    val closeButton: ImageView? = view.findViewById(R.id.ivClose)
    init {
        with(view.context) {
            val header: TextView? = view.findViewById(R.id.tvHeader)
            val btHeader: ConstraintLayout? = view.findViewById(R.id.btHeader)

            // The BHIM gradient is used only when BHIM is the sole plugin
            btHeader?.background = if (showEndDrawable && !shouldScrollToTop &&
                UpiBoltConfigHolder.config?.pluginTypes?.let { it.size == 1 && it[0] == PluginType.BHIM } == true) {
                // Example: pluginTypes [BHIM] with default flags gets this gradient, while two
                // plugins, a null config or shouldScrollToTop set fall to the plain background.
                AppCompatResources.getDrawable(this, R.drawable.payu_rounded_corner_bhim_gradient)
            } else {
                AppCompatResources.getDrawable(this, R.drawable.payu_rounded_corner_f9fafe)
            }

            // A null or empty header string keeps the layout's own title text.
            if (!headerString.isNullOrEmpty()) {
                header?.text = headerString
            }

            if (closeButton != null) {
                ViewClickUtils.setClickListener(CancelConfirmationHandler(this@ButtonHandler, forceCancel, listener), closeButton)
            }

            // Unless the sheet scrolls to top, every compound drawable is removed from the title.
            if (!shouldScrollToTop) {
                header?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    fun setCloseVisible(visible: Boolean) {
        // INVISIBLE rather than GONE, so the icon keeps its space and the header does not shift.
        closeButton?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    // A sheet that is not cancelable offers no close button.
    fun setCancelable(cancelable: Boolean) {
        setCloseVisible(cancelable)
    }

    // A disabled header ignores close taps until it is enabled again.
    fun setEnabled(enabled: Boolean) {
        closeButton?.isEnabled = enabled
    }

    companion object {
        /**
         * The same header set up from the argument names several sheets pass.
         */
        operator fun invoke(
            view: View,
            text: String?,
            upiBoltBottomSheetFragment: UpiBottomSheetFragment,
            upiBoltListener: PayUUPIBoltOnClickListener?
        ) = ButtonHandler(view, text, upiBoltBottomSheetFragment, upiBoltListener)
    }

}
