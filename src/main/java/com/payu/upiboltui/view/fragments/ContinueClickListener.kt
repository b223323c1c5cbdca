package com.payu.upiboltui.view.fragments

import kotlin.jvm.functions.Function0

/**
 * Only forwards to the wrapped action and adds nothing else.
 */
class ContinueClickListener(private val function: Function0<Unit>) : Function0<Unit> {

    override fun invoke() {
        function.invoke()
    }
}
