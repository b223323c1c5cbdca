package com.payu.upiboltui.listeners

import com.payu.commonmodelssdk.listeners.PayUUPIBoltCallBack

/**
 * Implementers must handle the inherited core callbacks plus this cancel event.
 */
interface PayUUPIBoltUICallback : PayUUPIBoltCallBack {

    /**
     * Called when the user cancels the flow.
     *
     * @param isTxnInitiated : whether a transaction had already been initiated
     */
    fun onPayUCancel(isTxnInitiated: Boolean)
}
