/*
 * Defines callbacks through which a bottom sheet host reacts to close, back press and update
 * events, and receives the inflated view together with its fragment.
 */
package com.payu.upiboltui.listeners

import android.view.View
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

interface BottomSheetListener {
    fun handleBottomSheetClose()
    fun handleBottomSheetBackPress()
    fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment)
    fun handleBottomSheetUpdate()
}
