// Stand-in for the outside core SDK (written from this library's callers): a small in-memory UPI service.
package com.payu.upiboltcore

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import com.payu.commonmodelssdk.constants.PayUUpiConstant
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.listeners.ApiRetryCallback
import com.payu.commonmodelssdk.listeners.OTPVerificationInterface
import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack
import com.payu.commonmodelssdk.model.PayUSimInfo
import com.payu.commonmodelssdk.model.PgDetails
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams
import com.payu.commonmodelssdk.model.response.FetchAccountsIInResponse
import com.payu.commonmodelssdk.model.response.PayUAccountDetail
import com.payu.commonmodelssdk.model.response.PayUBankData
import com.payu.commonmodelssdk.model.response.PayUCustomerBankAccounts
import com.payu.commonmodelssdk.model.response.PayUDisputeData
import com.payu.commonmodelssdk.model.response.PayUDisputeType
import com.payu.commonmodelssdk.model.response.PayUTransactionHistory
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upibolt.listeners.PluginInterface
import com.payu.upibolt.models.PayUUPIBoltConfig
import org.json.JSONArray
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Banks, their accounts and the IDs already taken come from [DATA_FILE]; the device binding, linked
 * accounts, balances, transactions and disputes live in memory ([State], per process).
 * Response types: see the constants below. Codes: 0 success, 1 refused/invalid, 106 permission
 * missing, 108 device not bound, 110 dispute already open, 63 no network.
 */
class PayUUPIPlugin(context: Context, var config: PayUUPIBoltConfig) : PluginInterface {
    private val app = context.applicationContext
    private val main = Handler(Looper.getMainLooper())

    fun servesPlugin(pg: String) = config.pluginTypes.any { it.pluginName.equals(pg, true) }

    override val registeredMobile: String? get() = State.mobile

    override fun hasPermissions() = PayUUpiConstant.PERMISSIONS.filterValues { it }.keys.all(::granted)

    override fun clearData() {
        State.mobile = null
        State.subscriberId = null
    }

    override fun clearCache() {
        State.data = null
    }

    override fun isUpiBoltEnabled(callback: PayUUPIBoltCallBack) = api(callback) {
        if (config.pluginTypes.isEmpty()) answer(callback, T_ENABLED, 1, "No plugin configured")
        else answer(callback, T_ENABLED, 0, "UPI is available",
            PgDetails(data().getString("bankHandle"), data().getString("bhimBankHandle")))
    }

    override fun getSubscriberInfo(mobile: String, callback: PayUUPIBoltCallBack) {
        if (!granted(Manifest.permission.READ_PHONE_STATE)) return answer(callback, T_SETTINGS, 106, "Phone permission not granted")
        val sims = try {
            app.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList.orEmpty().map {
                @Suppress("DEPRECATION") val number = it.number
                PayUSimInfo(if (number.isNullOrEmpty()) mobile else number, it.subscriptionId.toString(), it.carrierName?.toString(), it.simSlotIndex)
            }
        } catch (e: SecurityException) {
            return answer(callback, T_SETTINGS, 106, "Phone permission not granted")
        }
        answer(callback, T_SIM, 0, "${sims.size} active SIM(s)", ArrayList(sims))
    }

    override fun checkDeviceBinding(mobileNumber: String, subscriberId: String, callback: PayUUPIBoltCallBack) = api(callback) {
        if (State.mobile != null && State.mobile == bare(mobileNumber) && State.subscriberId == subscriberId)
            answer(callback, T_BINDING, 0, "Device binding exists")
        else answer(callback, T_BINDING, 108, "Device binding not exists")
    }

    override fun checkDeviceStatus(subscriberId: String, mobileNumber: String, otpListener: OTPVerificationInterface, callback: PayUUPIBoltCallBack) = api(callback) {
        if (!granted(Manifest.permission.SEND_SMS)) return@api answer(callback, T_SETTINGS, 106, "SMS permission not granted")
        otpListener.onOTPListenerStarted()
        try {
            val subId = subscriberId.toIntOrNull() ?: SubscriptionManager.getDefaultSmsSubscriptionId()
            @Suppress("DEPRECATION")
            val sms = if (Build.VERSION.SDK_INT >= 31) app.getSystemService(SmsManager::class.java).createForSubscriptionId(subId)
            else SmsManager.getSmsManagerForSubscriptionId(subId)
            val token = Integer.toHexString("$mobileNumber|$subscriberId|${System.currentTimeMillis()}".hashCode())
            sms.sendTextMessage(data().getString("bindingSmsNumber"), null, "UPIBIND $token", null, null)
        } catch (e: Exception) {
            return@api answer(callback, T_DEVICE, 1, "Verification SMS could not be sent: ${e.message}")
        }
        // The service "receives" the SMS: the binding is made and the OTP hook fires.
        main.post {
            otpListener.onOTPReceived()
            State.mobile = bare(mobileNumber)
            State.subscriberId = subscriberId
            answer(callback, T_DEVICE, 0, "Mobile number verified")
        }
    }

    override fun deregister(callback: PayUUPIBoltCallBack) = bound(callback, T_REMOVE) { mobile ->
        accountsOf(mobile).forEach { it.unlink() }
        clearData()
        answer(callback, T_REMOVE, 0, "De-registration successful")
    }

    override fun fetchBankList(callback: PayUUPIBoltCallBack) = api(callback) {
        val banks = objects(data().getJSONArray("banks")).map {
            PayUBankData(it.getString("name"), it.getString("iin"), it.optString("logo"), it.optString("bankCode"), it.optString("bankId"))
        }
        answer(callback, T_BANKS, 0, "${banks.size} banks", ArrayList(banks))
    }

    override fun fetchLinkedAccounts(callback: PayUUPIBoltCallBack) = bound(callback, T_LINKED) { mobile ->
        answer(callback, T_LINKED, 0, "Linked accounts", linkedViews(mobile))
    }

    override fun fetchAccountsWithIin(
        ccInActive: String, bankName: String, cardNetWork: String?, requestCode: String?,
        addFullBankName: Boolean, bankId: String?, callback: PayUUPIBoltCallBack
    ) = bound(callback, T_ACCOUNTS) { mobile ->
        val held = accountsOf(mobile).filter { it.iin == ccInActive }
        if (held.isEmpty()) answer(callback, T_ACCOUNTS, 1, "No account found with $bankName for this mobile number")
        else answer(callback, T_ACCOUNTS, 0, "${held.size} account(s) found",
            FetchAccountsIInResponse(held.map { it.view() }, held.any { it.linked }))
    }

    override fun setVPA(vpa: String, detail: PayUAccountDetail, callback: PayUUPIBoltCallBack) = bound(callback, T_VPA) { mobile ->
        val account = find(mobile, detail) ?: return@bound answer(callback, T_VPA, 1, "Account not found")
        val error = link(mobile, account, vpa.ifEmpty { detail.vpa.orEmpty() })
        if (error != null) return@bound answer(callback, T_VPA, 1, error)
        answer(callback, T_VPA, 0, "UPI ID ${account.vpa} set", ArrayList(listOf(account.view()) + linkedViews(mobile).filter {
            it.bankAccounts.accRefNumber != account.accRef
        }))
    }

    /**
     * The card digits and expiry are checked against the data file's row, and mbeba becomes "Y" at
     * once. Under the UPI standard, a real core has the user enter the bank's OTP and the new PIN
     * on the standard's secure PIN screen, and the issuing bank checks the card.
     */
    override fun setMPIN(detail: PayUAccountDetail, cardDigits: String, expiry: String, callback: PayUUPIBoltCallBack) = bound(callback, T_PIN) { mobile ->
        val account = find(mobile, detail) ?: return@bound answer(callback, T_PIN, 1, "Account not found")
        val (month, year) = account.row.getString("expiry").split("/").map { it.trim().toInt() }
        val given = expiry.split("/").mapNotNull { it.trim().toIntOrNull() }
        if (cardDigits != account.row.getString("card") || given != listOf(month, year))
            return@bound answer(callback, T_PIN, 1, "Debit card details do not match this account")
        account.mbeba = "Y"
        detail.mbeba = "Y"
        answer(callback, T_PIN, 0, "UPI PIN set", account.view())
    }

    override fun changeMPIN(detail: PayUAccountDetail, callback: PayUUPIBoltCallBack) = withPin(detail, callback, T_CHANGE_PIN) {
        answer(callback, T_CHANGE_PIN, 0, "UPI PIN changed")
    }

    override fun checkBalance(detail: PayUAccountDetail, callback: PayUUPIBoltCallBack) = withPin(detail, callback, T_BALANCE) {
        answer(callback, T_BALANCE, 0, "Balance fetched", it.balance)
    }

    override fun removeAccount(detail: PayUAccountDetail, callback: PayUUPIBoltCallBack) = bound(callback, T_REMOVE) { mobile ->
        val account = find(mobile, detail)?.takeIf { it.linked } ?: return@bound answer(callback, T_REMOVE, 1, "Account is not linked")
        account.unlink()
        answer(callback, T_REMOVE, 0, "Account removed", linkedViews(mobile))
    }

    override fun addAccount(detail: PayUAccountDetail, callback: PayUUPIBoltCallBack) = bound(callback, T_ADD) { mobile ->
        val account = find(mobile, detail) ?: return@bound answer(callback, T_ADD, 1, "Account not found")
        if (account.linked) return@bound answer(callback, T_ADD, 1, "Account is already linked")
        val vpa = detail.vpa.orEmpty()
        val error = if (vpa.isEmpty()) null else link(mobile, account, vpa)
        if (error == null) account.linked = true
        if (error != null) answer(callback, T_ADD, 1, error) else answer(callback, T_ADD, 0, "Account linked", linkedViews(mobile))
    }

    /**
     * The payment is settled against the balance held in memory and never asks for a UPI PIN.
     * Under the UPI standard, a real core collects the PIN on the standard's secure PIN screen,
     * and the payer's bank then debits the account.
     */
    override fun pay(params: PayUUPIBoltPaymentParams, callback: PayUUPIBoltCallBack) = bound(callback, T_PAY) { mobile ->
        val txnId = params.txnId.orEmpty()
        val amount = params.amount?.toDoubleOrNull()?.takeIf { it > 0 }
        val account = params.accountDetail?.let { find(mobile, it) }?.takeIf { it.linked && !it.vpa.isNullOrEmpty() }
        val refusal = when {
            txnId.isEmpty() -> "Mandatory param missing txnId"
            amount == null -> "Invalid amount"
            State.txns.containsKey(txnId) -> "Duplicate transaction id"
            account == null -> "Account is not linked to a UPI ID"
            account.mbeba != "Y" -> "UPI PIN is not set for this account"
            else -> null
        }
        if (refusal != null) return@bound answer(callback, T_PAY, 1, refusal)
        val covered = account!!.balance >= amount!!
        if (covered) account.balance -= amount
        State.txns[txnId] = Txn(mobile, account.accRef, Date(), PayUTransactionHistory(txnId, params.amount, if (covered) "P" else "F",
            format(Date(), DATE_TIME), account.row.getString("maskedAccnumber"), account.bankName, account.vpa, null, null, null, null))
        if (covered) State.pendingTxn = txnId
        if (covered) answer(callback, T_PAY, 0, "Payment initiated", statusJson(State.txns.getValue(txnId).history))
        else answer(callback, T_PAY, 1, "Insufficient balance")
    }

    override fun verifyTransactionStatus(txnId: String, callback: PayUUPIBoltCallBack) = api(callback) {
        val txn = State.txns[txnId] ?: return@api answer(callback, T_VERIFY, 1, "Transaction not found")
        if (txn.history.status == "P") txn.history.status = "S"
        if (State.pendingTxn == txnId) State.pendingTxn = null
        answer(callback, T_VERIFY, 0, "Transaction status", statusJson(txn.history))
    }

    override fun cancelTransaction(callback: PayUUPIBoltCallBack) = api(callback) {
        val txn = State.pendingTxn?.let { State.txns[it] } ?: return@api answer(callback, T_CANCEL, 1, "No transaction in progress")
        State.pendingTxn = null
        txn.history.status = "F"
        accountsOf(txn.mobile).firstOrNull { it.accRef == txn.accRef }?.let { it.balance += txn.history.amount.toDouble() }
        answer(callback, T_CANCEL, 0, "Transaction ${txn.history.tranid} cancelled")
    }

    override fun fetchTransactionHistory(fromDate: String, toDate: String, callback: PayUUPIBoltCallBack) = bound(callback, T_HISTORY) { mobile ->
        val from = parseDay(fromDate)
        val to = parseDay(toDate)?.let { Date(it.time + DAY_MS) }
        if (from == null || to == null || !from.before(to)) return@bound answer(callback, T_HISTORY, 1, "Invalid date range")
        // In the order they were made: the library sorts them for display.
        val found = State.txns.values.filter { it.mobile == mobile && !it.time.before(from) && it.time.before(to) }
            .map { copy(it.history) }
        answer(callback, T_HISTORY, 0, "${found.size} transaction(s)", ArrayList(found))
    }

    override fun fetchQueryList(callback: PayUUPIBoltCallBack) = bound(callback, T_QUERIES) { mobile ->
        answer(callback, T_QUERIES, 0, "Disputes", ArrayList(State.disputes.filter { State.txns[it.value.tranid]?.mobile == mobile }
            .values.reversed().map(::copy)))
    }

    override fun checkDisputeStatus(txnId: String, callback: PayUUPIBoltCallBack) = bound(callback, T_DISPUTE_STATUS) { mobile ->
        val dispute = State.disputes.values.lastOrNull { it.tranid == txnId && State.txns[txnId]?.mobile == mobile }
        if (dispute == null) answer(callback, T_DISPUTE_STATUS, 1, "No dispute raised for this transaction")
        else answer(callback, T_DISPUTE_STATUS, 0, "Dispute ${dispute.queryStatus}", copy(dispute))
    }

    override fun getDisputeTypes(callback: PayUUPIBoltCallBack) = api(callback) {
        answer(callback, T_DISPUTE, 0, "Dispute types", ArrayList(disputeTypes()))
    }

    override fun raiseDispute(txnId: String, disputeTypeCode: String?, query: String, callback: PayUUPIBoltCallBack) = bound(callback, T_DISPUTE) { mobile ->
        val txn = State.txns[txnId]?.takeIf { it.mobile == mobile }
        val refusal = when {
            txn == null -> "Transaction $txnId not found"
            query.isBlank() -> "Please describe the issue"
            disputeTypeCode != null && disputeTypes().none { it.disputeTypeCode == disputeTypeCode } -> "Unknown dispute type $disputeTypeCode"
            else -> null
        }
        if (refusal != null) return@bound answer(callback, T_DISPUTE, 1, refusal)
        if (State.disputes.values.any { it.tranid == txnId && it.queryStatus == "Open" })
            return@bound answer(callback, T_DISPUTE, 110, "A dispute is already open for this transaction")
        val ticket = "TKT" + format(Date(), "yyMMdd") + "%04d".format(++State.ticketSeq)
        State.disputes[ticket] = copy(txn!!.history).apply {
            disputeRc = disputeTypeCode
            queryStatus = "Open"
            querydate = format(Date(), "dd/MM/yyyy")
            queryid = ticket
        }
        answer(callback, T_DISPUTE, 0, "Dispute raised", PayUDisputeData(ticket))
    }

    // ---- helpers ----

    private fun granted(permission: String) = ContextCompat.checkSelfPermission(app, permission) == PackageManager.PERMISSION_GRANTED

    private fun answer(callback: PayUUPIBoltCallBack, type: Int, code: Int, message: String?, result: Any? = null) {
        main.post {
            val response = PayUUPIBoltResponse(type, code, message, result)
            if (code == 0) callback.onPayUSuccess(response) else callback.onPayUFailure(response)
        }
    }

    @Suppress("DEPRECATION")
    private fun online() = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true

    /** Runs [work] when the device is online; else reports to the config's apiFailureCallback and retries when asked (bounded). */
    private fun api(callback: PayUUPIBoltCallBack, attempt: Int = 0, work: () -> Unit) {
        if (online()) return work()
        val failure = PayUUPIBoltResponse(T_API_FAILURE, 63, "No internet connection")
        val listener = config.apiFailureCallback
        if (listener == null || attempt >= MAX_RETRIES) return answer(callback, T_API_FAILURE, 63, failure.message)
        main.post {
            listener.onApiFailed(failure, object : ApiRetryCallback {
                override fun retry(shouldRetry: Boolean) {
                    if (shouldRetry) main.postDelayed({ api(callback, attempt + 1, work) }, RETRY_DELAY_MS)
                    else callback.onPayUFailure(failure)
                }
            }, attempt)
        }
    }

    /** Like [api], and refuses with code 108 when no mobile is bound to this device. */
    private fun bound(callback: PayUUPIBoltCallBack, type: Int, work: (String) -> Unit) = api(callback) {
        val mobile = State.mobile
        if (mobile == null) answer(callback, type, 108, "Device binding not exists") else work(mobile)
    }

    /**
     * No UPI PIN is asked for here: any linked account whose mbeba is "Y" goes straight to the
     * work, so a balance check or PIN change succeeds at once. Under the UPI standard, a real core
     * has the user enter the PIN on the standard's secure PIN screen before the bank answers.
     */
    private fun withPin(detail: PayUAccountDetail, callback: PayUUPIBoltCallBack, type: Int, work: (Account) -> Unit) = bound(callback, type) { mobile ->
        val account = find(mobile, detail)?.takeIf { it.linked } ?: return@bound answer(callback, type, 1, "Account is not linked")
        if (account.mbeba != "Y") answer(callback, type, 1, "UPI PIN is not set for this account") else work(account)
    }

    /** Links [account] under [id] (the bank handle is added when missing); returns why it can't, or null. */
    private fun link(mobile: String, account: Account, id: String): String? {
        if (id.isEmpty()) return "UPI ID missing"
        val handle = if (config.pluginTypes.firstOrNull() == PluginType.BHIM) data().getString("bhimBankHandle") else data().getString("bankHandle")
        val vpa = (if ('@' in id) id else "$id@$handle").lowercase(Locale.ROOT)
        if (!VPA.matches(vpa)) return "Invalid UPI ID $vpa"
        val taken = strings(data().getJSONArray("takenVpas")).any { it.equals(vpa, true) } ||
            State.accounts.values.flatten().any { it !== account && it.vpa == vpa }
        if (taken) return "UPI ID $vpa is already taken"
        account.vpa = vpa
        account.linked = true
        return null
    }

    private fun find(mobile: String, detail: PayUAccountDetail) = accountsOf(mobile).firstOrNull { it.accRef == detail.accRefNumber }

    private fun linkedViews(mobile: String) = ArrayList(accountsOf(mobile).filter { it.linked }.map { it.view() })

    /** The accounts the banks hold for [mobile]: those listed for it, else (per bank) the "*" ones. */
    private fun accountsOf(mobile: String) = State.accounts.getOrPut(mobile) {
        val banks = objects(data().getJSONArray("banks")).associate { it.getString("iin") to it.getString("name") }
        objects(data().getJSONArray("accounts")).groupBy { it.getString("iin") }.flatMap { (iin, rows) ->
            rows.filter { it.getString("mobile") == mobile }.ifEmpty { rows.filter { it.getString("mobile") == "*" } }
                .map { Account(it, banks[iin] ?: iin) }
        }
    }

    private fun disputeTypes() = objects(data().getJSONArray("disputeTypes")).map { PayUDisputeType(it.getString("code"), it.getString("desc")) }

    private fun statusJson(h: PayUTransactionHistory) = JSONObject().put("txnId", h.tranid).put("amount", h.amount).put(
        "status", when (h.status) { "S" -> "success"; "F" -> "failure"; else -> "pending" })

    private fun parseDay(day: String) = try {
        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply { isLenient = false }.parse(day)
    } catch (e: ParseException) {
        null
    }

    private class Account(val row: JSONObject, val bankName: String) {
        val iin: String = row.getString("iin")
        val accRef: String = row.getString("accRefNumber")
        var balance = row.getDouble("balance")
        var mbeba: String = row.optString("mbeba", "N")
        var vpa: String? = null
        var linked = false

        fun unlink() {
            linked = false
            vpa = null
        }

        fun view() = PayUCustomerBankAccounts(PayUAccountDetail(vpa.orEmpty(), row.getString("maskedAccnumber"), mbeba, iin,
            accRef, row.optString("formatType")), bankName)
    }

    private class Txn(val mobile: String, val accRef: String, val time: Date, val history: PayUTransactionHistory)

    /** The service's memory, shared by every instance in this process. */
    private object State {
        var data: JSONObject? = null
        var mobile: String? = null
        var subscriberId: String? = null
        val accounts = HashMap<String, List<Account>>()
        val txns = LinkedHashMap<String, Txn>()
        val disputes = LinkedHashMap<String, PayUTransactionHistory>()
        var pendingTxn: String? = null
        var ticketSeq = 0
    }

    companion object {
        const val DATA_FILE = "upi_core_data.json"
        const val T_ENABLED = 100
        const val T_DEVICE = 101
        const val T_BINDING = 102
        const val T_PAY = 103
        const val T_BALANCE = 104
        const val T_BANKS = 105
        const val T_CHANGE_PIN = 106
        const val T_SIM = 107
        const val T_HISTORY = 109
        const val T_DISPUTE = 110
        const val T_QUERIES = 111
        const val T_DISPUTE_STATUS = 112
        const val T_ACCOUNTS = 113
        const val T_PIN = 115
        const val T_LINKED = 116
        const val T_VPA = 117
        const val T_REMOVE = 118
        const val T_VERIFY = 120
        const val T_CANCEL = 121
        const val T_SETTINGS = 122
        const val T_API_FAILURE = 123
        const val T_ADD = 132
        private const val MAX_RETRIES = 5
        private const val RETRY_DELAY_MS = 1000L
        private const val DAY_MS = 24 * 60 * 60 * 1000L
        // The AM/PM marker is written in English, as a server writes it, whatever the device locale.
        private const val DATE_TIME = "dd/MM/yyyy hh:mm:ss a"
        private val VPA = Regex("^[0-9a-z.-]{2,256}@[a-z]+$")

        /** Forgets everything held in memory (binding, accounts, transactions, disputes). */
        fun resetState() {
            State.data = null
            State.mobile = null
            State.subscriberId = null
            State.accounts.clear()
            State.txns.clear()
            State.disputes.clear()
            State.pendingTxn = null
            State.ticketSeq = 0
        }

        private fun data() = State.data ?: JSONObject(PayUUPIPlugin::class.java.getResourceAsStream(DATA_FILE)!!
            .bufferedReader().use { it.readText() }).also { State.data = it }

        private fun objects(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it) }
        private fun strings(array: JSONArray) = (0 until array.length()).map { array.getString(it) }
        private fun bare(mobile: String) = mobile.filter(Char::isDigit).takeLast(10)
        private fun format(date: Date, pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH).format(date)
        private fun copy(h: PayUTransactionHistory) = PayUTransactionHistory(h.tranid, h.amount, h.status, h.dateTime, h.debitAccount,
            h.debitBankName, h.debitVpa, h.disputeRc, h.queryStatus, h.querydate, h.queryid)
    }
}
