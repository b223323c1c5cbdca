// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.upibolt.models

import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.listeners.ApiFailedCallback

class PayUUPIBoltConfig(
    val merchantKey: String,
    val email: String,
    val production: Boolean,
    val pluginTypes: List<PluginType>,
    val requestId: String,
    val issuingBanks: List<String>? = null,
    val apiFailureCallback: ApiFailedCallback? = null
)
