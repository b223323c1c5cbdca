package com.payu.upiboltui.utils

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.payu.upiboltui.R
import com.payu.upiboltui.view.bottomSheetFragments.RaiseDisputeAction

/**
 * Clickable span for disputes, drawn underlined and bold in the link color.
 * A click is passed on to [onLinkClick].
 */
internal class ClickableLinkSpan(
    private val onLinkClick: RaiseDisputeAction,
    private val context: Context,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        onLinkClick.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        // The base call applies the default link styling first, so the underline, bold typeface
        // and colour set below take precedence.
        super.updateDrawState(ds)
        ds.isUnderlineText = true
        ds.typeface = Typeface.DEFAULT_BOLD
        ds.color = context.resources.getColor(R.color.payu_color_053BC1)
    }
}
