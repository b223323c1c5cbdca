/*
 * Top-level shortcuts for posting a bottom-sheet request; both functions only forward their
 * arguments to ScreenNavigator.postEvent.
 */
package com.payu.upiboltui

import androidx.lifecycle.MutableLiveData
import com.payu.upiboltui.model.PayUBottomSheetInfo
import com.payu.upiboltui.utils.Event

/**
 * Posts [info] on [events], as ScreenNavigator.postEvent does.
 */
fun postEvent(info: PayUBottomSheetInfo, events: MutableLiveData<Event<PayUBottomSheetInfo>>) =
    ScreenNavigator.postEvent(info, events)

/**
 * The same call as postEvent, under another name.
 */
fun showInfoSheet(model: PayUBottomSheetInfo, events: MutableLiveData<Event<PayUBottomSheetInfo>>) =
    ScreenNavigator.postEvent(model, events)
