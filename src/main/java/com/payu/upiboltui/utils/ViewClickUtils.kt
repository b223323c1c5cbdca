package com.payu.upiboltui.utils

import android.view.View

object ViewClickUtils {
    /**
     * Time of the last handled click, shared by every view using this debounce.
     */
    private var lastClickTime = 0L

    fun setClickListener(
        onClickAction: () -> Unit,
        view: View
    ) {
        // Every click goes through the debounce, so rapid taps run the action at most once per
        // second.
        view.setOnClickListener {
            onDebouncedClick(onClickAction, it)
        }
    }

    // Ignores clicks that come within one second of the last handled click.
     fun onDebouncedClick(
        onClickAction: () -> Unit,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        if (System.currentTimeMillis() - lastClickTime < 1000) return
        // Only handled clicks update the timestamp. With taps at 0, 500 and 1100 ms, the 500 ms
        // tap is dropped and the 1100 ms tap runs.
        lastClickTime = System.currentTimeMillis()
        onClickAction()
    }
}

fun setClickListener(onClickAction: () -> Unit, view: View) = ViewClickUtils.setClickListener(onClickAction, view)
