package com.payu.upiboltui.view.bottomSheetFragments

/**
 * Sends negativeBtnAction with the same retryData that the main button sends.
 */
class PrimaryActionClick(private val owner: UpiFixedBottomSheet) : () -> Unit {
    /**
     * Handles the click event and triggers sheet data click event.
     */
    override fun invoke() {
        // Call the sheetData click event
        owner.sheetData?.upiBoltListener?.onClick(owner.config?.negativeBtnAction, owner.config?.retryData)
    }
}
