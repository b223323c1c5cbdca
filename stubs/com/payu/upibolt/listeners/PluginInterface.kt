// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.upibolt.listeners

import com.payu.commonmodelssdk.listeners.OTPVerificationInterface
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams
import com.payu.commonmodelssdk.model.response.PayUAccountDetail

/** The UPI core's calls. Every answer comes back through the callback. */
interface PluginInterface {
    /** The mobile number bound to this device; null when none is. */
    val registeredMobile: String?

    fun hasPermissions(): Boolean
    fun clearData()
    fun clearCache()
    fun isUpiBoltEnabled(callback: PayUUPIBoltCallBack)
    fun getSubscriberInfo(mobile: String, callback: PayUUPIBoltCallBack)
    fun checkDeviceBinding(mobileNumber: String, subscriberId: String, callback: PayUUPIBoltCallBack)
    fun checkDeviceStatus(subscriberId: String, mobileNumber: String, otpListener: OTPVerificationInterface, callback: PayUUPIBoltCallBack)
    fun deregister(callback: PayUUPIBoltCallBack)
    fun fetchBankList(callback: PayUUPIBoltCallBack)
    fun fetchLinkedAccounts(callback: PayUUPIBoltCallBack)
    fun fetchAccountsWithIin(
        ccInActive: String,
        bankName: String,
        cardNetWork: String?,
        requestCode: String?,
        addFullBankName: Boolean,
        bankId: String?,
        callback: PayUUPIBoltCallBack
    )
    fun setVPA(vpa: String, detail: PayUAccountDetail, callback: PayUUPIBoltCallBack)
    fun setMPIN(detail: PayUAccountDetail, cardDigits: String, expiry: String, callback: PayUUPIBoltCallBack)
    fun changeMPIN(detail: PayUAccountDetail, callback: PayUUPIBoltCallBack)
    fun checkBalance(detail: PayUAccountDetail, callback: PayUUPIBoltCallBack)
    fun removeAccount(detail: PayUAccountDetail, callback: PayUUPIBoltCallBack)
    fun addAccount(detail: PayUAccountDetail, callback: PayUUPIBoltCallBack)
    fun pay(params: PayUUPIBoltPaymentParams, callback: PayUUPIBoltCallBack)
    fun verifyTransactionStatus(txnId: String, callback: PayUUPIBoltCallBack)
    fun cancelTransaction(callback: PayUUPIBoltCallBack)
    fun fetchTransactionHistory(fromDate: String, toDate: String, callback: PayUUPIBoltCallBack)
    fun fetchQueryList(callback: PayUUPIBoltCallBack)
    fun checkDisputeStatus(txnId: String, callback: PayUUPIBoltCallBack)
    fun getDisputeTypes(callback: PayUUPIBoltCallBack)
    fun raiseDispute(txnId: String, disputeTypeCode: String?, query: String, callback: PayUUPIBoltCallBack)
}
