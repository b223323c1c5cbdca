package com.payu.upiboltui.viewmodel

import android.app.Application
import com.payu.commonmodelssdk.listeners.OTPVerificationInterface
import com.payu.upiboltui.R
import com.payu.upiboltui.utils.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Listener for OTP verification events.
 * Manages the timeout timer and posts status updates for the UI.
 */
class OtpListener(private val viewModel: UpiBoltBaseViewModel, private val application: Application) : OTPVerificationInterface {

    /**
     * The timer is cancelled so the wait for the OTP cannot end the transaction. onOTPReceived
     * restarts it.
     */
    override fun onOTPListenerStarted() {
        // Cancel the transaction timeout timer while waiting for the OTP
        viewModel.timeoutTimer.cancel()
        // Switches to the main dispatcher before writing the event, even though the launch is in
        // ioScope.
        viewModel.ioScope.launch(Dispatchers.Main.immediate) {
            viewModel.statusEvents.value = Event(application.getString(R.string.waiting_for_otp))
        }
    }

    override fun onTimeElapsed() {
        viewModel.ioScope.launch(Dispatchers.Main.immediate) {
            // The true value is a one-shot signal for the snackbar.
            viewModel.snackbarEvents.value = Event(true)
        }
    }

    override fun onOTPReceived() {
        // Restart the transaction timeout timer, as OTP is received
        viewModel.timeoutTimer.start()
        viewModel.ioScope.launch(Dispatchers.Main.immediate) {
            viewModel.statusEvents.value = Event(application.getString(R.string.verifying_otp))
        }
    }
}
