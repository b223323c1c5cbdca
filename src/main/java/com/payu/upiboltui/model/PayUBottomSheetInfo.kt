package com.payu.upiboltui.model

/**
 * data is untyped; the receiving screen for pluginAction must know its runtime type.
 */
data class PayUBottomSheetInfo(
        val layout: Int,
        val pluginAction: ScreenType,
        val tag: String,
        val data: Any? = null,
        val onUserCancel: (() -> Unit)? = null,
        val showExitConfirmation: Boolean = false,
        val isNewInstance: Boolean = false,
        val ctFlowType: String? = null
)
