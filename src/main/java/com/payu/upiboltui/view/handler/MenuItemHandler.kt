/*
 * Fills one menu row: it finds the logo, title, subtitle and arrow views by id, sets the logo and
 * title, always shows the arrow, and sets or hides the subtitle. The views found stay in the
 * fields after bind.
 */
package com.payu.upiboltui.view.handler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.payu.upiboltui.R

class MenuItemHandler {
    var bankLogo: ImageView? = null
    var bankName: TextView? = null
    var subWelcomeText: TextView? = null
    var rightArrow: ImageView? = null

    fun bind(view: ConstraintLayout, imageResId: Int, header: String, subWelcome: String?) {
        with(view) {
            bankLogo = findViewById(R.id.ivBankLogo)
            bankName = findViewById(R.id.tvBankName)
            subWelcomeText = findViewById(R.id.tvUpiSubWelcomeHeader)
            rightArrow = findViewById(R.id.ivRightArrow)

            bankLogo?.setImageResource(imageResId)
            bankName?.text = header
            // A null or empty subtitle hides the view; otherwise only the text is set and
            // visibility is not touched.
            if (subWelcome.isNullOrEmpty()) subWelcomeText?.visibility =
                View.GONE else subWelcomeText?.text = subWelcome
            rightArrow?.visibility = View.VISIBLE
        }
    }

    // Same as bind, under the name the menu sheets call.
    fun setItem(view: ConstraintLayout, imageResId: Int, header: String, subWelcome: String?) =
        bind(view, imageResId, header, subWelcome)
}
