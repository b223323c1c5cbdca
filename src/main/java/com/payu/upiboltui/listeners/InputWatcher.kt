/*
 * Receives entered text along with an integer tagging its input type.
 */
package com.payu.upiboltui.listeners

internal interface InputWatcher {
    fun onInputReceived(input: String, inputType: Int)
}
