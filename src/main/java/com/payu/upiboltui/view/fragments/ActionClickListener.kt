/*
 * Wraps a no-argument callback as a Function0 that forwards each invocation.
 */
package com.payu.upiboltui.view.fragments


class ActionClickListener(
    private val function: Function0<Unit>
) : Function0<Unit> {

    override fun invoke() {
        function.invoke()
    }
}
