package com.payu.upiboltui.utils

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.payu.upiboltui.view.bottomSheetFragments.base.UpiBoltBottomSheetFragment
import com.payu.upiboltui.view.widgets.UpiBottomSheetFragment
import java.util.Stack

object BottomSheetStack {
    /**
     * Stack of presented/showing bottom sheet fragments and dialogs
     *
     * Any [UpiBottomSheetFragment] should be placed into the stack using [show]
     * And should be popped from the stack using [dismissByTag]
     * It pops the top most fragment the stack corresponding to the passed tag
     */
    val sheetStack = Stack<UpiBottomSheetFragment>()

    /**
     * shows a [UpiBoltBottomSheetFragment] assigning as with the passed [tag]
     *
     * Additionally pushes the passed [bottomSheet] on to the [sheetStack].
     * The sheet previously on top of the [sheetStack] is popped and
     * dismissed after 300 milliseconds.
     *
     * @param tag the tag to assign to bottomSheet.
     * @param activity context of the activity in which fragment is to be shown.
     * @param bottomSheet [UpiBoltBottomSheetFragment] to show
     */
    fun show(activity: FragmentActivity, bottomSheet: UpiBoltBottomSheetFragment, tag: String) {
        var sheetToDismiss: UpiBottomSheetFragment? = null
        if (!sheetStack.isEmpty())
            // The previous top is taken off before the push, so only the new sheet stays in the
            // stack.
            sheetToDismiss = sheetStack.pop()

        bottomSheet.show(activity.supportFragmentManager, tag)
        sheetStack.push(bottomSheet)
        // The old sheet is dismissed 300 ms later on the main looper, after the new one has been
        // shown.
        Handler(Looper.getMainLooper()).postDelayed({
            sheetToDismiss?.dismiss() ?: return@postDelayed
        }, 300)
    }

    /**
     * Pops Top Fragment from [sheetStack] and Dismisses it if [dismissFragment] is true
     * or retrieve top of sheetStack without popping
     * check if the corresponding [UpiBottomSheetFragment.sheetTag] is same as passed [tag]
     * if not recursively call [dismissByTag] until we get matching elements from
     * [sheetStack] (only when [dismissFragment] is true; a peek stops at the top).
     * If [tag] is null or empty, the top fragment is popped and dismissed.
     * @param tag tag of fragment which is going to be popped from [sheetStack]
     * @param dismissFragment if true pops the top fragment from [sheetStack] and
     * Dismisses it, else just gets top of the stack using [BottomSheetStack.sheetStack.peek]
     */
    fun dismissByTag(
        tag: String?,
        dismissFragment: Boolean
    ) {
        // A null or empty tag removes at most one sheet, whatever dismissFragment says.
        if (tag.isNullOrEmpty()) {
            if (sheetStack.size > 0)
                sheetStack.pop().dismiss()
            return
        }
        val sheetToDismiss = if (dismissFragment) {
            if (sheetStack.size > 0)
                // Each recursive call pops and dismisses the next sheet down, so every sheet above
                // the match and the match itself are dismissed.
                sheetStack.pop().also {
                    it.dismiss()
                }
            else
                null
        } else {
            if (sheetStack.size > 0)
                sheetStack.peek()
            else
                null
        }


        // Stops when the stack is empty or the sheet just taken carries the requested tag. A peek
        // takes nothing off, so without dismissFragment only the top sheet is looked at.
        if (sheetToDismiss == null || sheetToDismiss.sheetTag == tag || !dismissFragment) return
        this.dismissByTag(tag, dismissFragment)
    }
}
