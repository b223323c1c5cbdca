/*
 * Reports the outcome of MPIN setup for one bank account to the optional click listener, as an
 * M_PIN_SETUP_STATUS event carrying a SetMpinModel. Success logs boltMPINStatus, tells the
 * listener the PIN is set and shows a short toast through the application context. Failure logs
 * the status with the message and code, gives the listener a model with a displayable error
 * message, and only then calls handleResponseError. With a null listener, only logging, the toast
 * and error handling take place.
 */
package com.payu.upiboltui.viewmodel

import android.app.Application
import android.widget.Toast
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.R
import com.payu.upiboltui.listeners.PayUUPIBoltOnClickListener
import com.payu.upiboltui.model.ScreenType
import com.payu.upiboltui.model.SetMpinModel

internal class PinSetupCallback(
    private val viewModel: UpiBoltViewModel,
    private val flowType: String,
    private val bankAccounts: PayUCustomerBankAccounts,
    private val listener: PayUUPIBoltOnClickListener?,
    private val application: Application,
) : PayUUPIBoltCallBack {
    override fun onPayUSuccess(response: PayUUPIBoltResponse) {
        viewModel.logAnalyticsEventDefaults(
            "boltMPINStatus",
            "success",
            viewModel.startTimeMillis,
            flowType
        )
        listener?.onClick(
            ScreenType.M_PIN_SETUP_STATUS,
            SetMpinModel(account = bankAccounts, isPinSet = true, isUserCancelled = false, errorMessage = null)
        )
        Toast.makeText(
            application,
            application.getString(R.string.payu_set_pin_success_message),
            Toast.LENGTH_SHORT,
        )
            .show()
    }

    override fun onPayUFailure(response: PayUUPIBoltResponse) {
        // Response code 2 is treated as the user cancelling. It is logged as "cancelled" and also
        // sets isUserCancelled in the model. Every other code is a plain failure.
        val status =
            if (response.code == 2) "cancelled" else "failure"
        viewModel.logAnalyticsEventDefaults(
            "boltMPINStatus",
            status,
            viewModel.startTimeMillis,
            flowType,
            failureReason = response.message,
            flowFailureCode = response.code.toString()
        )
        // Missing or very short messages fall back to the generic activation error
        val message =
            if (response.message.isNullOrEmpty() || response.message?.length ?: 0 <= 4) {
                // For example, a 3-character message such as "Err", or any 4-character one, is
                // replaced by this resource text. A 5-character message is passed through
                // unchanged.
                application.getString(R.string.pay_activate_account_error_message)
            } else {
                response.message
            }
        listener?.onClick(
            ScreenType.M_PIN_SETUP_STATUS,
            SetMpinModel(
                bankAccounts,
                isPinSet = false,
                isUserCancelled = response.code == 2,
                errorMessage = message
            )
        )
        viewModel.handleResponseError(response)
    }
}
