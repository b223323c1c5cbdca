package com.payu.upiboltui.parser

import com.payu.commonmodelssdk.enums.PluginType
import com.payu.upibolt.parser.HybridParamParser
import com.payu.upiboltui.model.PayUUPIBoltUIConfig

/**
 * Turns a map of hybrid call parameters into a config. The first element of the returned pair is
 * the error message and the second is the config. On success the error is null.
 */
object UpiBoltConfigParser {

    /**
     * Creates a [PayUUPIBoltUIConfig] model by parsing the passed [map].
     *
     * @param map configuration map to parse.
     * @return [map] parsed in to [PayUUPIBoltUIConfig] and error message if any.
     */
    fun parse(map: Map<*, *>): Pair<Any?, PayUUPIBoltUIConfig?> {
        val pluginTypes = ArrayList<PluginType>()
        val pluginList = map["pluginTypes"] as? ArrayList<*>
        // An unknown plugin name or a non-String entry is returned as an error message. A missing
        // or non-ArrayList value leaves the plugins empty.
        return try {
            pluginList?.onEach { pluginTypes.add(PluginType.valueOf(it as String)) }
            val upiConfig = PayUUPIBoltUIConfig(
                merchantName = HybridParamParser.returnNullErrorOrValue("merchantName", map["merchantName"] as? String),
                merchantKey = HybridParamParser.returnNullErrorOrValue("merchantKey", map["merchantKey"] as? String),
                phone = HybridParamParser.returnNullErrorOrValue("phone", map["phone"] as? String),
                email = HybridParamParser.returnNullErrorOrValue("email", map["email"] as? String),
                requestId = HybridParamParser.returnNullErrorOrValue("requestId", map["requestId"] as? String),
                pluginTypes = pluginTypes,
                isProduction = (map["isProduction"] as? Boolean) ?: true,
                excludedBanksIINs = (map["excludedBanksIINs"] as? List<*>)?.filterIsInstance<String>(),
                issuingBanks = (map["issuingBanks"] as? List<*>)?.filterIsInstance<String>()
            )
            Pair(null, upiConfig)
        } catch (exception: Exception) {
            // Any exception raised while building the config becomes the error text here.
            Pair(exception.message, null)
        }
    }
}
