/*
 * Decides, after an API call fails, whether to retry it. Once three attempts are counted it
 * declines. Otherwise it retries only for the two response values checked below.
 */
package com.payu.upiboltui

import android.content.Context
import android.widget.Toast
import com.payu.commonmodelssdk.listeners.ApiFailedCallback
import com.payu.commonmodelssdk.listeners.ApiRetryCallback
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

class PayUUPIRetryHandler(private val context: Context) : ApiFailedCallback {

    override fun onApiFailed(response: PayUUPIBoltResponse, retryCallback: ApiRetryCallback, retryCount: Int) {
        val message = when {
            // Checked first, so at three or more attempts a matching code or response type no
            // longer earns a retry.
            retryCount >= 3 -> {
                retryCallback.retry(false)
                return
            }

            // A null message means the retry happens with no toast shown.
            response.code == 63 -> null

            response.responseType == 103 -> context.getString(R.string.payment_retry_msg)

            else -> return
        }
        if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        retryCallback.retry(true)
    }
}
