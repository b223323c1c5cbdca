package com.payu.upiboltui.view.bottomSheetFragments

import android.view.View

class BalanceClearClick(private val owner: UpiFixedBottomSheet) : () -> Unit {
    /**
     * Handles the click event, shows progress, and triggers sheet data click event.
     */
    override fun invoke() {
        // Show progress for the action button
        if (owner.config?.showProgress == true) {
            // Clearing the title and making it unclickable keeps the button from being tapped
            // again while the progress bar shows.
            owner.actionButtonText?.text = ""
            owner.actionButtonText?.isClickable = false
            owner.progressBar?.visibility = View.VISIBLE
        }
        // Call the sheetData click event
        owner.sheetData?.upiBoltListener?.onClick(owner.config?.nextAction, owner.config?.retryData)
    }
}
