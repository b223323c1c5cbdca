/*
 * Holds merchant, user and plugin settings for the UI. The phone stays private and is reached only
 * through its getter and setter pair.
 */
package com.payu.upiboltui.model

import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upiboltui.utils.UpiBoltUtils.toBareMobile as formatPhoneNumber

/**
 * The generated equals, hashCode, copy and toString use the raw stored phone, not the formatted
 * value.
 */
data class PayUUPIBoltUIConfig(
    var merchantName: String,
    var merchantKey: String,
    private var phone: String,
    var email: String,
    val requestId: String,
    val pluginTypes: List<PluginType>,
    var isProduction: Boolean = true,
    val excludedBanksIINs: List<String>? = null,
    val issuingBanks: List<String>? = null
) {
    // The stored number is returned in its formatted form
    fun getPhone(): String = formatPhoneNumber(phone)

    /**
     * Stores the value exactly as given, because formatting happens on each read instead.
     */
    fun setPhone(phone: String) {
        this.phone = phone
    }
}
