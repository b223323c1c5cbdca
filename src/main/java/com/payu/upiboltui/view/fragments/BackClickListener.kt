/*
 * Triggers the host activity's back press, and does nothing once the fragment has no activity.
 */
package com.payu.upiboltui.view.fragments


class BackClickListener(private val fragment: UpiSetupFragment) : Function0<Unit> {

    override fun invoke() {
        fragment.activity?.onBackPressed()
    }
}
