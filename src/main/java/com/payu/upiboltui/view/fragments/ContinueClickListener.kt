/*
 * Wraps a no-argument callback so that each invoke runs it.
 */
package com.payu.upiboltui.view.fragments


class ContinueClickListener(private val function: Function0<Unit>) : Function0<Unit> {

    override fun invoke() {
        function.invoke()
    }
}
