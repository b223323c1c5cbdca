// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.upibolt

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.payu.commonmodelssdk.listeners.PayUHashGenerationListener
import com.payu.upibolt.listeners.PluginInterface
import com.payu.upibolt.models.PayUUPIBoltConfig
import com.payu.upiboltcore.PayUUPIPlugin

/** Entry point of the core: one instance per process, holding the UPI plugin as [core]. */
class PayUUPIBolt private constructor(private val plugin: PayUUPIPlugin) {

    val core: PluginInterface? get() = plugin

    /** Answers whether this device is bound for plugin [pg] (e.g. "HDFC"). */
    fun isRegistered(activity: FragmentActivity, pg: String, callback: (Boolean) -> Unit) {
        callback(plugin.servesPlugin(pg) && !plugin.registeredMobile.isNullOrEmpty())
    }

    /** Forgets the device binding of plugin [pg]. */
    fun clearData(activity: FragmentActivity, pg: String) {
        if (plugin.servesPlugin(pg)) plugin.clearData()
    }

    companion object {
        private var instance: PayUUPIBolt? = null

        @JvmStatic
        fun getInstance(activity: FragmentActivity, config: PayUUPIBoltConfig, hashGenerationListener: PayUHashGenerationListener): PayUUPIBolt =
            instance?.also { it.plugin.config = config }
                ?: PayUUPIBolt(PayUUPIPlugin(activity.applicationContext, config)).also { instance = it }

        /** Drops the instance and the core's in-memory state; the next getInstance starts afresh. */
        @JvmStatic
        fun reset(context: Context) {
            instance = null
            PayUUPIPlugin.resetState()
        }
    }
}
