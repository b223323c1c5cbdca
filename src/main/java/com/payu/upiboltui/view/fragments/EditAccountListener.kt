/*
 * Hides the account details panel, then logs an accountChange click and shows the view model's
 * account list if one is already loaded.
 */
package com.payu.upiboltui.view.fragments

import android.view.View

import com.payu.upiboltui.model.UpiBoltConfigHolder

import java.util.HashMap


class EditAccountListener(private val fragment: UpiSetupFragment) : Function0<Unit> {

    override fun invoke() {
        fragment.accountDetailsLayout?.visibility = View.GONE
        // With no cached list, the panel stays hidden and nothing is logged or shown.
        val accountList = fragment.upiSetupViewModel.accountList ?: return
        fragment.logCtaClick(
            "accountChange",
            fragment.screenName ?: "",
            HashMap(),
            UpiBoltConfigHolder.flowType
        )
        fragment.showAccountList(accountList)
    }
}
