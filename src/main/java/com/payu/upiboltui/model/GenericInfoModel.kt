package com.payu.upiboltui.model

import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

/**
 * nextAction defaults to GENERIC_INFO; retryData is untyped, so whatever handles nextAction must
 * know its runtime type.
 */
data class GenericInfoModel(
        val title: String,
        val message: String,
        val buttonText: String,
        val isErrorImgVisible: Boolean,
        val nextAction: ScreenType = ScreenType.GENERIC_INFO,
        val retryData: Any? = null,
        val parentBs: UpiBottomSheetFragment? = null,
        val isCancelable: Boolean = true,
        val negativeBtnText: String? = null,
        val negativeBtnAction: ScreenType? = null,
        val showProgress: Boolean = false
)
