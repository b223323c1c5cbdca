/*
 * Restarts the held animated vector drawable whenever an animation ends, so when registered as its
 * callback it loops repeatedly.
 */
package com.payu.upiboltui.utils

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

class VectorAnimationLooper(
    private val drawable: AnimatedVectorDrawableCompat
) :
    Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable) {
        // Starts the held drawable, not the one passed to this callback.
        this.drawable.start()
    }
}
