/*
 * Timer-finish callback that re-enables the given header button when it is invoked.
 */
package com.payu.upiboltui.view.bottomSheetFragments.base

import com.payu.upiboltui.view.handler.ButtonHandler

class EnableHeaderOnTimerFinish(val header: ButtonHandler) : () -> Unit {
    override fun invoke() {
        header.setEnabled(true)
    }
}
