/*
 * Stands in for a merchant app. onCreate builds the library instance from a fixed config, and pay
 * and manage start a payment or a management screen through it. One callback object receives every
 * outcome, turns it into a line, appends it to results in arrival order and prints it, so
 * ExampleRun can drive the flows and show what came back.
 */
package com.payu.upiboltui.example

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.payu.commonmodelssdk.enums.PluginType
import com.payu.commonmodelssdk.listeners.PayUHashGenerationListener
import com.payu.commonmodelssdk.model.request.PayUUPIBoltPaymentParams
import com.payu.commonmodelssdk.model.response.PayUUPIBoltResponse
import com.payu.upiboltui.PayUUPIBoltUI
import com.payu.upiboltui.listeners.PayUUPIBoltUICallback
import com.payu.upiboltui.model.ManagementScreenType
import com.payu.upiboltui.model.PayUUPIBoltUIConfig

/**
 * The example host: a merchant's activity that starts the library and prints every callback it gets.
 */
class ExampleHostActivity : FragmentActivity() {

    /**
     * isProduction is false, and phone is the number that ExampleRun puts on the emulated SIM.
     */
    val config = PayUUPIBoltUIConfig(
        merchantName = "Example merchant",
        merchantKey = "exampleKey",
        phone = PHONE,
        email = "merchant@example.com",
        requestId = "example-request",
        pluginTypes = listOf(PluginType.HDFC),
        isProduction = false
    )

    /** What the host has been told, in order. */
    val results = mutableListOf<String>()

    val callback = object : PayUUPIBoltUICallback {
        override fun onPayUSuccess(response: PayUUPIBoltResponse) = report("onPayUSuccess", response)
        override fun onPayUFailure(response: PayUUPIBoltResponse) = report("onPayUFailure", response)
        override fun onPayUCancel(isTxnInitiated: Boolean) = report("onPayUCancel isTxnInitiated=$isTxnInitiated")
    }

    lateinit var upiBoltUI: PayUUPIBoltUI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here, after the activity exists, because getInstance takes the activity itself.
        upiBoltUI = PayUUPIBoltUI.getInstance(this, config, object : PayUHashGenerationListener {})
    }

    /**
     * upiBoltUI is lateinit, so pay and manage throw if they are called before onCreate has set
     * it.
     */
    fun pay(amount: String, txnId: String) =
        upiBoltUI.registerAndPay(PayUUPIBoltPaymentParams(amount, txnId, "Example order"), callback)

    fun manage(type: ManagementScreenType) = upiBoltUI.openUPIManagement(type, callback)

    private fun report(name: String, response: PayUUPIBoltResponse) = report(
        "$name type=${response.responseType} code=${response.code} message=${response.message} result=${response.result}"
    )

    private fun report(line: String) {
        results += line
        println("[host] $line")
    }

    companion object {
        const val PHONE = "9876543210"
    }
}
