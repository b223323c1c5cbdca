/*
 * Wraps Android's CountDownTimer so each tick passes the remaining milliseconds to an optional
 * listener and the end runs onFinished.
 */
package com.payu.upiboltui.utils

import android.os.CountDownTimer

class CountDownTickTimer(
    millisInFuture: Long,
    private val listener: PollStatusAction?,
    private val onFinished: () -> Unit,
    tickInterval: Long
) :
    CountDownTimer(millisInFuture, tickInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // With a null listener ticks are ignored, but the countdown still finishes.
        listener?.invoke(millisUntilFinished)
    }

    override fun onFinish() {
        onFinished()
    }
}
