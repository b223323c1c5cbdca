// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.enums

enum class PluginType(val pluginName: String) {
    AXIS("AXIS"),
    HDFC("HDFC"),
    BHIM("BHIM")
}
