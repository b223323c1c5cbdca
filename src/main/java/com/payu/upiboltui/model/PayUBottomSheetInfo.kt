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
{
    /**
     * For named-argument calls that give the action as screenType and the tag as message. A sheet
     * that is not cancelable asks for exit confirmation on a back press instead of closing.
     */
    constructor(layout: Int, message: String, screenType: ScreenType, data: Any? = null, cancelable: Boolean = true) :
            this(layout, screenType, message, data, showExitConfirmation = !cancelable)

    /**
     * For named-argument calls that give the layout as layoutRes and the tag as uniqueId;
     * isCancellable works as cancelable above.
     */
    constructor(screenType: ScreenType, layoutRes: Int, uniqueId: String, data: Any? = null, isCancellable: Boolean = true) :
            this(layoutRes, screenType, uniqueId, data, showExitConfirmation = !isCancellable)

    /**
     * For named-argument calls that give the layout as layoutRes, the tag as uniqueId and the flow
     * type as source; isCancellable works as cancelable above.
     */
    constructor(layoutRes: Int, screenType: ScreenType, uniqueId: String, data: Any?, isCancellable: Boolean, source: String?) :
            this(layoutRes, screenType, uniqueId, data, showExitConfirmation = !isCancellable, ctFlowType = source)

    /**
     * For named-argument calls that give the layout as layoutResId, the tag as screenName, the data
     * as screenData and the flow type as flowType; isCancelable works as cancelable above.
     */
    constructor(
        layoutResId: Int,
        screenType: ScreenType,
        screenName: String,
        screenData: Any?,
        onUserCancel: (() -> Unit)? = null,
        isCancelable: Boolean,
        flowType: String? = null
    ) : this(layoutResId, screenType, screenName, screenData, onUserCancel, !isCancelable, ctFlowType = flowType)

    /**
     * For named-argument calls that give the layout as layoutResId, the data as infoObject and the
     * flow type as flowType.
     */
    constructor(layoutResId: Int, screenType: ScreenType, infoObject: Any?, tag: String, flowType: String? = null) :
            this(layoutResId, screenType, tag, infoObject, ctFlowType = flowType)

    /**
     * For named-argument calls that give the layout as layoutId and the flow type as dataType;
     * isCancelable works as cancelable above. The sheets have no close icon, so showCloseIcon has
     * no effect.
     */
    constructor(layoutId: Int, screenType: ScreenType, tag: String, isCancelable: Boolean, showCloseIcon: Boolean, dataType: String?) :
            this(layoutId, screenType, tag, showExitConfirmation = !isCancelable, ctFlowType = dataType)

    /**
     * For named-argument calls of the management screens: the layout as resLayoutId, the action as
     * type, the tag as infoType, the data as callback and the flow type as pageName. A draggable
     * sheet is simply closed on a back press; one that is not asks for exit confirmation.
     */
    constructor(type: ScreenType, infoType: String, resLayoutId: Int, callback: Any?, shouldDraggable: Boolean = true, pageName: String? = null) :
            this(resLayoutId, type, infoType, callback, showExitConfirmation = !shouldDraggable, ctFlowType = pageName)
}
