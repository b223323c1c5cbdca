// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.listeners

import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

interface PayUUPIBoltCallBack {
    fun onPayUSuccess(response: PayUUPIBoltResponse)
    fun onPayUFailure(response: PayUUPIBoltResponse)
}

interface ApiRetryCallback {
    fun retry(shouldRetry: Boolean)
}

interface ApiFailedCallback {
    fun onApiFailed(response: PayUUPIBoltResponse, retryCallback: ApiRetryCallback, retryCount: Int)
}

interface OTPVerificationInterface {
    fun onOTPListenerStarted()
    fun onTimeElapsed()
    fun onOTPReceived()
}

/** Handed in by the host app; the core passes it through. */
interface PayUHashGenerationListener
