// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.model.request

import com.payu.commonmodelssdk.model.response.PayUAccountDetail

class PayUUPIBoltPaymentParams(
    var amount: String?,
    var txnId: String?,
    var productInfo: String?,
    var isCCTxnEnabled: Boolean = false,
    var accountDetail: PayUAccountDetail? = null
)
