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
{
    /**
     * For named-argument calls: primaryButton is the button text, and isError (set
     * on the error sheets) shows the error image.
     */
    constructor(title: String, message: String, isError: Boolean, primaryButton: String) :
            this(title = title, message = message, buttonText = primaryButton, isErrorImgVisible = isError)

    /**
     * For named-argument calls: content is the message, primaryButtonText the button text,
     * infoType shows the error image, action/actionData are the button's next action and its data;
     * on the cancel confirmation parentSheet is the sheet it refers back to
     * and negativeButtonText the negative button's text.
     */
    constructor(
        title: String,
        content: String,
        primaryButtonText: String,
        infoType: Boolean,
        action: ScreenType = ScreenType.GENERIC_INFO,
        actionData: Any? = null,
        parentSheet: UpiBottomSheetFragment? = null,
        negativeButtonText: String? = null
    ) : this(
        title = title, message = content, buttonText = primaryButtonText, isErrorImgVisible = infoType, nextAction = action,
        retryData = actionData, parentBs = parentSheet, negativeBtnText = negativeButtonText
    )

    /**
     * For named-argument calls: isError shows the error image, lastScreen is the button's next
     * action and specificError travels as its data.
     */
    constructor(title: String, message: String, buttonText: String, isError: Boolean, specificError: Boolean? = null, lastScreen: ScreenType = ScreenType.GENERIC_INFO) :
            this(title = title, message = message, buttonText = buttonText, isErrorImgVisible = isError, nextAction = lastScreen, retryData = specificError)
}
