/*
 * Runs when the header close icon is tapped: it either hands CANCEL_CONFIRMATION and this sheet to
 * the listener, or cancels only this sheet's dialog.
 */
package com.payu.upiboltui.view.handler

import com.payu.upiboltui.constants.PayUUPIBoltUiConstant
import com.payu.upiboltui.listeners.PayUUPIBoltOnClickListener
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.utils.BottomSheetStack

class CancelConfirmationHandler(private val buttonHandler: ButtonHandler, private val forceCancel: Boolean, private val listener: PayUUPIBoltOnClickListener?) : () -> Unit {
    override fun invoke() {
        with(buttonHandler.bottomSheet) {
            // Closing the last sheet asks for cancel confirmation; otherwise only this sheet is dismissed
            if (activity?.supportFragmentManager?.findFragmentByTag(PayUUPIBoltUiConstant.ROOT_FRAGMENT) == null
                && BottomSheetStack.sheetStack.size <= 1 || forceCancel) {
                // Reached when forceCancel is set, or when no ROOT_FRAGMENT is found and the stack
                // holds at most one sheet, since && binds before ||. With a null listener the tap
                // does nothing.
                this@CancelConfirmationHandler.listener?.onClick(ScreenType.CANCEL_CONFIRMATION, this)
            } else {
                // With no dialog this does nothing.
                dialog?.cancel()
            }
        }
    }
}
