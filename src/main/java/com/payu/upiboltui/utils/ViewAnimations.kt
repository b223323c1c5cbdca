package com.payu.upiboltui.utils

import android.animation.ObjectAnimator
import android.content.res.Resources
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.google.android.material.bottomsheet.BottomSheetDialog

object ViewAnimations {
    /**
     * Expands passed [BottomSheetDialog]
     * uses ObjectAnimator for animating height change
     * Animation Duration is set to 600 milliseconds.
     *
     * @param dialog pass an instance of bottomSheetDialog
     * to animate its peek height to [ExpandedHeightToScreenSize] percent of the screen height
     */
    internal fun expandSheet(dialog: BottomSheetDialog) {
        val screenHeight: Int = Resources.getSystem().displayMetrics.heightPixels

        val ExpandedHeightToScreenSize = 75
        // Multiplying before dividing keeps integer precision, e.g. 2000 px gives 1500 px.
        val expandedHeight = screenHeight * ExpandedHeightToScreenSize / 100

        val behavior = dialog.behavior

        val duration: Long = 600

        val animator =
            ObjectAnimator.ofInt(behavior, "peekHeight", expandedHeight)
        animator.duration = duration
        animator.start()
    }

    /**
     * Starts a fading in animation for passed [ViewGroup]
     * uses ObjectAnimator with a linear interpolator for
     * animating change in alpha values of passed [ViewGroup].
     * Animation Duration is set to 200 milliseconds.
     *
     * @param view pass an instance of any ViewGroup to
     * fade in its contents.
     */
    internal fun fadeIn(view: ViewGroup) {
        // Starts at 0.7 rather than 0, so the view shows at 70% opacity at once and then reaches
        // full opacity.
        val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.7f, 1f)
        fadeIn.duration = 200
        fadeIn.interpolator = LinearInterpolator()
        fadeIn.start()
    }

}
