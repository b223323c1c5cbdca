// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.model.response

/**
 * [errorCode] is the response type (which call or flow answered), [mobileErrCode] the result
 * code (0 = success).
 */
class PayUUPIBoltResponse(errorCode: Int, mobileErrCode: Int, val message: String?, var result: Any? = null) {
    var responseType: Int = errorCode
    val code: Int = mobileErrCode

    override fun toString() = "PayUUPIBoltResponse(responseType=$responseType, code=$code, message=$message, result=$result)"
}

/** Accounts found at a bank for the registered mobile. */
class FetchAccountsIInResponse(val accounts: List<PayUCustomerBankAccounts>?, val accountsAddedToVpa: Boolean)

class PayUDisputeData(val ticketNo: String?)

class PayUDisputeType(val disputeTypeCode: String?, val disputeTypeDesc: String?)
