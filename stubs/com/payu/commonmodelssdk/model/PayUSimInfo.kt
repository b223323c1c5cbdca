// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.model

/** One active SIM: its number, subscription id, carrier and slot. */
data class PayUSimInfo(
    val mobileNumber: String,
    val subscriberId: String,
    val carrierName: String?,
    val slotIndex: Int
)

/** The bank handles (VPA suffixes) the core uses. */
data class PgDetails(val bankHandle: String?, val bhimBankHandle: String?)
