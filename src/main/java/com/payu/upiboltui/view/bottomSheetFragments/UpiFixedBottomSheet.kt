package com.payu.upiboltui.view.bottomSheetFragments

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.payu.upiboltui.R
import com.payu.upiboltui.model.GenericInfoModel
import com.payu.upiboltui.utils.ViewClickUtils
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.handler.ButtonHandler
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment

/**
 * Generic info sheet that is driven entirely by config. config must be set before the views are
 * set up, or the title, button text and message are null.
 */
class UpiFixedBottomSheet : UpiBoltBottomSheetFragment() {
    // Variable to store the configuration model for the bottom sheet
    var config: GenericInfoModel? = null
    // Variable to hold the title view of the bottom sheet
    var actionButtonText: TextView? = null
    // Variable to hold the progress bar view of the bottom sheet
    var progressBar: ProgressBar? = null
    // Variable to hold the subtext view of the bottom sheet
    var subtextView: TextView? = null

    companion object {
        @JvmField
        var instanceCount = 0

        fun newInstance(model: GenericInfoModel): UpiFixedBottomSheet {
            return UpiFixedBottomSheet().apply { config = model }
        }
    }

    /**
     * Lifecycle method called when the view hierarchy associated with the fragment is created.
     * This method is called after onCreateView to set up the UI and data.
     *
     * @param view The root view of the fragment's layout.
     * @param savedInstanceState The previously saved state, if available.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews also runs from getInflatedView. The cancel button is hidden when
        // negativeBtnText is null or empty, and it gets its listener whenever the text is not
        // null.
        setupViews(view)
    }

    /**
     * Inflates the view for this fragment and sets up the views.
     *
     * @param view The root view of the fragment's layout.
     * @param roundedCornerBottomSheet The parent UI class.
     */
    override fun getInflatedView(view: View, roundedCornerBottomSheet: UpiBottomSheetFragment) {
        super.getInflatedView(view, roundedCornerBottomSheet)
        // The sheet can be cancelled only when config.isCancelable is true, so a null config gives
        // a sheet that cannot be cancelled. The subtext is hidden when the message is null or
        // empty.
        setupViews(view)
    }

    /**
     * Sets up the views with the necessary data and event handlers.
     *
     * @param view The root view of the fragment's layout.
     */
    fun setupViews(view: View) {
        // Get the title from the configuration model
        val title = config?.title
        // Create a ButtonHandler object to manage the views
        val buttonHandler = ButtonHandler(
            // Pass the root view of the fragment's layout
            view = view,
            // Pass the title of the fragment
            headerString = title,
            // Pass the current fragment instance
            bottomSheet = this,
            // Pass the bottom sheet listener
            listener = sheetData?.upiBoltListener,
        )

        // Get the action layout view
        val actionLayout: ConstraintLayout = view.findViewById(R.id.btnAction)
        // Find the title view within the action layout
        actionButtonText = actionLayout.findViewById<TextView>(R.id.payuButton)
        // Find the progress bar view within the action layout
        progressBar = actionLayout.findViewById<ProgressBar>(R.id.cpbProgressBarBtn)
        // Find the cancel button view
        val cancelButton = view.findViewById<TextView>(R.id.btnCancel)
        // Find the subtext view
        subtextView = view.findViewById<TextView>(R.id.tvHeaderSubtext)
        // Set the title text
        actionButtonText?.text = config?.buttonText
        // Set a click listener on the title view
        actionButtonText?.let { ViewClickUtils.setClickListener(BalanceClearClick(this), it) }
        // Get the secondary action text
        val secondaryActionText = config?.negativeBtnText
        // Set the visibility of the cancel button based on the secondary action text
        cancelButton.visibility = if (secondaryActionText.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Check if the secondary action text is not null
        if (secondaryActionText != null) {
            // Set the text of the cancel button
            cancelButton.text = secondaryActionText
            // Set a click listener on the cancel button
            ViewClickUtils.setClickListener(
                PrimaryActionClick(this),
                cancelButton
            )
        }

        // Set the cancelable property of the ButtonHandler
        buttonHandler.setCancelable(config?.isCancelable == true)

        // Get the subtext from the configuration model
        val subtext = config?.message
        // Check if the subtext is not null or empty
        if (!subtext.isNullOrEmpty()) {
            // Set the text of the subtext view
            subtextView?.text = subtext
            // Set the visibility of the subtext view to visible
            subtextView?.visibility = View.VISIBLE
        } else {
            // Set the visibility of the subtext view to gone
            subtextView?.visibility = View.GONE
        }
    }

}
