// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.upibolt.parser

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse

/** Turns the map a hybrid (JS/Flutter-style) host sends into typed params. */
object HybridParamParser {

    /**
     * Keys: "amount", "txnId", "productInfo" (mandatory) and "isCCTxnEnabled" (optional). Returns
     * null when a mandatory key is missing; [callback], when given, then gets the failure
     * (response type 103, code 1).
     */
    @JvmStatic
    fun getPaymentParams(map: Map<String, Any?>, callback: PayUUPIBoltCallBack?): PayUUPIBoltPaymentParams? =
        try {
            PayUUPIBoltPaymentParams(
                amount = returnNullErrorOrValue("amount", map["amount"]?.toString()),
                txnId = returnNullErrorOrValue("txnId", map["txnId"]?.toString()),
                productInfo = returnNullErrorOrValue("productInfo", map["productInfo"]?.toString()),
                isCCTxnEnabled = map["isCCTxnEnabled"].let { it == true || it?.toString().equals("true", true) }
            )
        } catch (e: IllegalArgumentException) {
            callback?.onPayUFailure(PayUUPIBoltResponse(103, 1, e.message))
            null
        }

    /** Returns [value], or throws naming [key] when it is null or empty. */
    @JvmStatic
    fun returnNullErrorOrValue(key: String, value: String?): String {
        if (value.isNullOrEmpty()) throw IllegalArgumentException("Mandatory param missing $key")
        return value
    }
}
