/*
 * Function object that triggers the host activity's back press once attached.
 */
package com.payu.upiboltui.view.fragments

class BackPressHandler(private val fragment: HelpFragment
) : () -> Unit {
    override fun invoke() {
        fragment.activity?.onBackPressed()
    }
}
