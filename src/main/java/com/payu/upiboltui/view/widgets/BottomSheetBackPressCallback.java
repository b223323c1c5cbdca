/*
 * Sends each back press to the sheet's listener in place of the default back handling, since the
 * callback is enabled from construction.
 */
package com.payu.upiboltui.view.widgets;

import androidx.activity.OnBackPressedCallback;

import com.payu.upiboltui.listeners.BottomSheetListener;

public final class BottomSheetBackPressCallback extends OnBackPressedCallback {
    public final UpiBottomSheetFragment bottomSheetWidget;

    public BottomSheetBackPressCallback(UpiBottomSheetFragment upiBottomSheetFragment) {
        super(true);
        this.bottomSheetWidget = upiBottomSheetFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        // The listener is read when back is pressed. When none is set, the press is still consumed
        // and nothing happens.
        BottomSheetListener bottomSheetListener = this.bottomSheetWidget.listener;
        if (bottomSheetListener == null) {
            return;
        }
        bottomSheetListener.handleBottomSheetBackPress();
    }
}
