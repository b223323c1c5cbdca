/*
 * Zero-argument function object that stops the view model's shared timeout timer when invoked.
 */
package com.payu.upiboltui.viewmodel

class CancelTimerAction(private val viewModel: UpiBoltBaseViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.timeoutTimer.cancel()
    }
}
