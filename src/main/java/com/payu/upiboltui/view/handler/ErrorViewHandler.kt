/*
 * Binds a status header: finds the subheader, progress bar and image by id, sets the subheader
 * text, then either hides the image or shows it in place of the progress bar. Each bind looks the
 * views up again.
 */
package com.payu.upiboltui.view.handler

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.payu.upiboltui.R

class ErrorViewHandler {
    var subHeader: TextView? = null
    var progressBar: ProgressBar? = null
    var verifiedImage: ImageView? = null

    fun bind(view: View, subHeader: String, removeImage: Boolean = false, verifiedImageDrawable: Int? = null) {
        this.subHeader = view.findViewById(R.id.tvUpiWelcomeSubHeader)
        progressBar = view.findViewById(R.id.accountProgressBar)
        verifiedImage = view.findViewById(R.id.ivVerifiedImage)
        this.subHeader?.text = subHeader
        if (removeImage) {
            // Here the progress bar is left as it was.
            verifiedImage?.visibility = View.GONE
        } else {
            verifiedImage?.visibility = View.VISIBLE
            progressBar?.visibility = View.INVISIBLE
            // A null drawable keeps the image's current resource.
            verifiedImageDrawable?.let { verifiedImage?.setImageResource(it) }
        }
    }
}
