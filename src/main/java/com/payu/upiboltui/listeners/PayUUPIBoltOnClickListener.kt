/*
 * Reports a click with the source screen and an optional untyped result, which defaults to null.
 */
package com.payu.upiboltui.listeners

import com.payu.upiboltui.model.ScreenType

interface PayUUPIBoltOnClickListener {
    fun onClick(screenType: ScreenType?, result: Any? = null)
}
