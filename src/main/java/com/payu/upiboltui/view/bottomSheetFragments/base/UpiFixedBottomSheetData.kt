/*
 * Settings that UpiBoltBottomSheetFragment reads: pluginAction picks error codes and analytics
 * names, layoutId sets the inflated view, and ctFlowType, the only mutable field, gives the
 * analytics flow type.
 */
package com.payu.upiboltui.view.bottomSheetFragments.base

import com.payu.upiboltui.listeners.PayUUPIBoltOnClickListener
import com.payu.upiboltui.model.ScreenType

data class UpiFixedBottomSheetData(
    val pluginAction: ScreenType?,
    val upiBoltListener: PayUUPIBoltOnClickListener?,
    val data: Any?,
    val onClose: (()-> Unit)?= null,
    val showExitConfirmation: Boolean= false,
    val layoutId: Int? = null,
    val tag: String? = "",
    val isNewInstance: Boolean = false,
    var ctFlowType: String ?= null
)
